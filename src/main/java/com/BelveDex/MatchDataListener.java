package com.BelveDex;

import com.BelveDex.data.BallEvent;
import com.BelveDex.data.Match;

import java.util.ArrayList;

/**
 * The live match's detail: MatchDetailFragment fed by MatchLoader's MATCH_SCORECARD and
 * MATCH_COMMENTARY requests.
 */
public class MatchDataListener extends MatchDetailFragment {

    public void showMatch(int requestType, Match match) {
        setMatch(requestType, match);
    }

    public void showCommentary(int requestType, ArrayList<BallEvent> balls) {
        setCommentaries(requestType, balls);
    }
}
