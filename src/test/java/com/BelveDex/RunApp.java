/*
 * Renders one screen of the app off-device and reports it. The data server is started on the
 * chosen folder, MainActivity is built and settled, and the buttons beside tab_live are scanned
 * for a label match. The visible texts under container_main are then printed and the window is
 * drawn into a PNG. Native graphics and fixed phone qualifiers make the drawing real pixels at one
 * size.
 */
package com.BelveDex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cricyard_livescore.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): runs the launcher activity against the stand-in (data folder
 * -Dstub.data, default stubs/data), opens the tab whose word is -Dtab (the first by default),
 * prints the texts the screen shows and writes its screenshot to -Dshot (default
 * target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        StubServer.start(System.getProperty("stub.data", StubServer.STUBS + "/data"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServer.settle();
        String word = System.getProperty("tab", "");
        // Every child of tab_live's parent is cast to Button, so that parent must hold only
        // buttons.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_live).getParent());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            Button tab = (Button) tabs.getChildAt(i);
            // With no -Dtab given, the word is empty, so no labelled tab is clicked and the
            // starting screen is kept.
            if (tab.getText().toString().equalsIgnoreCase(word)) {
                tab.performClick();
                StubServer.settle();
            }
        }
        print(activity.findViewById(R.id.container_main));
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        String file = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
        StubServer.stop();
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
