package com.BelveDex.Util;

/**
 * Request types. Each value is also the key its response is stored under in ApiClient, so data of
 * different kinds never share a value.
 */
public class AppConstants {
    public static final int NEWS = 1;
    public static final int PHOTO_FEED = 2;
    public static final int SCHEDULE = 3;
    public static final int SCHEDULE_2 = 4;
    public static final int SCHEDULE_2_PRELOAD = 5;
    public static final int MATCH_LIST = 6;
    public static final int LIVE_MATCHES = 7;
    public static final int MATCH_SCORECARD = 8;
    public static final int MATCH_COMMENTARY = 9;
    public static final int DETAIL_SCORECARD = 10;
    public static final int DETAIL_COMMENTARY = 11;
    public static final int POINT_TABLE = 12;
    public static final int TEAMS = 13;
    public static final int STATISTICS = 14;
    public static final int SCHEDULE_SERVER = 15;
    /** A team's players are stored under TEAM_PLAYERS plus the team id, so it stays above every other key. */
    public static final int TEAM_PLAYERS = 1000;
}
