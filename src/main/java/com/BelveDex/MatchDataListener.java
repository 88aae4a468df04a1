package com.BelveDex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BelveDex.Util.AppConstants;
import com.BelveDex.data.BallEvent;
import com.BelveDex.data.Match;
import com.BelveDex.loader.MatchLoader;
import com.cricyard_livescore.R;

import java.util.ArrayList;

/**
 * The live match's detail: MatchDetailFragment's screen for the Match that LiveScoreFragment
 * passes under "data". It shows that match's figures at once, then its scorecard and commentary
 * from MatchLoader's MATCH_SCORECARD and MATCH_COMMENTARY requests. It sits on the back stack over
 * the live screen, so its back control pops it.
 */
public class MatchDataListener extends MatchDetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // MatchDetailFragment's own back handler removes the fragment tagged
        // "PreviousMatchDetailFragment"; this one is added under "LiveScoreDetailFragment".
        view.findViewById(R.id.iv_iamge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        Match live = getArguments() == null ? null : (Match) getArguments().getSerializable("data");
        if (live != null) {
            // The figures the live screen had are shown until the full scorecard comes.
            setMatch(AppConstants.MATCH_SCORECARD, live);
            new MatchLoader(AppConstants.MATCH_SCORECARD, this, true).fetch(
                    "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.scorecard%20where%20match_id="
                            + live.matchId + "&diagnostics=true&env=store://0TxIGQMQbObzvU4Apia0V0&format=json");
            new MatchLoader(AppConstants.MATCH_COMMENTARY, this, false).fetch(
                    "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.commentary%20where%20match_id="
                            + live.matchId + "&diagnostics=true&env=store://0TxIGQMQbObzvU4Apia0V0&format=json");
        }
        return view;
    }

    /** The match comes from the "data" argument, not from a "MatchId". */
    @Override
    protected boolean loadsByMatchId() {
        return false;
    }

    /** MATCH_SCORECARD's answer: the live match with its squads and cards. */
    public void showMatch(int requestType, Match match) {
        // A new Match brings new card lists, which the old adapter does not hold.
        scorecardAdapter = null;
        setMatch(requestType, match);
    }

    /** MATCH_COMMENTARY's answer: the balls bowled so far. */
    public void showCommentary(int requestType, ArrayList<BallEvent> balls) {
        setCommentaries(requestType, balls);
    }

    /**
     * A live match may have a side that has not batted yet: it has no figures and no cards. Its
     * cards are shown empty and its figures blank, rather than "null/null" or a failed redraw.
     */
    @Override
    public void updateScores() {
        for (Match.Innings innings : match.innings) {
            if (innings.batsmen == null) {
                innings.batsmen = new ArrayList<Match.Innings.Batsman>();
            }
            if (innings.bowlers == null) {
                innings.bowlers = new ArrayList<Match.Innings.Bowler>();
            }
        }
        super.updateScores();
        blankIfNotBatted(match.innings.get(0), team1Score, team1Over, team1RunRate);
        blankIfNotBatted(match.innings.get(1), team2Score, team2Over, team2RunRate);
    }

    private static void blankIfNotBatted(Match.Innings innings, TextView... views) {
        if (innings.runs == null) {
            for (TextView view : views) {
                view.setText("");
            }
        }
    }
}
