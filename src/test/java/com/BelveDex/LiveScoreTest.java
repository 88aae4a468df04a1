/*
 * Robolectric tests that run MainActivity against StubServer's data files and inspect the
 * live-score screen, its dot indicators and the match detail screen. Each test starts from the
 * default data, or serves an edited copy with StubServer.start, and opens a fresh activity.
 * StubServer.settle follows every action so pending requests and their redraws finish before the
 * asserts. current, text, card and assertDots read the result off the fragment in container_main.
 */
package com.BelveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BelveDex.Util.LiveScoreAdapter;
import com.BelveDex.Util.ScheduleAdapter;
import com.cricyard_livescore.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveScoreTest {
    /**
     * Set by open or by the pause test, and read by current and assertDots.
     */
    MainActivity activity;

    @Before
    public void defaultData() throws Exception {
        StubServer.startDefault();
    }

    @Test
    public void liveMatchesShowInThePagerWithADotEach() throws Exception {
        // The default data has three live matches, the first led by Harbour City Hawks at 171/4.
        LiveScoreFragment live = open();
        assertTrue(live.scoreListPager.getAdapter() instanceof LiveScoreAdapter);
        assertDots(live.liveIndicator, 3, 0);
        assertEquals(View.GONE, live.matchStatusText.getVisibility());
        assertEquals("Harbour City Hawks 171/4", text(live.scoreListPager, R.id.text_team1_name, R.id.text_team1_score));
    }

    @Test
    public void theThirdPageStaysAfterARefresh() throws Exception {
        LiveScoreFragment live = open();
        live.scoreListPager.setCurrentItem(2, false);
        PagerAdapter before = live.scoreListPager.getAdapter();
        refresh();
        // The refresh builds a new adapter, yet the pager stays on page 2 and the third dot keeps
        // the highlight.
        assertNotSame(before, live.scoreListPager.getAdapter());
        assertEquals(2, live.scoreListPager.getCurrentItem());
        assertDots(live.liveIndicator, 3, 2);
    }

    @Test
    public void aTapOpensTheLiveDetailAndBackReturns() throws Exception {
        LiveScoreFragment live = open();
        live.scoreListPager.setCurrentItem(2, false);
        tap(live);
        // A tap on page 2 must open the live detail under the tag LiveScoreDetailFragment.
        final MatchDataListener detail = (MatchDataListener) current();
        assertEquals("LiveScoreDetailFragment", detail.getTag());
        View view = detail.getView();
        // The scorecard and commentary arrive by separate requests, so waitFor polls until the
        // names and the commentary adapter are both in place.
        assertTrue(StubServer.waitFor(() -> card(detail).contains("Rahul Sethi")
                && detail.commentaryList.getAdapter() != null));
        // Six views joined by single spaces: name, score and overs for each side.
        assertEquals("Coastal Comets 183/5 (20) Harbour City Hawks 52/1 (8.1)", text(view, R.id.text_team1_name,
                R.id.text_team1_score, R.id.text_team1_over, R.id.text_team2_name, R.id.text_team2_score, R.id.text_team2_over));
        assertTrue(card(detail).contains("Tom Ashby"));
        view.findViewById(R.id.btn_commentary).performClick();
        StubServer.settle();
        // Row 1 of the commentary list carries ball label 7.3.
        assertEquals("7.3", ((TextView) detail.commentaryList.getAdapter().getView(1, null, detail.commentaryList)
                .findViewById(R.id.text_ball_no)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tvNoDataMain).getVisibility());

        // iv_iamge is the detail screen's back control, and the same fragment instance must come
        // back.
        view.findViewById(R.id.iv_iamge).performClick();
        StubServer.settle();
        assertEquals(live, current());
        PagerAdapter before = live.scoreListPager.getAdapter();
        refresh();
        assertNotSame(before, live.scoreListPager.getAdapter());

        // 9002: the second side has not batted yet.
        live.scoreListPager.setCurrentItem(1, false);
        tap(live);
        final MatchDataListener second = (MatchDataListener) current();
        assertTrue(StubServer.waitFor(() -> card(second).contains("Vikram Joshi")));
        assertEquals("96/2", text(second.getView(), R.id.text_team1_score));
        assertEquals("Coastal Comets   ", text(second.getView(), R.id.text_team2_name,
                R.id.text_team2_score, R.id.text_team2_over, R.id.text_team2_r_rate));
        // Tapping the scorecard of a side with no figures keeps the detail screen in place.
        second.getView().findViewById(R.id.team2_score_card).performClick();
        StubServer.settle();
        assertEquals(second, current());
    }

    @Test
    public void withNoLiveMatchTheStoredScheduleShowsAndATapOpensThatMatch() throws Exception {
        // copyData gives a private copy, so live.json can be emptied here and its bytes written
        // back later without touching the defaults.
        File data = StubServer.copyData();
        byte[] liveMatches = Files.readAllBytes(new File(data, "live.json").toPath());
        Files.write(new File(data, "live.json").toPath(), "[]".getBytes());
        StubServer.start(data.getPath());
        open();
        // Visiting the schedule tab first lets its data be fetched and stored, and the live tab
        // shows that data once it finds no live match.
        activity.findViewById(R.id.tab_schedule).performClick();
        StubServer.settle();
        activity.findViewById(R.id.tab_live).performClick();
        StubServer.settle();
        LiveScoreFragment live = (LiveScoreFragment) current();
        assertTrue(live.scoreListPager.getAdapter() instanceof ScheduleAdapter);
        assertEquals(View.VISIBLE, live.matchStatusText.getVisibility());
        assertDots(live.scheduleIndicator, 3, 0);
        assertEquals("Riverside Ground", text(live.scoreListPager, R.id.footer_schedule));
        live.scoreListPager.setCurrentItem(1, false);
        tap(live);
        // The exact class matters here: a scheduled match opens the plain detail screen, keyed by
        // its MatchId, not the live one.
        assertEquals(MatchDetailFragment.class, current().getClass());
        assertEquals("7002", current().getArguments().getString("MatchId"));

        // A match going live replaces the schedule, its dots and status text.
        current().getView().findViewById(R.id.iv_iamge).performClick();
        StubServer.settle();
        // Restoring the live data and refreshing must switch the pager back, hide the schedule
        // dots and show three live dots.
        Files.write(new File(data, "live.json").toPath(), liveMatches);
        refresh();
        assertTrue(live.scoreListPager.getAdapter() instanceof LiveScoreAdapter);
        assertEquals(View.GONE, live.matchStatusText.getVisibility());
        assertEquals(View.GONE, live.scheduleIndicator.getVisibility());
        assertDots(live.liveIndicator, 3, 0);
    }

    @Test
    public void aLiveMatchThatDoesNotParseIsLeftOutAndWithNoneParsedTheStoredScheduleShows() throws Exception {
        File data = StubServer.copyData();
        File liveFile = new File(data, "live.json");
        JSONArray matches = new JSONArray(new String(Files.readAllBytes(liveFile.toPath()), "UTF-8"));
        // Dropping innings from the second match makes it fail to parse, and the other two still
        // show, with two dots.
        matches.getJSONObject(1).remove("innings");
        Files.write(liveFile.toPath(), matches.toString().getBytes("UTF-8"));
        StubServer.start(data.getPath());
        LiveScoreFragment live = open();
        assertTrue(live.scoreListPager.getAdapter() instanceof LiveScoreAdapter);
        assertDots(live.liveIndicator, 2, 0);

        activity.findViewById(R.id.tab_schedule).performClick();
        StubServer.settle();
        // With every match stripped none parses, and a newly opened activity falls back to the
        // schedule stored by the tab visit above.
        for (int i = 0; i < matches.length(); i++) {
            matches.getJSONObject(i).remove("innings");
        }
        Files.write(liveFile.toPath(), matches.toString().getBytes("UTF-8"));
        live = open();
        assertTrue(live.scoreListPager.getAdapter() instanceof ScheduleAdapter);
        assertEquals(View.VISIBLE, live.matchStatusText.getVisibility());
    }

    @Test
    public void theNewsAndPhotoTabsSwitchTheLowerPagerAlsoAfterAPause() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        StubServer.settle();
        // Pausing and resuming before tapping checks that the tab listeners still work afterwards.
        controller.pause().resume();
        StubServer.settle();
        LiveScoreFragment live = (LiveScoreFragment) current();
        live.photoTab.performClick();
        StubServer.settle();
        // The photo tab selects lower page 1 and takes the app colour, and news goes back to page
        // 0.
        assertEquals(1, live.tabPager.getCurrentItem());
        assertEquals(activity.getResources().getColor(R.color.background),
                ((ColorDrawable) live.photoTab.getBackground()).getColor());
        live.newsTab.performClick();
        StubServer.settle();
        assertEquals(0, live.tabPager.getCurrentItem());
    }

    private LiveScoreFragment open() throws Exception {
        // setup runs the activity through create, start and resume, and each call builds a new
        // activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServer.settle();
        return (LiveScoreFragment) current();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    private static void refresh() throws Exception {
        // Advances the main looper's clock 15 seconds so posts due within it run, then lets the
        // resulting requests settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        StubServer.settle();
    }

    /** A finger down and up on the pager, then time for the tap to be confirmed. */
    private static void tap(LiveScoreFragment live) throws Exception {
        // Both events share one time and point, so the pager sees a touch with no movement and no
        // duration.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            live.scoreListPager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
        }
        StubServer.settle();
    }

    /**
     * Checks for exactly count dots, with only the one at current allowed the app colour.
     */
    private void assertDots(LinearLayout dots, int count, int current) {
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(count, dots.getChildCount());
        for (int i = 0; i < count; i++) {
            int color = ((ColorDrawable) dots.getChildAt(i).getBackground()).getColor();
            assertEquals(i == current, color == activity.getResources().getColor(R.color.background));
        }
    }

    private static String text(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // A space precedes every value after the first, even an empty one, which is how the
            // trailing spaces above arise.
            out.append(out.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** The names in the shown scorecard, batting then bowling, drawn by its adapter. */
    private static List<String> card(MatchDetailFragment detail) {
        List<String> out = new ArrayList<String>();
        ExpandableListAdapter adapter = detail.scorecardList.getExpandableListAdapter();
        // A missing adapter yields an empty list, so a waitFor on card keeps polling until the
        // scorecard is set.
        for (int g = 0; adapter != null && g < 2; g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // A null convertView makes the adapter inflate a fresh row for each player.
                View row = adapter.getChildView(g, c, false, null, detail.scorecardList);
                out.add(((TextView) row.findViewById(R.id.text_name)).getText().toString());
            }
        }
        return out;
    }
}
