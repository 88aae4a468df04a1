package com.BelveDex.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One match as the score feeds give it: both teams' innings, each with its squad and, in the
 * detailed form, its batting and bowling cards.
 */
public class Match implements Serializable {
    public String matchId;
    public ArrayList<Innings> innings;

    public class Innings implements Serializable {
        public String teamId, teamName, imageUrl;
        public String runs, overs, wickets, runRate;
        public ArrayList<Player> players;
        public ArrayList<Batsman> batsmen;
        public ArrayList<Bowler> bowlers;

        public class Player implements Serializable {
            public String playerId, playerName;
        }

        public class Batsman implements Serializable {
            public String playerId, dismissal, runs, balls, strikeRate, fours, sixes;
        }

        public class Bowler implements Serializable {
            public String playerId, overs, maidens, runs, wickets, strikeRate, noBalls, wides;
        }
    }
}
