/*
 * Tests the results tab under Robolectric: the list of past matches, the detail opened from a row
 * with both innings' figures, the two scorecards and the ball commentary, back navigation, and the
 * loading overlay. It also tests MatchLoader's parsing rules on JSON written inline. Each test
 * starts the default data and builds a fresh MainActivity before acting. The h2000dp qualifier
 * makes the screen tall, giving lists room to lay out the rows the tests read with getChildAt.
 * openDetail taps a results row and requires a MatchDetailFragment under the tag
 * PreviousMatchDetailFragment, which the detail tests then read.
 */
package com.BelveDex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BelveDex.data.Match;
import com.BelveDex.loader.MatchLoader;
import com.cricyard_livescore.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ResultsTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        StubServer.startDefault();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServer.settle();
    }

    @Test
    public void resultsListShowsStoredPastMatchesWithResultTexts() throws Exception {
        activity.findViewById(R.id.tab_results).performClick();
        // Only the main looper is idled here, not settled, so the row count is taken before any
        // network answer and must come from storage. Settling comes after, before the row texts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.schedule_list);
        assertEquals(4, list.getAdapter().getCount()); // stored by the live screen
        StubServer.settle();
        // The fourth header shows a series name rather than a result, as the single-match test's
        // header shows Cup.
        String[] results = {"Harbour City Hawks won by 25 runs", "Coastal Comets won by 7 wickets",
                "Match tied", "Premier T20 League 2015"};
        for (int i = 0; i < 4; i++) assertEquals(results[i], text(list.getChildAt(i), R.id.header_Schedule));
    }

    @Test
    public void rowTapShowsBothInningsFigures() throws Exception {
        openDetail(0);
        // The rates agree with 20 overs per innings: 176 / 20 = 8.80 and 151 / 20 = 7.55.
        assertEquals("176/5", text(R.id.text_team1_score));
        assertEquals("(20)", text(R.id.text_team1_over));
        assertEquals("R.Rate : 8.80", text(R.id.text_team1_r_rate));
        assertEquals("151/5", text(R.id.text_team2_score));
        assertEquals("R.Rate : 7.55", text(R.id.text_team2_r_rate));
    }

    @Test
    public void teamWordsSwitchScorecardWithPlayerNames() throws Exception {
        openDetail(0);
        // Each card check reads the first batsman, that batsman's strike rate with one decimal,
        // and the first bowler.
        assertCard("Arun Mehra", "141.3", "Imran Sheikh");
        click(R.id.team2_score_card);
        assertCard("Kiran Rao", "123.3", "Sam Fielding");
        click(R.id.team1_score_card);
        assertCard("Arun Mehra", "141.3", "Imran Sheikh");
    }

    @Test
    public void commentaryButtonShowsBalls() throws Exception {
        openDetail(0);
        click(R.id.btn_commentary);
        ListView balls = activity.findViewById(R.id.commentry_view);
        // Commentary replaces the scoreboard: the ball list becomes visible and the scoreboard is
        // GONE.
        assertEquals(View.VISIBLE, balls.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scoreboard).getVisibility());
        View row = balls.getChildAt(0);
        assertEquals("18.2", text(row, R.id.text_ball_no));
        assertEquals("1", text(row, R.id.text_run));
        assertEquals("Nair to Varma, 1 run, dabbed to third man", text(row, R.id.text_commentary));
    }

    @Test
    public void backReturnsToResults() throws Exception {
        openDetail(0);
        click(R.id.iv_iamge);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof ScheduleFragment2);
        // Coming back, the results list again holds its 4 stored matches.
        assertEquals(4, ((ListView) activity.findViewById(R.id.schedule_list)).getAdapter().getCount());
    }

    @Test
    public void overlayCoversLoadingDetailAndTapDismissesIt() throws Exception {
        activity.findViewById(R.id.tab_results).performClick();
        StubServer.settle();
        ((ListView) activity.findViewById(R.id.schedule_list)).getChildAt(0).performClick();
        PopupWindow popup = null;
        // Runs the main looper one task at a time, sleeping 2 ms when it is idle so background
        // work can post. It stops as soon as a popup shows. Stepping this way catches the overlay
        // before the detail's answer dismisses it, which a full settle would run past.
        for (int i = 0; i < 5000 && (popup == null || !popup.isShowing()); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(2);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask(); // one message: the start, not yet the answer
            }
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertTrue(popup != null && popup.isShowing());
        // A size of -1 is MATCH_PARENT, so the overlay covers the whole window.
        assertEquals(-1, popup.getWidth());
        assertEquals(-1, popup.getHeight());
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void onePastMatchAsObjectShowsAndItsMissingScorecardShowsNoData() throws Exception {
        File data = StubServer.copyData();
        Files.write(new File(data, "past.json").toPath(), ("[{\"matchid\": \"8999\", \"MatchNo\": \"Match 1\","
                + " \"series_name\": \"Cup\", \"venue\": \"V\", \"MatchTimeSpan\": \"Day\", \"StartDate\": \"x\","
                + " \"teams\": [{\"teamid\": \"1\", \"name\": \"A\"}, {\"teamid\": \"2\", \"name\": \"B\"}],"
                + " \"commentary\": [{\"num\": \"5\", \"balls\": [{\"type\": \"ball\", \"n\": \"3\", \"c\": \"c\", \"r\": \"4\"}]}]}]").getBytes());
        // The single match has teams and commentary but no innings figures.
        StubServer.start(data.getPath());
        try {
            activity.findViewById(R.id.tab_results).performClick();
            StubServer.settle();
            ListView list = activity.findViewById(R.id.schedule_list);
            // The list holds only the one match that was written.
            assertEquals(1, list.getChildCount());
            assertEquals("Cup", text(list.getChildAt(0), R.id.header_Schedule));
            list.getChildAt(0).performClick();
            StubServer.settle();
            // With no scorecard to show, the no-data view is visible.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoDataMain).getVisibility());
            click(R.id.btn_commentary);
            // The ball written with num 5 and n 3 shows as 4.3.
            assertEquals("4.3", text(((ListView) activity.findViewById(R.id.commentry_view)).getChildAt(0), R.id.text_ball_no));
        } finally {
            // Restores the default data whatever the outcome of the test.
            StubServer.startDefault();
        }
    }

    @Test
    public void parseRules() throws Exception {
        // The cast needs the live fragment, which is what the activity shows right after setup.
        MatchLoader loader = new MatchLoader(0, (LiveScoreFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_main), false);
        String teams = "\"teams\": [{\"i\": \"1\", \"fn\": \"A\", \"flag\": {\"roundlarge\": \"u\"}, \"squad\": []},"
                + " {\"i\": \"2\", \"fn\": \"B\", \"flag\": {\"roundlarge\": \"v\"}, \"squad\": []}]";
        // one innings given as an object; "null" dismissal; long strike rate cut
        Match one = loader.parseMatchDetailed(new JSONObject("{\"mid\": \"1\", " + teams + ", \"past_ings\": {\"s\": {\"a\":"
                + " {\"i\": \"2\", \"r\": \"50\", \"o\": \"6.2\", \"w\": \"3\", \"cr\": \"7.89\"}}, \"d\": {\"a\": {\"t\": [{\"i\": \"21\","
                + " \"c\": \"null\", \"r\": \"10\", \"b\": \"3\", \"sr\": \"333.333\", \"four\": \"1\", \"six\": \"1\"}]},"
                + " \"o\": {\"t\": []}}}}"));
        // Innings land by team: the one given innings names team 2, so it fills index 1 and index
        // 0 keeps null runs.
        assertNull(one.innings.get(0).runs);
        assertEquals("50", one.innings.get(1).runs);
        // A dismissal of the text "null" becomes empty, and 333.333 is cut to 333.3.
        assertEquals("", one.innings.get(1).batsmen.get(0).dismissal);
        assertEquals("333.3", one.innings.get(1).batsmen.get(0).strikeRate);
        // a third innings is ignored
        Match three = loader.parseMatch(new JSONObject("{\"mid\": \"1\", " + teams + ", \"past_ings\": ["
                + ings("1", "100") + ", " + ings("2", "90") + ", " + ings("1", "999") + "]}"));
        // Index 0 keeps the first innings' 100, not the third innings' 999.
        assertEquals("100", three.innings.get(0).runs);
        assertEquals("90", three.innings.get(1).runs);
    }

    private static String ings(String team, String runs) {
        // Builds one innings entry in the form parseMatch reads, with the given team and runs and
        // fixed remaining fields.
        return "{\"s\": {\"a\": {\"i\": \"" + team + "\", \"r\": \"" + runs + "\", \"o\": \"1\", \"w\": \"0\", \"cr\": \"1\"}}}";
    }

    private void openDetail(int row) throws Exception {
        activity.findViewById(R.id.tab_results).performClick();
        StubServer.settle();
        ((ListView) activity.findViewById(R.id.schedule_list)).getChildAt(row).performClick();
        StubServer.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PreviousMatchDetailFragment") instanceof MatchDetailFragment);
    }

    private void assertCard(String batsman, String strikeRate, String bowler) throws Exception {
        ExpandableListView card = activity.findViewById(R.id.scorecard_list);
        // The adapter is called directly with a null convertView, so the check does not depend on
        // which groups are expanded or laid out. Group 0 holds batsmen and group 1 bowlers.
        View bat = card.getExpandableListAdapter().getChildView(0, 0, false, null, card);
        assertEquals(batsman, text(bat, R.id.text_name));
        assertEquals(strikeRate, text(bat, R.id.text_strike_rate));
        assertEquals(bowler, text(card.getExpandableListAdapter().getChildView(1, 0, false, null, card), R.id.text_name));
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        StubServer.settle();
    }

    private String text(int id) {
        // Searches the whole window, so ids outside container_main are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
