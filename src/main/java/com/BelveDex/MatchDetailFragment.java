/*
 * Shows one cricket match: a header with both sides' names, images, scores, overs and run rates, a
 * scorecard for one innings at a time, and a ball-by-ball commentary list. onCreateView binds the
 * views and, given a "MatchId" argument, starts two MatchLoader fetches, one for the scorecard and
 * one for the commentary. A Match passed to setMatch is kept in the match field and drawn by
 * ScoreLoadTask, whose onPostExecute calls updateScores on the UI thread, or shows the no-data
 * text when match is null. The team and tab buttons change the shared isTeam1Selected flag and the
 * visible panel, then rerun the same task to redraw from the stored match.
 */
package com.BelveDex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BelveDex.Util.AppConstants;
import com.BelveDex.Util.ImageUtils;
import com.BelveDex.Util.ScorecardAdapter;
import com.BelveDex.data.BallEvent;
import com.BelveDex.data.Match;
import com.BelveDex.loader.MatchLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MatchDetailFragment extends Fragment {

    ExpandableListView scorecardList;
    TextView team1ScoreCard, team2ScoreCard;
    TextView team1RunRate, team2RunRate;
    TextView team1Over, team2Over;
    TextView team1Score, team2Score;
    TextView noDataText;
    TextView team1Name, team2Name;
    ListView commentaryList;
    ImageView team1Image, team2Image;
    LinearLayout scoreboard;
    Button commentaryButton, scorecardButton;
    ProgressBar progressBar;

    /**
     * Process-wide loader instance; onCreateView configures it with the ImageUtils config before
     * updateScores requests any image.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Last result passed to setMatch; while it is null, ScoreLoadTask shows the no-data text
     * instead of drawing.
     */
    Match match;
    /**
     * True shows innings 0 in the scorecard, false shows innings 1; the first innings is shown
     * until a team button changes it.
     */
    boolean isTeam1Selected = true;
    CommentaryAdapter commentaryAdapter;
    /**
     * Null tells updateScores to build a new adapter for the selected innings; the team buttons
     * reset it so a switch does not keep showing the other innings' lists.
     */
    ScorecardAdapter scorecardAdapter;
    /**
     * The single list the commentary adapter is built on; setCommentaries refills it in place, so
     * notifyDataSetChanged shows the new rows.
     */
    ArrayList<BallEvent> commentaries = new ArrayList<BallEvent>();

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        View  view = inflator.inflate(R.layout.livescore_detail, container, false);
        // The banner ad is requested as soon as the view is inflated, whether or not any match
        // data arrives.
        AdView adView = (AdView)view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));
        View backImage = view.findViewById(R.id.iv_iamge);
        backImage.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transaction removes this fragment with the back-slide animations, and
                // popBackStack then pops the top back stack entry.
                android.support.v4.app.FragmentTransaction fm = getFragmentManager().beginTransaction();
                fm.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
                // Looks itself up by the tag it was added under ("PreviousMatchDetailFragment", or
                // "LiveScoreDetailFragment" for the live match).
                fm.remove(getFragmentManager().findFragmentByTag(getTag()));
                fm.commit();
                getFragmentManager().popBackStack();
            }
        });


        noDataText =  (TextView)view.findViewById(R.id.tvNoDataMain);
        team1Image = (ImageView)view.findViewById(R.id.iv_team1_image);
        team2Image = (ImageView)view.findViewById(R.id.iv_team2_image);
        team1Name = (TextView)view.findViewById(R.id.text_team1_name);
        team2Name = (TextView)view.findViewById(R.id.text_team2_name);
        team1Score = (TextView)view.findViewById(R.id.text_team1_score);
        team2Score = (TextView)view.findViewById(R.id.text_team2_score);
        team1Over = (TextView)view.findViewById(R.id.text_team1_over);
        team2Over = (TextView)view.findViewById(R.id.text_team2_over);
        team1RunRate = (TextView)view.findViewById(R.id.text_team1_r_rate);
        team2RunRate = (TextView)view.findViewById(R.id.text_team2_r_rate);
        team1ScoreCard = (TextView)view.findViewById(R.id.team1_score_card);
        team2ScoreCard = (TextView)view.findViewById(R.id.team2_score_card);
        scoreboard = (LinearLayout)view.findViewById(R.id.scoreboard);
        commentaryButton = (Button)view.findViewById(R.id.btn_commentary);
        scorecardButton = (Button)view.findViewById(R.id.btn_scorecard);
        scorecardList = (ExpandableListView)view.findViewById(R.id.scorecard_list);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);


         // progress bar stays hidden until a load starts
        setLoading(false);


        // First side's scorecard button: highlight it, unhighlight the second, clear the adapter
        // so the next draw binds innings 0, then redraw through ScoreLoadTask.
        team1ScoreCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                team1ScoreCard.setTextColor(getResources().getColor(android.R.color.white));
                team1ScoreCard.setBackgroundColor(getResources().getColor(R.color.color_045142));
                team2ScoreCard.setTextColor(getResources().getColor(R.color.color_045142));
                team2ScoreCard.setBackgroundColor(getResources().getColor(android.R.color.white));
                isTeam1Selected = true;
                scorecardAdapter = null;
                setLoading(true);
                new ScoreLoadTask().execute();
            }
        });

        // Mirror of the first team button, selecting innings 1 and swapping the two colour pairs.
        team2ScoreCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                team1ScoreCard.setTextColor(getResources().getColor(R.color.color_045142));
                team1ScoreCard.setBackgroundColor(getResources().getColor(android.R.color.white));
                team2ScoreCard.setTextColor(getResources().getColor(android.R.color.white));
                team2ScoreCard.setBackgroundColor(getResources().getColor(R.color.color_045142));
                isTeam1Selected = false;
                scorecardAdapter = null;
                setLoading(true);
                new ScoreLoadTask().execute();
            }
        });

        // Commentary tab: shows the list and hides the scoreboard; the task it runs redraws the
        // header and scorecard from the stored match and does not refetch commentary.
        commentaryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commentaryButton.setTextColor(getResources().getColor(android.R.color.white));
                commentaryButton.setBackgroundColor(getResources().getColor(R.color.background));
                scorecardButton.setTextColor(getResources().getColor(R.color.background));
                scorecardButton.setBackgroundColor(getResources().getColor(android.R.color.white));
                commentaryList.setVisibility(View.VISIBLE);
                scoreboard.setVisibility(View.GONE);
                setLoading(true);
                new ScoreLoadTask().execute();
            }
        });

        // Scorecard tab: the reverse visibility change of the commentary tab, followed by the same
        // redraw.
        scorecardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commentaryButton.setTextColor(getResources().getColor(R.color.background));
                commentaryButton.setBackgroundColor(getResources().getColor(android.R.color.white));
                scorecardButton.setTextColor(getResources().getColor(android.R.color.white));
                scorecardButton.setBackgroundColor(getResources().getColor(R.color.background));
                setLoading(true);
                scoreboard.setVisibility(View.VISIBLE);
                commentaryList.setVisibility(View.GONE);
                new ScoreLoadTask().execute();
            }
        });

        // Looked up after the listeners above that read it; they only touch it on a click, which
        // cannot happen before this method returns.
        commentaryList = (ListView) view.findViewById(R.id.commentry_view);
        Bundle bundle = getArguments();
        // Without a "MatchId" argument nothing is fetched, and the views keep their layout defaults.
        if(bundle != null && bundle.containsKey("MatchId"))
        {
            String matchId = bundle.getString("MatchId");
            // Both loaders get this fragment and the same boolean; they differ only in the request
            // constant and the query they fetch.
            MatchLoader scoreLoader = new MatchLoader(AppConstants.DETAIL_SCORECARD, this, true);
            MatchLoader commentaryLoader = new MatchLoader(AppConstants.DETAIL_COMMENTARY, this, true);
            // The match id is placed directly into the where clause of each YQL query.
            scoreLoader.fetch("http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.scorecard%20where%20match_id="+ matchId +"&diagnostics=true&env=store://YOUR_YQL_ENV_ID&format=json");
            commentaryLoader.fetch("http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.commentary%20where%20match_id="+ matchId +"&diagnostics=true&env=store://YOUR_YQL_ENV_ID&format=json");
        }

        return view;
    }


    /**
     * Needs a non-null match with at least two innings, or get(1) throws; it touches views, so it
     * must run on the UI thread, as ScoreLoadTask's onPostExecute does.
     */
    public void updateScores() {
        Match.Innings team1 = match.innings.get(0);
        Match.Innings team2 = match.innings.get(1);
        // The innings whose scorecard is shown.
        Match.Innings shown = isTeam1Selected ? team1 : team2;

        // An image is only requested when ImageUtils accepts its URL; otherwise the view keeps
        // whatever it showed before.
        if (ImageUtils.isValidUrl(team1.imageUrl)) {
                imageLoader.displayImage(team1.imageUrl, team1Image, ImageUtils.displayOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Clears the previous bitmap while the new one loads, so an outdated image
                        // is not left on screen.
                        team1Image.setImageBitmap(null);
                    }
                });
        }

        if (ImageUtils.isValidUrl(team2.imageUrl)) {
                imageLoader.displayImage(team2.imageUrl, team2Image, ImageUtils.displayOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        team2Image.setImageBitmap(null);
                    }
                });
        }
            team1Name.setText(team1.teamName);
            team2Name.setText(team2.teamName);
            team1ScoreCard.setText(team1.teamName);
            team2ScoreCard.setText(team2.teamName);
            // Example: runs 245 and wickets 6 give "245/6"; overs 48.2 shows as "(48.2)" and
            // runRate 5.07 as "R.Rate : 5.07".
            team1Score.setText(team1.runs + "/" + team1.wickets);
            team2Score.setText(team2.runs + "/" + team2.wickets);
            team1Over.setText("(" + team1.overs + ")");
            team2Over.setText("(" + team2.overs + ")");
            team1RunRate.setText("R.Rate : " + team1.runRate);
            team2RunRate.setText("R.Rate : " + team2.runRate);

            // Each batting entry's playerId is replaced in place by the matching name from the
            // same innings' player list, stopping at the first match.
            if (shown.batsmen != null) {
                ArrayList<Match.Innings.Batsman> batsmen;
                ArrayList<Match.Innings.Player> players;
                if (isTeam1Selected) {
                    players = team1.players;
                    batsmen = team1.batsmen;
                } else {
                    players = team2.players;
                    batsmen = team2.batsmen;
                }

                // Up to batsmen × players comparisons. Since playerId is overwritten, on a later
                // call an entry holds a name that normally matches no id and stays as it is; an id
                // with no match is also left unchanged. Every player's playerId must be non-null
                // or equals throws.
                for (int i = 0; i < batsmen.size(); i++) {
                    for (int j = 0; j < players.size(); j++) {
                        if (players.get(j).playerId.equals(batsmen.get(i).playerId)) {
                            batsmen.get(i).playerId = players.get(j).playerName;
                            break;
                        }
                    }
                }
            }

            // The bowlers of one innings come from the other side, so their ids are looked up in
            // the opposite innings' player list.
            if (shown.bowlers != null) {
                ArrayList<Match.Innings.Bowler> bowlers;
                ArrayList<Match.Innings.Player> players;
                if (isTeam1Selected) {
                    players = team2.players;
                    bowlers = team1.bowlers;
                } else {
                    players = team1.players;
                    bowlers = team2.bowlers;
                }

                for (int i = 0; i < bowlers.size(); i++) {
                    for (int j = 0; j < players.size(); j++) {
                        if (players.get(j).playerId.equals(bowlers.get(i).playerId)) {
                            bowlers.get(i).playerId = players.get(j).playerName;
                            break;
                        }
                    }
                }
            }

            // The scorecard is bound or refreshed only when both lists exist; otherwise it keeps
            // its earlier content.
            if (shown.bowlers != null && shown.batsmen != null) {
                // A new adapter opens its first two groups; a kept adapter holds the same lists,
                // so notifying it is enough to show the renamed entries.
                if (scorecardAdapter == null) {
                    if (isTeam1Selected) {
                        scorecardAdapter = new ScorecardAdapter(getActivity(), team1.batsmen, team1.bowlers);
                    } else {
                        scorecardAdapter = new ScorecardAdapter(getActivity(), team2.batsmen, team2.bowlers);
                    }
                        scorecardList.setAdapter(scorecardAdapter);
                        scorecardList.expandGroup(0);
                        scorecardList.expandGroup(1);
                } else {
                    scorecardAdapter.notifyDataSetChanged();
                }
            }
    }

    /**
     * Stores the response, which may be null, and redraws through ScoreLoadTask; a null match ends
     * in the no-data text.
     */
    public void setMatch(int requestId, Match response) {
        this.match = response;
        new ScoreLoadTask().execute();
    }


    /**
     * Replaces the list's contents rather than the list, so the adapter built on the first call
     * keeps seeing current data; response must be non-null, since addAll throws on null.
     */
    public void setCommentaries(int requestId, ArrayList<BallEvent> response) {
        this.commentaries.clear();
        this.commentaries.addAll(response);
        if (commentaryAdapter == null) {
            commentaryAdapter = new CommentaryAdapter(getActivity(), R.layout.livescore_detail_commentary_custom, commentaries);
            commentaryList.setAdapter(commentaryAdapter);
        } else {
            commentaryAdapter.notifyDataSetChanged();
        }
    }

    public void setLoading(boolean isLoading)
    {
        if (isLoading)
        {
            progressBar.setVisibility(View.VISIBLE);
        } else
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showNoData() {
        // no data message here
        noDataText.setVisibility(View.VISIBLE);
    }


    /**
     * Inner class because it calls getActivity() for every inflated row.
     */
    public class CommentaryAdapter extends ArrayAdapter<BallEvent> {
        int layoutRes;
        ArrayList<BallEvent> items;

        public CommentaryAdapter(Context context, int layoutRes, ArrayList<BallEvent> items) {
            super(context, layoutRes, items);
            this.layoutRes = layoutRes;
            this.items = items;
        }

        /**
         * A recycled row reuses the holder kept in its tag; only a new row is inflated and
         * searched with findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentaryViewHolder holder;

            if (convertView == null) {
                holder = new CommentaryViewHolder();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(layoutRes, parent, false);
                assert convertView != null;
                holder.ballNo = (TextView) convertView.findViewById(R.id.text_ball_no);
                holder.run = (TextView) convertView.findViewById(R.id.text_run);
                holder.commentary = (TextView) convertView.findViewById(R.id.text_commentary);
                convertView.setTag(holder);
            } else {
                holder = (CommentaryViewHolder) convertView.getTag();
            }

            BallEvent commentary = items.get(position);
            holder.ballNo.setText(commentary.ballNo);
            holder.run.setText(commentary.run);
            // The commentary may carry HTML markup, which Html.fromHtml turns into styled text.
            holder.commentary.setText(Html.fromHtml(commentary.commentary));
            return convertView;
        }
    }

    /**
     * Cached child views of one commentary row, stored as the row's tag.
     */
    static class CommentaryViewHolder {
        TextView ballNo;
        TextView run;
        TextView commentary;
    }

    /**
     * doInBackground does no work and returns null, so the task's only effect is the redraw in
     * onPostExecute on the UI thread.
     */
    public class ScoreLoadTask extends AsyncTask<Void,Void,Void> {


        @Override
        protected Void doInBackground(Void... params) {
           return loadData();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishLoading(aVoid);
        }

        protected Void loadData() {
            return null;
        }

        /**
         * The progress bar is hidden last in both cases, whether the scores were drawn or the
         * no-data text was shown.
         */
        protected void finishLoading(Void data) {
            super.onPostExecute(data);
        if (match != null)
                {
                    updateScores();
                    noDataText.setVisibility(View.GONE);
                } else
                {
                    showNoData();
                }
              setLoading(false);
        }
    }
}
