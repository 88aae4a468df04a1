package com.BelveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BelveDex.data.NewsItem;
import com.cricyard_livescore.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsPhotoTest {
    static final String IMG = "http://www.scoreboard.example/ipl2015/images/";

    @Test
    public void newsShowsTitlesAndPicturesAndATapOpensTheDetail() throws Exception {
        StubServer.startDefault();
        MainActivity activity = open(R.id.tab_news);
        GridView grid = (GridView) activity.findViewById(R.id.news_gird);
        assertEquals(2, grid.getNumColumns());
        assertEquals(6, grid.getAdapter().getCount());
        NewsItem first = (NewsItem) grid.getAdapter().getItem(0);
        assertEquals(IMG + "news_1.png", first.image);
        assertEquals(IMG + "news_2.png", ((NewsItem) grid.getAdapter().getItem(1)).image);
        View row = grid.getChildAt(0);
        assertEquals("Hawks edge Rhinos in a high-scoring thriller", text(row, R.id.news_detail));
        assertTrue(StubServer.waitFor(() -> picture(row, R.id.news_image)));

        row.performClick();
        StubServer.settle();
        assertTrue(current(activity) instanceof NewsDetailFragment);
        View detail = current(activity).getView();
        assertEquals(first.title, text(detail, R.id.text_news_title));
        String description = text(detail, R.id.text_news_description);
        assertTrue(description.startsWith("Arun Mehra top-scored"));
        assertFalse(description.contains("\uFFFC"));
        assertTrue(StubServer.waitFor(() -> picture(detail, R.id.newsdetail_image)));
        detail.findViewById(R.id.iv_iamge).performClick();
        StubServer.settle();
        assertTrue(current(activity) instanceof NewsFragment);
    }

    @Test
    public void underTheLiveScreenNewsIsOneColumnAndTapsOpenNothing() throws Exception {
        StubServer.startDefault();
        MainActivity activity = open(0);
        GridView news = (GridView) activity.findViewById(R.id.news_gird);
        assertEquals(1, news.getNumColumns());
        news.getChildAt(0).performClick();
        ((GridView) activity.findViewById(R.id.photo_gird)).getChildAt(0).performClick();
        StubServer.settle();
        assertTrue(current(activity) instanceof LiveScoreFragment);
    }

    @Test
    public void photosShowInTwoColumnsAndATapOpensThePagerThere() throws Exception {
        StubServer.startDefault();
        MainActivity activity = open(R.id.tab_photos);
        GridView grid = (GridView) activity.findViewById(R.id.photo_gird);
        assertEquals(2, grid.getNumColumns());
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(IMG + "photo_2.png", grid.getAdapter().getItem(1));
        View cell = grid.getChildAt(1);
        assertTrue(StubServer.waitFor(() -> picture(cell, R.id.photo_image)));

        cell.performClick();
        StubServer.settle();
        assertTrue(current(activity) instanceof PhotoDetailFragment);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_viewer);
        assertEquals(1, pager.getCurrentItem());
        swipeLeft(pager);
        StubServer.settle();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.iv_iamge).performClick();
        StubServer.settle();
        assertTrue(current(activity) instanceof PhotoFragment);
    }

    @Test
    public void storedNewsAndPhotosStayApartAndAFeedThatDoesNotParseKeepsThem() throws Exception {
        StubServer.startDefault();
        MainActivity activity = open(0);
        File data = StubServer.copyData();
        write(data, "news.json", "[{\"title\": \"bad \\u0001\"}]");
        write(data, "photos.json", "[{\"image\": \"bad \\u0001\"}]");
        StubServer.start(data.getPath());
        click(activity, R.id.tab_news);
        GridView news = (GridView) activity.findViewById(R.id.news_gird);
        assertEquals(6, news.getAdapter().getCount());
        assertEquals("Tie at Riverside Ground", ((NewsItem) news.getAdapter().getItem(2)).title);
        click(activity, R.id.tab_photos);
        GridView photos = (GridView) activity.findViewById(R.id.photo_gird);
        assertEquals(6, photos.getAdapter().getCount());
        assertEquals(IMG + "photo_3.png", photos.getAdapter().getItem(2));
    }

    @Test
    public void theFeedKeepsFiftyItemsAndTakesTheFirstImgSrc() throws Exception {
        StringBuilder items = new StringBuilder("[{\"title\": \"News 1\", \"text\": [\"No picture.\"]}");
        for (int i = 2; i <= 55; i++) {
            items.append(",{\"title\": \"News ").append(i).append("\", \"image\": \"").append(IMG).append(i)
                    .append(".png").append(i == 3 ? "'/><img src='" + IMG + "second.png" : "").append("\"}");
        }
        File data = StubServer.copyData();
        write(data, "news.json", items.append("]").toString());
        StubServer.start(data.getPath());
        MainActivity activity = open(R.id.tab_news);
        GridView grid = (GridView) activity.findViewById(R.id.news_gird);
        assertEquals(50, grid.getAdapter().getCount());
        assertEquals("News 50", ((NewsItem) grid.getAdapter().getItem(49)).title);
        assertEquals("", ((NewsItem) grid.getAdapter().getItem(0)).image);
        assertEquals(IMG + "2.png", ((NewsItem) grid.getAdapter().getItem(1)).image);
        assertEquals(IMG + "3.png", ((NewsItem) grid.getAdapter().getItem(2)).image);
        View row = grid.getChildAt(0);
        assertEquals("News 1", text(row, R.id.news_detail));
        assertFalse(picture(row, R.id.news_image));
        // a row showing a picture, bound again to the item without one, drops it
        View second = grid.getChildAt(1);
        assertTrue(StubServer.waitFor(() -> picture(second, R.id.news_image)));
        grid.getAdapter().getView(0, second, grid);
        assertFalse(picture(second, R.id.news_image));
    }

    private static MainActivity open(int tab) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServer.settle();
        if (tab != 0) {
            click(activity, tab);
        }
        return activity;
    }

    private static void click(MainActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        StubServer.settle();
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, from = view.getWidth() * 0.9f, to = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 8, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static void write(File dir, String name, String json) throws Exception {
        Files.write(new File(dir, name).toPath(), json.getBytes("UTF-8"));
    }

    /** True when the image view shows something; a cleared view may hold a drawable with no bitmap. */
    static boolean picture(View parent, int id) {
        Drawable shown = ((ImageView) parent.findViewById(id)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() != null : shown != null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }
}
