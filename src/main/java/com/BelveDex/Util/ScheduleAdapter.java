/*
 * Works like LiveScoreAdapter but for ScheduleMatch rows. Each page is inflated afresh, and its
 * texts are set straight from the match's fields. Flags are loaded where the URL is valid, and the
 * page is added to the container and returned as its own key. The list is held by reference, so
 * the page count follows it.
 */
package com.BelveDex.Util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BelveDex.data.ScheduleMatch;
import com.cricyard_livescore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page per stored schedule match, shown while no match is live.
 */
public class ScheduleAdapter extends PagerAdapter {
    Context context;
    int layoutId;
    ArrayList<ScheduleMatch> matches;

    public ScheduleAdapter(Context context, int layoutId, ArrayList<ScheduleMatch> matches) {
        this.context = context;
        this.layoutId = layoutId;
        this.matches = matches;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(layoutId, container, false);
        ScheduleMatch match = matches.get(position);
        ((TextView) page.findViewById(R.id.header_Schedule)).setText(match.result);
        ((TextView) page.findViewById(R.id.text_day_night)).setText(match.timeSpan);
        ((TextView) page.findViewById(R.id.text_match_no)).setText(match.matchNo);
        ((TextView) page.findViewById(R.id.tv_team1_name)).setText(match.team1Name);
        ((TextView) page.findViewById(R.id.tv_team2_name)).setText(match.team2Name);
        ((TextView) page.findViewById(R.id.footer_schedule)).setText(match.venue);
        // Because every page is newly inflated, skipping an invalid URL leaves the layout's own
        // image rather than another match's flag.
        if (ImageUtils.isValidUrl(match.team1Image)) {
            ImageLoader.getInstance().displayImage(match.team1Image, (ImageView) page.findViewById(R.id.iv_team1_image), ImageUtils.displayOptions());
        }
        if (ImageUtils.isValidUrl(match.team2Image)) {
            ImageLoader.getInstance().displayImage(match.team2Image, (ImageView) page.findViewById(R.id.iv_team2_image), ImageUtils.displayOptions());
        }
        // The pager expects instantiateItem to add the view, and the returned page is what
        // isViewFromObject and destroyItem later receive.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // An empty list gives a pager with no pages.
        return matches.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
