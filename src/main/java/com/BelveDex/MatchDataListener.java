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

import java.util.ArrayList;

/**
 * The live match's detail: MatchDetailFragment's screen for the Match that LiveScoreFragment
 * passes under "data", fed by MatchLoader's MATCH_SCORECARD and MATCH_COMMENTARY requests.
 */
public class MatchDataListener extends MatchDetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Match live = (Match) getArguments().getSerializable("data");
        new MatchLoader(AppConstants.MATCH_SCORECARD, this, true).fetch(
                "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.scorecard%20where%20match_id="
                        + live.matchId + "&diagnostics=true&env=store://0TxIGQMQbObzvU4Apia0V0&format=json");
        new MatchLoader(AppConstants.MATCH_COMMENTARY, this, false).fetch(
                "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.commentary%20where%20match_id="
                        + live.matchId + "&diagnostics=true&env=store://0TxIGQMQbObzvU4Apia0V0&format=json");
        return view;
    }

    /** A side that has not batted yet keeps its name and flag but shows no figures, as on the live pager. */
    @Override
    public void updateScores() {
        super.updateScores();
        if (match.innings.get(0).runs == null) clear(team1Score, team1Over, team1RunRate);
        if (match.innings.get(1).runs == null) clear(team2Score, team2Over, team2RunRate);
    }

    private static void clear(TextView... figures) {
        for (TextView figure : figures) figure.setText("");
    }

    public void showMatch(int requestType, Match match) {
        setMatch(requestType, match);
    }

    public void showCommentary(int requestType, ArrayList<BallEvent> balls) {
        setCommentaries(requestType, balls);
    }
}
