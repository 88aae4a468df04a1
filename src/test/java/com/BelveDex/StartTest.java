/*
 * Starts the stub server once for the class, builds MainActivity, checks that container_main first
 * shows LiveScoreFragment, then clicks each tab and checks which fragment replaces it. Each step
 * waits on StubServer.settle so queued loads finish before asserting.
 */
package com.BelveDex;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cricyard_livescore.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        // If a live server already serves this data folder, the call returns without restarting
        // it.
        StubServer.startDefault();
    }

    @Test
    public void opensOnLiveScoresAndEachTabOpensItsScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the looper until 800 ms pass with nothing queued, capped at 15 s.
        StubServer.settle();
        assertTrue(current(activity) instanceof LiveScoreFragment);
        // Paired with screens by index, so both arrays must keep the same order and length.
        int[] tabs = {R.id.tab_schedule, R.id.tab_results, R.id.tab_points, R.id.tab_teams,
                R.id.tab_statistics, R.id.tab_news, R.id.tab_photos, R.id.tab_live};
        Class<?>[] screens = {ScheduleFragment.class, ScheduleFragment2.class, PointTableFragment.class,
                TeamsFragment.class, StatisticsFragment.class, NewsFragment.class, PhotoFragment.class,
                LiveScoreFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            View tab = activity.findViewById(tabs[i]);
            tab.performClick();
            StubServer.settle();
            // The message names the expected class, so a failure shows which tab went wrong.
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(current(activity)));
        }
    }

    /**
     * Null when nothing sits in the container, which fails the instanceof checks.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }
}
