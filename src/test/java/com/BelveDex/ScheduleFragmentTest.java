/*
 * Tests how the schedule tab chooses between two sources: the feed's upcoming matches, shown with
 * ScheduleAdapter, and schedule.php's list, shown with ServerScheduleAdapter. Each response is
 * stored under its own key, AppConstants.SCHEDULE for the feed and SCHEDULE_SERVER for
 * schedule.php, and the tests read both back through ApiClient.request. Copied data folders are
 * edited between openings to make one source change while the other stays put. Feed rows replace
 * server rows, but server rows never replace feed rows.
 */
package com.BelveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BelveDex.Util.AppConstants;
import com.BelveDex.data.ApiClient;
import com.cricyard_livescore.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {

    @Test
    public void listsTheFeedsUpcomingMatchesAndStoresEachSourceUnderItsOwnKey() throws Exception {
        StubServer.startDefault();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openSchedule(activity);
        assertTrue(list.getAdapter() instanceof ScheduleFragment.ScheduleAdapter);
        assertEquals(3, list.getAdapter().getCount());
        // Feed rows show the date and time with two spaces between them, plus a day/night word.
        assertRow(list, "2015-04-21  16:00:00", "Day", "Match 14", "Riverside Ground");
        // the feed keeps its form under SCHEDULE (LiveScoreFragment reads it there)
        assertTrue(ApiClient.request(String.valueOf(AppConstants.SCHEDULE), "", activity).startsWith("{\"query\""));
        // schedule.php's three rows are stored even while the feed's rows are shown.
        assertEquals(3, serverRows(activity));
    }

    @Test
    public void listsSchedulePhpWhereTheFeedHasNone() throws Exception {
        File data = serverOnlyData();
        StubServer.start(data.getPath());
        ListView list = openSchedule(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(list.getAdapter() instanceof ScheduleFragment.ServerScheduleAdapter);
        assertEquals(3, list.getAdapter().getCount());
        // Server rows keep the raw T-joined time and an empty day/night field.
        assertRow(list, "2015-04-21T16:00:00", "", "Match 1", "Riverside Ground");
    }

    @Test
    public void feedMatchesReplaceServerRowsAndSchedulePhpNeverReplacesFeedRows() throws Exception {
        File data = serverOnlyData();
        StubServer.start(data.getPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(openSchedule(activity).getAdapter() instanceof ScheduleFragment.ServerScheduleAdapter);

        // the feed now has matches: its response replaces the server's rows shown from storage
        Files.copy(new File(data, "schedule.json").toPath(), new File(data, "upcoming.json").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ListView list = openSchedule(activity);
        assertTrue(list.getAdapter() instanceof ScheduleFragment.ScheduleAdapter);
        assertEquals(3, list.getAdapter().getCount());

        // schedule.php changes: its response is stored, the feed's rows stay
        JSONArray first = new JSONArray(new String(Files.readAllBytes(new File(data, "schedule.json").toPath())));
        // Cuts schedule.php's answer down to its first entry.
        Files.write(new File(data, "schedule.json").toPath(), ("[" + first.get(0) + "]").getBytes("UTF-8"));
        list = openSchedule(activity);
        // The stored server rows drop to one, yet the list keeps the feed's adapter and first row.
        assertEquals(1, serverRows(activity));
        assertTrue(list.getAdapter() instanceof ScheduleFragment.ScheduleAdapter);
        assertRow(list, "2015-04-21  16:00:00", "Day", "Match 14", "Riverside Ground");
    }

    /** Default data whose feed has no upcoming match while schedule.php still lists them. */
    private static File serverOnlyData() throws Exception {
        File data = StubServer.copyData();
        // The feed's file becomes schedule.php's, and the feed is left an empty array.
        new File(data, "upcoming.json").renameTo(new File(data, "schedule.json"));
        Files.write(new File(data, "upcoming.json").toPath(), "[]".getBytes("UTF-8"));
        return data;
    }

    /** Opens another tab first when the schedule is shown, so the schedule screen is made anew. */
    private static ListView openSchedule(MainActivity activity) throws Exception {
        // schedule_list exists on both the results and schedule screens, so either one triggers
        // the detour.
        if (activity.findViewById(R.id.schedule_list) != null) {
            activity.findViewById(R.id.tab_results).performClick();
            StubServer.settle();
        }
        activity.findViewById(R.id.tab_schedule).performClick();
        StubServer.settle();
        return (ListView) activity.findViewById(R.id.schedule_list);
    }

    private static int serverRows(MainActivity activity) throws Exception {
        // Counts the entries stored for schedule.php; the stored text must parse as a JSON array.
        return new JSONArray(ApiClient.request(String.valueOf(AppConstants.SCHEDULE_SERVER), "", activity)).length();
    }

    private static void assertRow(ListView list, String time, String dayNight, String matchNo, String venue)
            throws Exception {
        final View row = list.getChildAt(0);
        assertEquals(time, text(row, R.id.header_Schedule));
        assertEquals(dayNight, text(row, R.id.text_day_night));
        assertEquals(matchNo, text(row, R.id.text_match_no));
        assertEquals("Riverside Rhinos", text(row, R.id.tv_team1_name));
        assertEquals("Coastal Comets", text(row, R.id.tv_team2_name));
        assertEquals(venue, text(row, R.id.footer_schedule));
        // Team images arrive after the row is drawn, so the check waits until both hold a
        // drawable.
        assertTrue("team images", StubServer.waitFor(() ->
                ((ImageView) row.findViewById(R.id.iv_team1_image)).getDrawable() != null
                        && ((ImageView) row.findViewById(R.id.iv_team2_image)).getDrawable() != null));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
