package com.BelveDex.Util;

/**
 * Request types. Each value is also the key its response is stored under in ApiClient, so data of
 * different kinds never share a value; names that stand for the same request share one.
 */
public class AppConstants {
    public static final int FEED = 1, NEWS = FEED;
    public static final int PHOTO_FEED = 2, PHOTOS = PHOTO_FEED, PHOTOS_FEED = PHOTO_FEED;
    public static final int SCHEDULE = 3, SCHEDULE_FEED = SCHEDULE;
    public static final int SCHEDULE_2 = 4, SCHEDULE_REQUEST = SCHEDULE_2;
    public static final int SCHEDULE_2_PRELOAD = 5, PAST_MATCHES = SCHEDULE_2_PRELOAD;
    public static final int MATCH_LIST = 6;
    public static final int LIVE_MATCHES = 7, LIVE_SCORE = LIVE_MATCHES;
    public static final int MATCH_SCORECARD = 8;
    public static final int MATCH_COMMENTARY = 9;
    public static final int DETAIL_SCORECARD = 10, SCORECARD_REQUEST = DETAIL_SCORECARD;
    public static final int DETAIL_COMMENTARY = 11, COMMENTARY_REQUEST = DETAIL_COMMENTARY;
    public static final int POINT_TABLE = 12;
    public static final int TEAMS = 13;
    public static final int STATISTICS = 14;
    public static final int SCHEDULE_SERVER = 15;
    /** A team's players are stored under SQUAD plus the team id, so it stays above every other key. */
    public static final int SQUAD = 1000, TEAM_PLAYERS = SQUAD;
}
