/*
 * Drives the points table, teams, team players and statistics tabs of MainActivity under
 * Robolectric and checks what their rows show, that taps swap the fragment in container_main and
 * that back returns. Before each test the default data is started and a fresh activity is built
 * and settled. The helpers open a tab, settle, then return one list row after asserting the list's
 * row count. The overlay test stops StubServer and answers the app's requests itself on a socket,
 * one at a time, so it decides when each answer arrives and what it holds.
 */
package com.BelveDex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BelveDex.data.ApiClient;
import com.cricyard_livescore.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointsTeamsStatsTest {
    /**
     * Built anew before each test; every helper reads views from it, so they only work after start
     * has run.
     */
    MainActivity app;

    @Before
    public void start() throws Exception {
        StubServer.startDefault();
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the activity's first loads finish, so the tests' tab clicks act on a settled
        // screen.
        StubServer.settle();
    }

    @Test
    public void pointsTableShowsEachTeamsRow() throws Exception {
        // The list must hold exactly 4 rows. texts joins the six fields with spaces: played 1, won
        // 1, lost 0, tie 0, points 2, NRR +0.618.
        View row = open(R.id.tab_points, R.id.pointtable_list, 4, 0);
        assertEquals("1 1 0 0 2 +0.618", texts(row, R.id.tv_played, R.id.tv_won, R.id.tv_lost, R.id.tv_tie,
                R.id.tv_points, R.id.tv_nrr));
        assertPicture(row, R.id.team_image);
    }

    @Test
    public void teamTapOpensItsOwnPlayersAndBackReturns() throws Exception {
        View row = open(R.id.tab_teams, R.id.team_list, 4, 0);
        assertEquals("Harbour City Hawks Owner : Marlin Group Captain : Arun Mehra",
                texts(row, R.id.team_name, R.id.tv_owner, R.id.tv_caption));
        assertPicture(row, R.id.team_image);
        // Team name and captain for the first two rows, tapped in turn by the loop.
        String[][] teams = {{"Harbour City Hawks", "Arun Mehra"}, {"Riverside Rhinos", "Kiran Rao"}};
        for (int i = 0; i < 2; i++) {
            // The row is looked up again on each pass, in the list shown after the previous back
            // tap, rather than reusing the first row.
            row(R.id.team_list, 4, i).performClick();
            StubServer.settle();
            assertTrue(current() instanceof TeamPlayerFragment);
            assertEquals(teams[i][0], texts(app.findViewById(R.id.container_main), R.id.tvTeamName));
            // The players list must hold 5 rows, and the captain is its first.
            assertEquals(teams[i][1], texts(row(R.id.lvPlayer, 5, 0), R.id.tvPlayerName));
            // Team i's players are read back under key 1001 + i, so 1001 for the first team and
            // 1002 for the second.
            assertTrue(ApiClient.request(String.valueOf(1001 + i), "", app).contains(teams[i][1]));
            app.findViewById(R.id.iv_iamge).performClick();
            StubServer.settle();
            assertTrue(current() instanceof TeamsFragment);
        }
        // After both visits, key 1002 still holds only the second team, so one team's players
        // never overwrite the other's.
        assertFalse(ApiClient.request("1002", "", app).contains("Arun Mehra"));
    }

    @Test
    public void aRowBoundAgainToATeamWithoutImageDropsThePicture() throws Exception {
        File data = StubServer.copyData();
        Path teams = new File(data, "teams.json").toPath();
        JSONArray all = new JSONArray(new String(Files.readAllBytes(teams), "UTF-8"));
        // Clears the image of the fourth team in the copied teams.json before the server is
        // restarted on that folder.
        all.getJSONObject(3).put("image", "");
        Files.write(teams, all.toString().getBytes("UTF-8"));
        StubServer.start(data.getPath());
        // Coastal Comets lead the points table and are the teams list's fourth row
        int[][] lists = {{R.id.tab_points, R.id.pointtable_list, 0, 1}, {R.id.tab_teams, R.id.team_list, 3, 0}};
        // Each entry holds the tab, the list, the position of the team without an image, and the
        // index of a row that shows a picture. That row's view is then passed as convertView when
        // the imageless team is bound.
        for (int[] l : lists) {
            View row = open(l[0], l[1], 4, l[3]);
            assertTrue(StubServer.waitFor(() -> NewsPhotoTest.picture(row, R.id.team_image)));
            // Binds the imageless team into the row that is showing a picture; the picture must
            // then be gone, not left over from the earlier team.
            list(l[1]).getAdapter().getView(l[2], row, list(l[1]));
            assertFalse(NewsPhotoTest.picture(row, R.id.team_image));
        }
    }

    @Test
    public void statisticsShowsTheFiveNamedStatsWithPictures() throws Exception {
        app.findViewById(R.id.tab_statistics).performClick();
        StubServer.settle();
        View v = app.findViewById(R.id.container_main);
        // Only the orange cap text is checked in full; the other four are checked by their heading
        // followed by a newline.
        assertEquals("Orange Cap\nArun Mehra : 312 runs", texts(v, R.id.text_name_orange));
        String[] names = {"Purple Cap", "Highest Individual Scores", "Best Bowling", "Most Sixes"};
        int[] ids = {R.id.text_name_purple, R.id.text_name_pscore, R.id.text_name_bowl, R.id.text_name_six};
        for (int i = 0; i < 4; i++) {
            assertTrue(texts(v, ids[i]).startsWith(names[i] + "\n"));
        }
        for (int id : new int[] {R.id.iv_iamge_orange, R.id.iv_iamge_purple, R.id.iv_iamge_score,
                R.id.iv_iamge_bowl, R.id.iv_iamge_six}) {
            // Each of the five statistic images must hold a drawable.
            assertPicture(v, id);
        }
    }

    @Test
    public void overlayWhileNothingStoredAndRedrawOnlyOnChange() throws Exception {
        // With StubServer stopped, only the socket below can answer. The app's connections wait in
        // its backlog of 50 until reply accepts them.
        StubServer.stop();
        try (ServerSocket held = new ServerSocket(80, 50, InetAddress.getByName("www.scoreboard.example"))) {
            app.findViewById(R.id.tab_points).performClick();
            StubServer.settle();
            PopupWindow overlay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(overlay.isShowing());
            // A tap on the overlay's content dismisses it.
            overlay.getContentView().performClick();
            assertFalse(overlay.isShowing());
            reply(held, "500 Error", "");
            // After a 500 answer with an empty body, key 12 reads back as empty and the list gets
            // no adapter.
            assertEquals("", ApiClient.request("12", "", app));
            assertNull(list(R.id.pointtable_list).getAdapter());

            String body = "[{\"play\":\"3\",\"won\":\"2\",\"loss\":\"1\",\"tie\":\"0\",\"point\":\"4\",\"NRR\":\"1\",\"Image\":\"\"}]";
            app.findViewById(R.id.tab_points).performClick();
            StubServer.settle();
            overlay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Nothing has been stored yet, so the second tap shows the overlay again while the
            // request waits.
            assertTrue(overlay.isShowing());
            reply(held, "200 OK", body);
            assertFalse(overlay.isShowing());
            // The one-row body fills the list with a single row whose points field reads 4.
            assertEquals("4", texts(row(R.id.pointtable_list, 1, 0), R.id.tv_points));

            app.findViewById(R.id.tab_points).performClick();
            StubServer.settle();
            // The adapter exists before the pending request is answered, so the list was filled
            // from what is stored.
            Object stored = list(R.id.pointtable_list).getAdapter();
            assertNotNull(stored);
            // No new popup was made, because stored data needs no overlay.
            assertSame(overlay, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
            reply(held, "200 OK", body);
            // An identical answer keeps the same adapter, so the list is redrawn only when the
            // data changes.
            assertSame(stored, list(R.id.pointtable_list).getAdapter());
        }
    }

    /** Answers the pending request for pointlist.php (others get 404), then settles. */
    private static void reply(ServerSocket server, String status, String body) throws Exception {
        // Other requests get a 404 with an empty body, and the loop keeps accepting until the
        // pointlist.php request is answered.
        while (true) {
            try (Socket c = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                String first = in.readLine();
                // Skips the header lines up to the blank line that ends them; a request body is
                // not read.
                while (!in.readLine().isEmpty()) {
                }
                boolean wanted = first.contains("pointlist.php");
                String b = wanted ? body : "";
                // Content-Length counts UTF-8 bytes, not chars, and closing the socket ends the
                // HTTP/1.0 reply.
                c.getOutputStream().write(("HTTP/1.0 " + (wanted ? status : "404 No") + "\r\nContent-Length: "
                        + b.getBytes("UTF-8").length + "\r\n\r\n" + b).getBytes("UTF-8"));
                if (wanted) {
                    break;
                }
            }
        }
        // Lets the app process the answer before the caller asserts on it.
        StubServer.settle();
    }

    private Object current() {
        return app.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    private ListView list(int id) {
        return (ListView) app.findViewById(id);
    }

    private View open(int tab, int list, int rows, int index) throws Exception {
        app.findViewById(tab).performClick();
        StubServer.settle();
        return row(list, rows, index);
    }

    private View row(int id, int rows, int index) {
        ListView list = list(id);
        assertEquals(rows, list.getAdapter().getCount());
        // getChildAt counts only laid-out rows, from the first one visible.
        return list.getChildAt(index);
    }

    /**
     * Joins the texts with single spaces and no leading space, so two fields reading "A" and "B"
     * give "A B".
     */
    private static String texts(View parent, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) parent.findViewById(id)).getText());
        }
        return s.toString();
    }

    /**
     * Passes for any drawable, including a BitmapDrawable without a bitmap. The rebinding test
     * uses NewsPhotoTest.picture instead, to tell a cleared view apart.
     */
    private static void assertPicture(View parent, int id) {
        assertNotNull(((ImageView) parent.findViewById(id)).getDrawable());
    }
}
