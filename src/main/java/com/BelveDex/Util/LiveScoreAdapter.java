/*
 * Builds one pager page per Match in the list it holds by reference, so getCount follows later
 * changes to that list. Each page is inflated afresh and filled by showInnings for the first
 * innings. The second innings is filled only when one exists. The page is then added to the
 * container here, and the page view doubles as the key that isViewFromObject compares and
 * destroyItem removes.
 */
package com.BelveDex.Util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BelveDex.data.Match;
import com.cricyard_livescore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page per live match: both teams' names, flags, runs/wickets, overs and run rate.
 */
public class LiveScoreAdapter extends PagerAdapter {
    Context context;
    int layoutId;
    ArrayList<Match> matches;

    public LiveScoreAdapter(Context context, int layoutId, ArrayList<Match> matches) {
        this.context = context;
        this.layoutId = layoutId;
        this.matches = matches;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(layoutId, container, false);
        // innings.get(0) needs at least one innings, and a match with none throws here.
        Match match = matches.get(position);
        showInnings(page, match.innings.get(0), R.id.text_team1_name, R.id.iv_team1_image,
                R.id.text_team1_score, R.id.text_team1_over, R.id.text_team1_r_rate);
        // With a single innings the team-two views keep whatever the layout gives them.
        if (match.innings.size() > 1) {
            showInnings(page, match.innings.get(1), R.id.text_team2_name, R.id.iv_team2_image,
                    R.id.text_team2_score, R.id.text_team2_over, R.id.text_team2_r_rate);
        }
        container.addView(page);
        return page;
    }

    /**
     * A flag loads only for a valid http or https URL. Figures follow the feed's strings: runs
     * "171", wickets "4" and overs "20" show as 171/4 and (20).
     */
    private void showInnings(View page, Match.Innings innings, int name, int flag, int score, int overs, int runRate) {
        ((TextView) page.findViewById(name)).setText(innings.teamName);
        if (ImageUtils.isValidUrl(innings.imageUrl)) {
            ImageLoader.getInstance().displayImage(innings.imageUrl, (ImageView) page.findViewById(flag), ImageUtils.displayOptions());
        }
        // A team that has not batted yet has no figures.
        if (innings.runs != null) {
            ((TextView) page.findViewById(score)).setText(innings.runs + "/" + innings.wickets);
            ((TextView) page.findViewById(overs)).setText("(" + innings.overs + ")");
            ((TextView) page.findViewById(runRate)).setText("R.Rate : " + innings.runRate);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
