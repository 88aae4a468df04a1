package com.BelveDex.data;

/**
 * A match from the server's schedule.
 */
public class MatchItem {
    public String team1, team2, team1Image, team2Image, matchNo, ground, time;
}
