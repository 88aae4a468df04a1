/*
 * Clears the layout before adding dots, so repeated calls never pile up. Dots are 8 dp squares
 * with half that as margin, so at density 2.0 each is 16 px with 8 px on every side. A count of
 * zero leaves it empty, and a current outside the dots leaves all grey.
 */
package com.BelveDex.Util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.cricyard_livescore.R;

/**
 * Dots under a pager: one per page, the current one in the app's colour, the others grey.
 */
public class PageIndicator {

    public static void update(Context context, LinearLayout layout, int current, int count) {
        layout.removeAllViews();
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            dot.setLayoutParams(params);
            dot.setBackgroundColor(i == current ? context.getResources().getColor(R.color.background) : Color.LTGRAY);
            layout.addView(dot);
        }
    }
}
