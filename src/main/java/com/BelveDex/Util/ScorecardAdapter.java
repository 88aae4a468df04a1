/*
 * Backs an ExpandableListView with two fixed groups, each drawing rows from its own list held by
 * reference. Child type equals the group, and with two types the list keeps separate pools of
 * recycled rows. A convertView handed to getChildView therefore always comes from the same row
 * layout and is filled without checking which layout it is.
 */
package com.BelveDex.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.BelveDex.data.Match.Innings.Batsman;
import com.BelveDex.data.Match.Innings.Bowler;
import com.cricyard_livescore.R;

import java.util.ArrayList;

/**
 * An innings' scorecard in two groups: batting (group 0) and bowling (group 1). A player shows by
 * name once MatchDetailFragment has put the name in place of the id.
 */
public class ScorecardAdapter extends BaseExpandableListAdapter {
    Context context;
    ArrayList<Batsman> batsmen;
    ArrayList<Bowler> bowlers;

    public ScorecardAdapter(Context context, ArrayList<Batsman> batsmen, ArrayList<Bowler> bowlers) {
        this.context = context;
        this.batsmen = batsmen;
        this.bowlers = bowlers;
    }

    /**
     * Both groups always exist, so with empty lists the two headers still show with no rows under
     * them.
     */
    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int group) {
        return group == 0 ? batsmen.size() : bowlers.size();
    }

    /**
     * Returns the whole list of a group, not one player.
     */
    @Override
    public Object getGroup(int group) {
        return group == 0 ? batsmen : bowlers;
    }

    @Override
    public Object getChild(int group, int child) {
        return group == 0 ? batsmen.get(child) : bowlers.get(child);
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    /**
     * Ids are positions within a group, so the first batsman and the first bowler both get 0, and
     * hasStableIds is false to match.
     */
    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
        // Group headers share one layout, so any convertView can simply be relabelled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scorecard_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_group)).setText(group == 0 ? R.string.batting : R.string.bowling);
        return convertView;
    }

    /**
     * Group 0 is type 0 and group 1 is type 1, which keeps batting and bowling rows from being
     * recycled into each other.
     */
    @Override
    public int getChildType(int group, int child) {
        return group;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
        if (group == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.scorecard_batting_row, parent, false);
            }
            Batsman bat = batsmen.get(child);
            set(convertView, R.id.text_name, bat.playerId);
            set(convertView, R.id.text_dismissal, bat.dismissal);
            set(convertView, R.id.text_runs, bat.runs);
            set(convertView, R.id.text_balls, bat.balls);
            set(convertView, R.id.text_fours, bat.fours);
            set(convertView, R.id.text_sixes, bat.sixes);
            set(convertView, R.id.text_strike_rate, bat.strikeRate);
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.scorecard_bowling_row, parent, false);
            }
            Bowler bowler = bowlers.get(child);
            set(convertView, R.id.text_name, bowler.playerId);
            set(convertView, R.id.text_overs, bowler.overs);
            set(convertView, R.id.text_maidens, bowler.maidens);
            set(convertView, R.id.text_runs, bowler.runs);
            set(convertView, R.id.text_wickets, bowler.wickets);
            set(convertView, R.id.text_no_balls, bowler.noBalls);
            set(convertView, R.id.text_wides, bowler.wides);
        }
        return convertView;
    }

    /**
     * Each id must exist in the row passed in, so both row layouts need text_name and text_runs.
     */
    private static void set(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    /**
     * No row is selectable, so a tap on a player does nothing in the list.
     */
    @Override
    public boolean isChildSelectable(int group, int child) {
        return false;
    }
}
