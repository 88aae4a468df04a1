/*
 * Shows a horizontally paged strip of match cards above a two-tab pager that holds news and photo
 * fragments. onCreateView starts a feed loader for past-match data and builds a live-match loader,
 * which refreshTask re-fetches through the Handler; onResume starts that cycle and onPause stops
 * it. showMatches and loadSchedule each replace the card pager's adapter, page indicator, page
 * listener and tap handling, so whichever ran last decides what the strip shows and what a tap
 * opens. liveScoreAdapter is non-null only while live cards are shown, and loadScheduleIfEmpty
 * falls back to the schedule only when the strip has no adapter yet.
 */
package com.BelveDex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BelveDex.Util.AppConstants;
import com.BelveDex.Util.ImageUrlBuilder;
import com.BelveDex.Util.LiveScoreAdapter;
import com.BelveDex.Util.PageIndicator;
import com.BelveDex.Util.ScheduleAdapter;
import com.BelveDex.data.ApiClient;
import com.BelveDex.data.Match;
import com.BelveDex.data.ScheduleMatch;
import com.BelveDex.loader.FeedLoader;
import com.BelveDex.loader.MatchLoader;
import com.cricyard_livescore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveScoreFragment extends Fragment {

    /**
     * Shared by live and schedule modes; its adapter, page listener and touch listener are swapped
     * as a set on each mode change.
     */
    ViewPager scoreListPager;
    ViewPager tabPager;
    /**
     * Non-null only while the strip shows live cards; loadSchedule clears it so the next
     * showMatches starts again at page 0.
     */
    LiveScoreAdapter liveScoreAdapter;
    TextView newsTab, photoTab, matchStatusText;
    LinearLayout liveIndicator, scheduleIndicator;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * handler and refreshTask are only set in onCreateView, which is why onResume and onPause
     * check handler for null first.
     */
    Handler handler;
    Runnable refreshTask;
    /**
     * The last live list that showMatches copied; the page listener and the tap handler read it
     * when they fire, so they always see the newest list.
     */
    ArrayList<Match> matches = new ArrayList<Match>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.live_score_fragment, container,false);
        newsTab=(TextView)v.findViewById(R.id.text_news);
        matchStatusText=(TextView)v.findViewById(R.id.text_match_status);
        photoTab=(TextView)v.findViewById(R.id.text_photo);
        scheduleIndicator=(LinearLayout)v.findViewById(R.id.view_page_indicator);
        liveIndicator=(LinearLayout)v.findViewById(R.id.view_page_indicator_live);
        tabPager=(ViewPager)v.findViewById(R.id.realtabcontent);
        // Built on the child fragment manager so the news and photo pages live inside this
        // fragment rather than in the activity.
        tabPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // The selected tab gets white text on the background colour and the other tab gets
                // the reverse, so page 0 highlights news and page 1 highlights photos.
                if (i == 0) {
                    newsTab.setTextColor(getResources().getColor(android.R.color.white));
                    newsTab.setBackgroundColor(getResources().getColor(R.color.background));
                    photoTab.setTextColor(getResources().getColor(R.color.background));
                    photoTab.setBackgroundColor(getResources().getColor(android.R.color.white));
                } else {
                    newsTab.setTextColor(getResources().getColor(R.color.background));
                    newsTab.setBackgroundColor(getResources().getColor(android.R.color.white));
                    photoTab.setTextColor(getResources().getColor(android.R.color.white));
                    photoTab.setBackgroundColor(getResources().getColor(R.color.background));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        newsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabPager.setCurrentItem(0);
            }
        });
        photoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabPager.setCurrentItem(1);
            }
        });

        FeedLoader loader = new FeedLoader(AppConstants.SCHEDULE_2_PRELOAD, this, false);
        loader.fetch("http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.past_matches&diagnostics=true&env=store%3A%2F%2F0TxIGQMQbObzvU4Apia0V0&format=json");
        scoreListPager =(ViewPager)v.findViewById(R.id.live_score_list);
        // Declared final so refreshTask can capture it; every refresh reuses this one loader.
        final MatchLoader matchLoader=new MatchLoader(AppConstants.LIVE_MATCHES, this, false);

        handler=new Handler();
        // reloads the live scorecard every 15 seconds
        refreshTask =new Runnable() {
            public void run() {
                matchLoader.fetch("http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.scorecard.live&diagnostics=true&env=store://0TxIGQMQbObzvU4Apia0V0&format=json");
                // The task re-posts itself after each fetch, so it keeps running until
                // removeCallbacks drops the pending post; the 15 s delay counts from when fetch
                // returns.
                handler.postDelayed(this, 15000L);
            }
        };
        return v;
    }
    /**
     * Requires onCreateView to have run, since handler is null before. Each call posts one more
     * self-repeating copy, and removeCallbacks in onPause drops every pending copy at once.
     */
    public void startRefresh(){
        handler.postDelayed(refreshTask, 1);
    }

    @Override
    public void onResume() {
        // Restarts the refresh cycle that onPause stopped, running the first fetch about 1 ms
        // later.
        if(handler!=null)
        handler.postDelayed(refreshTask, 1);
        // onPause drops the news and photo pages; a resume without a new view puts them back.
        if(tabPager!=null&&tabPager.getAdapter()==null)
            tabPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        super.onResume();
    }

    @Override
    public void onPause() {
        if(handler!=null)
            handler.removeCallbacks(refreshTask);
        tabPager.setAdapter(null);
        super.onPause();
    }

    /**
     * Copies the list object (not the Match objects), so later changes to the caller's list do not
     * reach the adapter.
     */
    public void showMatches(int matchId,ArrayList<Match> m){
        matches=new ArrayList<Match>(m);
       // live score list view
        if(matches!=null)

        {
            if (liveScoreAdapter == null) {
                liveScoreAdapter = new LiveScoreAdapter(getActivity(), R.layout.livescore_custom, matches);
                scoreListPager.setAdapter(liveScoreAdapter);
                PageIndicator.update(getActivity(), liveIndicator, 0, matches.size());
            } else {
                // Setting a new adapter returns the pager to page 0, so the current page is read
                // before the swap and restored after it, unless fewer matches are live now.
                int position = scoreListPager.getCurrentItem();
                liveScoreAdapter = new LiveScoreAdapter(getActivity(), R.layout.livescore_custom, matches);
                scoreListPager.setAdapter(liveScoreAdapter);
                // Example: on page 4 when only 3 matches are live now, the pager resets to page 0;
                // on page 1 with 3 matches it stays on page 1.
                position = position >= matches.size() ? 0 : position;
                PageIndicator.update(getActivity(), liveIndicator, position, matches.size());
                scoreListPager.setCurrentItem(position);
            }
        }
        // Replaces any earlier listener, including the schedule one, so the dots are drawn from
        // the live list's size.
        scoreListPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                PageIndicator.update(getActivity(), liveIndicator, scoreListPager.getCurrentItem(), matches.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
            @Override

            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Stops the refresh before the detail screen opens; onResume starts it again when
                // this fragment returns.
                if(handler!=null)
                    handler.removeCallbacks(refreshTask);

                Bundle bundle=new Bundle();
                // The tapped card is taken as the current page, and its Match travels as a
                // Serializable under "data".
                bundle.putSerializable("data",matches.get(scoreListPager.getCurrentItem()));
                MatchDataListener mFragment = new MatchDataListener();
                mFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                fragmentTransaction.replace(R.id.container_main, mFragment, "LiveScoreDetailFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                // Returning false leaves the event unconsumed.
                return false;
            }
        };

        final GestureDetector detector = new GestureDetector(getActivity(), tapListener);
        scoreListPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                detector.onTouchEvent(event);
                // The detector only watches the events; returning false lets the ViewPager still
                // handle swipes.
                return false;
            }
        });

        // Switches the screen to live mode: the status text and the schedule dots are hidden and
        // the live dots are shown.
        matchStatusText.setVisibility(View.GONE);
        scheduleIndicator.setVisibility(View.GONE);
        liveIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once live cards or a schedule already set an adapter; otherwise shows the
     * schedule with the status text and hides the live dots.
     */
    public void loadScheduleIfEmpty(){
        if (scoreListPager.getAdapter()==null) {
            loadSchedule(AppConstants.SCHEDULE);
            matchStatusText.setVisibility(View.VISIBLE);
            liveIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the data through ApiClient keyed by the type's decimal string and parses
     * query.results.Match into cards. Any failure that escapes both parse paths is swallowed here,
     * so the pager keeps its previous adapter and listeners.
     */
    public void loadSchedule(final int type){
        try {
            final ArrayList<ScheduleMatch> list = new ArrayList<ScheduleMatch>();
            try{
                // An exception thrown inside this loop also lands in the catch below, and any
                // matches already added stay in list.
                JSONObject json = new JSONObject(ApiClient.request(String.valueOf(type), "", getActivity()));
                JSONArray array=json.getJSONObject("query").getJSONObject("results").getJSONArray("Match");
                for (int index = 0; index < array.length(); index++) {
                    ScheduleMatch tempMatch = parseMatch(array.getJSONObject(index));
                    if(tempMatch!=null)
                        list.add(tempMatch);
                }
            }catch(Exception ex){
                // a single match comes as an object instead of an array
                JSONObject json = new JSONObject(ApiClient.request(String.valueOf(type), "", getActivity()));
                // The fallback issues the same request again and reads Match as a single object.
                JSONObject matchObject=json.getJSONObject("query").getJSONObject("results").getJSONObject("Match");
                ScheduleMatch tempMatch = parseMatch(matchObject);
                if(tempMatch!=null)
                    list.add(tempMatch);
            }
            // Clearing this marks the strip as no longer live, so showMatches will build a fresh
            // adapter at page 0.
            liveScoreAdapter=null;
            scoreListPager.setAdapter(new ScheduleAdapter(getActivity(), R.layout.schedule_custom, list));

            PageIndicator.update(getActivity(), scheduleIndicator, 0, list.size());

            scoreListPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    PageIndicator.update(getActivity(), scheduleIndicator, scoreListPager.getCurrentItem(), list.size());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

            });
            GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
                @Override

                public boolean onSingleTapConfirmed(MotionEvent event) {
                        Bundle bundle=new Bundle();
                        // Unlike live cards, only the match id string is passed on, under
                        // "MatchId".
                        bundle.putString("MatchId",list.get(scoreListPager.getCurrentItem()).matchId);
                        MatchDetailFragment mFragment = new MatchDetailFragment();
                        mFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                        fragmentTransaction.replace(R.id.container_main, mFragment, "PreviousMatchDetailFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    return false;
                }
            };

            final GestureDetector detector = new GestureDetector(getActivity(), tapListener);
            scoreListPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    detector.onTouchEvent(event);
                    return false;
                }
            });

        }catch(Exception ex) {
        }
    }

    /**
     * Each getString or getJSONObject call here throws JSONException if its key is missing, so a
     * match without matchid, Venue, MatchNo, a Team array or MatchTimeSpan is not returned.
     */
    private ScheduleMatch parseMatch(JSONObject object)throws JSONException{
        ScheduleMatch tempMatch=new ScheduleMatch();

        tempMatch.matchId=object.getString("matchid");
        tempMatch.venue=object.getJSONObject("Venue").getString("content");
        tempMatch.matchNo=object.getString("MatchNo");
        JSONArray teamArray=object.getJSONArray("Team");
        // Index 0 fills team 1 and every later index writes team 2, so with three teams the third
        // one ends up as team 2.
        for(int i=0;i<teamArray.length();i++){
            JSONObject team=teamArray.getJSONObject(i);
            if(i==0){
                // Example: for teamid "5" the URL is the builder's baseUrl followed by
                // "/pastupcomingimages/cy_5.png".
                tempMatch.team1Image=new ImageUrlBuilder(getActivity().getResources().getString(R.string.ad_unit_id_s)).baseUrl+ "/pastupcomingimages/cy_" + team.getString("teamid") + ".png";
                tempMatch.team1Name=team.getString("Team");
                tempMatch.team1Id=team.getString("teamid");
            }else{
                tempMatch.team2Image=new ImageUrlBuilder(getActivity().getResources().getString(R.string.ad_unit_id_s)).baseUrl+ "/pastupcomingimages/cy_" + team.getString("teamid") + ".png";
                tempMatch.team2Name=team.getString("Team");
                tempMatch.team2Id=team.getString("teamid");
            }
        }
        tempMatch.timeSpan=object.getString("MatchTimeSpan");
        // Any failure in this block, such as a missing Result, a Team that is not an array or a
        // missing "by", falls through to the series name below.
        try{
            JSONObject result=object.getJSONObject("Result");
            JSONArray resultArray=result.getJSONArray("Team");
            for(int i=0;i<resultArray.length();i++){
                JSONObject resultObject=resultArray.getJSONObject(i);
                // The first team marked matchwon "yes" decides: if its id matches team1Id, team 1
                // is named, and otherwise team 2 is. Example: by "6", how "wickets" gives "<team
                // name> won by 6 wickets".
                if(i==0){
                    String wonStatus=resultObject.getString("matchwon");
                    if(wonStatus!=null&&wonStatus.equals("yes")){
                        if(resultObject.getString("id").equals(tempMatch.team1Id))
                            tempMatch.result=tempMatch.team1Name+" won by "+result.getString("by")+" "+result.getString("how");
                        else
                            tempMatch.result=tempMatch.team2Name+" won by "+result.getString("by")+" "+result.getString("how");
                        break;
                    }
                }else {
                    String wonStatus=resultObject.getString("matchwon");
                    if(wonStatus!=null&&wonStatus.equals("yes")){
                        if(resultObject.getString("id").equals(tempMatch.team1Id))
                            tempMatch.result=tempMatch.team1Name+" won by "+result.getString("by")+" "+result.getString("how");
                        else
                            tempMatch.result=tempMatch.team2Name+" won by "+result.getString("by")+" "+result.getString("how");
                        break;
                    }
                }
            }
            // With no winner, the text is "Match " plus how; for example, how "drawn" gives "Match
            // drawn".
            if(tempMatch.result==null||tempMatch.result.equals(""))
                tempMatch.result="Match "+result.getString("how");
            return tempMatch;
        }catch(Exception ex){}
        // Reached only when the result block threw, so the series name becomes the card's result
        // text.
        if(tempMatch.result==null||tempMatch.result.equals(""))
            tempMatch.result=object.getString("series_name");
        return tempMatch;
    }

    /**
     * Supplies the two tab pages; each is created with "from_score" set to true.
     */
    class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on a data change, so its
            // pages are rebuilt rather than reused.
            return POSITION_NONE;
        }
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new NewsFragment();
                    Bundle b=new Bundle();
                    b.putBoolean("from_score",true);
                    fragment.setArguments(b);
                    break;
                case 1:
                    fragment = new PhotoFragment();
                    b=new Bundle();
                    b.putBoolean("from_score",true);
                    fragment.setArguments(b);
                    break;
            }
            // Any position other than 0 or 1 yields null; getCount keeps the pager within those
            // two.
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
