package com.BelveDex;

import android.support.v4.app.Fragment;

/**
 * The screen FeedLoader's MATCH_LIST request reports to.
 */
public abstract class MatchListListener extends Fragment {
    public abstract void showMatchList(int requestType);
}
