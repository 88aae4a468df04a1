package com.BelveDex.data;

/**
 * An upcoming match from the upcoming-matches feed.
 */
public class MatchInfo {
    public String startDate, venue, matchNo, matchTimeSpan;
    public String team1Name, team1ImageUrl, team2Name, team2ImageUrl;
}
