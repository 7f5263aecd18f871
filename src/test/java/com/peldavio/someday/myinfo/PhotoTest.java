package com.peldavio.someday.myinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

import server.State;

/** My photos (page 14), how others rate them (viewer, page 42), and rating other members' photos (page 25). */
public class PhotoTest extends MyInfoTest {

    @Test
    public void photoIsAddedToTheNextSlot() throws Exception {
        Activity main = myInfo();
        click(main, R.id.menuItemTwo);
        Fragment photos = page(main, 14);
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) photos.getView().findViewById(R.id.scrPhotos)).getChildAt(0);
        firstRow.getChildAt(1).performClick(); // the empty second slot
        pick(main, 500, 500);
        assertEquals(2, me.photos.size());
        main.onBackPressed();
        Screens.settle();
        assertEquals("my info shows both", "2", text(main, R.id.photoCountText));
    }

    @Test
    public void myPhotosShowHowOthersRateThem() throws Exception {
        int photo = me.no * 100 + 1;
        state.myinfo.rates(state.myinfo.photoRates, photo).put(50, 8);
        state.myinfo.rates(state.myinfo.photoRates, photo).put(51, 6);
        Activity main = myInfo();
        click(main, R.id.photoListButton);
        later(500);
        Fragment viewer = page(main, 42);
        assertEquals("7.0", text(viewer, R.id.avg_score));
        assertEquals("이 사진을 2명의 남자들은 이렇게 바라봅니다!", text(viewer, R.id.summary));
    }

    @Test
    public void otherMembersPhotoIsRated() throws Exception {
        State.User junho = state.addUser("junho@app.example", "pw", "준호", 1);
        state.addPhoto(junho, png(400, 400));
        state.addPhoto(junho, png(400, 400));
        Activity main = myInfo();
        click(main, R.id.menuItemEight);
        Fragment rating = page(main, 25);
        assertEquals("1 / 2", text(rating, R.id.page_counter));
        later(500); // the page loads this member's earlier scores 400 ms after it opens
        touch(rating.getView().findViewById(R.id.ratingbar), 0.79f);
        Map<Integer, Integer> rates = state.myinfo.photoRates.get(junho.no * 100 + 1);
        assertEquals(Integer.valueOf(8), rates.get(me.no));
        assertEquals("on to the second photo", "2 / 2", text(rating, R.id.page_counter));
    }

    /** Lifts a finger at that share of the bar's width, then waits out the app's 700 ms pause. */
    private static void touch(View bar, float share) throws Exception {
        float x = bar.getWidth() * share;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        later(800);
    }

    /** Lets that much time pass for the app, then lets it finish what it started. */
    private static void later(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Screens.settle();
    }
}
