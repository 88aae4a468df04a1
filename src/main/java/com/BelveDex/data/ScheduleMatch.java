package com.BelveDex.data;

/**
 * A past or scheduled match as the schedule feeds give it, with its result text.
 */
public class ScheduleMatch {
    public String matchId, venue, matchNo, timeSpan, result;
    public String team1Id, team1Name, team1Image;
    public String team2Id, team2Name, team2Image;
}
