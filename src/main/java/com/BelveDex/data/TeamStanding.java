package com.BelveDex.data;

/**
 * One row of the points table.
 */
public class TeamStanding {
    public String played, won, lost, tie, points, netRunRate, imageUrl;
}
