package com.peldavio.someday.store;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.AppTest;
import com.peldavio.someday.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** The store area's tests: a signed-in member with hearts, and finding rows and dialog buttons by their text. */
abstract class StoreTest extends AppTest {
    protected State.User user;

    @Before
    public void resetStore() {
        // The product list reloads at most every 500 ms, measured across screens.
        app.renvilin.RenviLinFragment.lastLoadTime = 0;
    }

    @After
    public void releaseBuild() {
        app.util.Logger.isDevBuild = false;
    }

    /** The signed-in member (created on first use) with this many hearts. */
    protected State.User member(int hearts) {
        if (user == null) user = storedEmailUser("minji@app.example", "pass1234");
        user.hearts = hearts;
        return user;
    }

    /** MainActivity for the member with this many hearts, on the store tab. */
    protected Activity store(int hearts) throws Exception {
        member(hearts);
        Activity main = launch();
        // Buy buttons ignore taps within a second of the device's start.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        return click(main, 2131298539);
    }

    /** Lets animated page changes finish: the pagers scroll as the screen is drawn. */
    protected static void frames(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
            root.draw(canvas);
            Screens.settle();
        }
    }

    /** Scrolls the list from the top until a row shows the text, and returns that row. */
    protected static View row(ListView list, String text) throws Exception {
        list.setSelection(0);
        Screens.settle();
        for (int step = 0; step < 60; step++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View child = list.getChildAt(c);
                if (Screens.visibleTexts(child).contains(text)) return child;
            }
            if (!list.canScrollList(1)) break;
            list.scrollListBy(list.getHeight() / 2);
            Screens.settle();
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Every text in the list's rows, scrolling through them. */
    protected static java.util.Set<String> rows(ListView list) throws Exception {
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        list.setSelection(0);
        Screens.settle();
        for (int step = 0; step < 60; step++) {
            for (int c = 0; c < list.getChildCount(); c++) out.addAll(Screens.visibleTexts(list.getChildAt(c)));
            if (!list.canScrollList(1)) break;
            list.scrollListBy(list.getHeight() / 2);
            Screens.settle();
        }
        return out;
    }

    /** The newest dialog still on screen, the progress spinner aside. */
    protected static Dialog dialog() {
        if (topDialog() != null) return topDialog();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d;
    }

    /** The texts shown in the latest dialog. */
    protected static java.util.List<String> dialogTexts() {
        java.util.List<String> out = new java.util.ArrayList<>();
        texts(dialog().getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View v, java.util.List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The heart page (page 7) on the given tab, opened from the product list's header. */
    protected Activity heartPage(int hearts, int tab) throws Exception {
        Activity main = store(hearts);
        row(onScreen(main, com.peldavio.someday.R.id.list_review), "하트 충전하기")
                .findViewById(com.peldavio.someday.R.id.text_see_other).performClick();
        Screens.settle();
        ((com.google.android.material.tabs.TabLayout) onScreen(main, com.peldavio.someday.R.id.scrTabs)).getTabAt(tab).select();
        frames(main);
        return main;
    }

    /** Clicks the button (or any view) with this text in the latest dialog. */
    protected static void press(String text) throws Exception {
        View v = withText(dialog().getWindow().getDecorView(), text, View::isShown);
        assertNotNull("button " + text + " in " + dialogTexts(), v);
        v.performClick();
        Screens.settle();
    }

    /** The view with this id that is on screen (pagers keep copies of their pages off screen). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T onScreen(Activity activity, int id) {
        java.util.List<View> all = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, all);
        for (View v : all) if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return (T) v;
        throw new AssertionError("no view " + id + " on screen");
    }

    private static void collect(View v, int id, java.util.List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }
}
