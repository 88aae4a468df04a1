/*
 * onCreate binds eight tab views to their fragment classes through tab, then shows the live screen
 * only on a fresh start. Every switch goes through show, which builds the fragment by reflection
 * and replaces whatever the container holds, so only one screen lives there at a time.
 */
package com.BelveDex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cricyard_livescore.R;

/**
 * The launcher: a row of tabs over container_main, opening on the live scores. A tab puts a new
 * fragment of its screen into the container.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tab(R.id.tab_live, LiveScoreFragment.class);
        tab(R.id.tab_schedule, ScheduleFragment.class);
        tab(R.id.tab_results, ScheduleFragment2.class);
        tab(R.id.tab_points, PointTableFragment.class);
        tab(R.id.tab_teams, TeamsFragment.class);
        tab(R.id.tab_statistics, StatisticsFragment.class);
        tab(R.id.tab_news, NewsFragment.class);
        tab(R.id.tab_photos, PhotoFragment.class);
        // After recreation the fragment manager brings back the screen that was showing, and
        // replacing it here would throw that state away.
        if (savedInstanceState == null) {
            show(LiveScoreFragment.class);
        }
    }

    private void tab(int id, final Class<? extends Fragment> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(screen);
            }
        });
    }

    /**
     * newInstance needs a public no-argument constructor, and any failure is rethrown unchecked.
     */
    void show(Class<? extends Fragment> screen) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_main, screen.newInstance()).commit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
