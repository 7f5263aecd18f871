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

    /** MainActivity for a member with this many hearts, on the store tab. */
    protected Activity store(int hearts) throws Exception {
        Activity main = signedIn();
        user = state.userBy("email", "minji@app.example");
        user.hearts = hearts;
        // Buy buttons ignore taps within a second of the device's start.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        return click(main, 2131298539);
    }

    /** Scrolls the list until a row shows the text, and returns that row. */
    protected static View row(ListView list, String text) throws Exception {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            Screens.settle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View child = list.getChildAt(c);
                if (Screens.visibleTexts(child).contains(text)) return child;
            }
        }
        throw new AssertionError("no row " + text + " in " + list);
    }

    /** Every text in the list's rows, scrolling through them. */
    protected static java.util.Set<String> rows(ListView list) throws Exception {
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            Screens.settle();
            for (int c = 0; c < list.getChildCount(); c++) out.addAll(Screens.visibleTexts(list.getChildAt(c)));
        }
        return out;
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d;
    }

    protected static java.util.List<String> dialogTexts() {
        return Screens.visibleTexts(dialog().getWindow().getDecorView());
    }

    /** Clicks the button (or any view) with this text in the latest dialog. */
    protected static void press(String text) throws Exception {
        View v = find(dialog().getWindow().getDecorView(), text);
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

    protected static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
