package com.peldavio.someday.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peldavio.someday.AppTest;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.SchemeActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import server.State;

/** The partner, survey and notification jobs' set-up: a signed-in member (a woman) and a partner (a man). */
public abstract class PartnerTest extends AppTest {
    protected State.User me;
    protected State.User partner;

    @Before
    public void members() throws Exception {
        me = storedEmailUser("minji@app.example", "pass1234");
        me.birthday = "19950412";
        partner = state.addUser("junho@app.example", "pw123456", "준호", 1);
        partner.birthday = "19920304";
        partner.profile.put("height", "178").put("weight", "70").put("school_name", "한국대").put("company_name", "예시전자");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        state.addPhoto(partner, png.toByteArray());
    }

    /** The partner's profile opened by a link (someday://open/profile?link=7&uf_no=...). */
    protected Activity openProfile(State.User who) throws Exception {
        Activity main = Screens.follow(new Intent(Intent.ACTION_VIEW,
                Uri.parse("someday://open/profile?link=7&uf_no=" + who.no + "&uf_nm=" + who.nickname), context(), SchemeActivity.class));
        later();
        return main;
    }

    /** Lets a second pass (the app's delayed work) run, then settles. */
    protected static void later() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.settle();
    }

    protected static Fragment page(Activity main, int id) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    /** Clicks a view of that fragment (pages below it may hold views with the same id). */
    protected static void tap(Fragment page, int id) throws Exception {
        Activity activity = page.getActivity();
        page.getView().findViewById(id).performClick();
        later();
        drawn(activity);
    }

    /** Draws the window once, as the screen would, so that pagers finish scrolling to their page. */
    protected static void drawn(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        later();
    }

    protected static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    protected static List<String> texts(Fragment page) {
        return Screens.visibleTexts(page.getView());
    }

    /** The child page of this class that the fragment's pager shows. */
    protected static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + parent.getChildFragmentManager().getFragments());
    }

    /** Clicks the view showing this text, or its nearest clickable parent. */
    protected static void touch(View root, String text) throws Exception {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no " + text + " in " + Screens.visibleTexts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        later();
    }

    /** Clicks the view with this id in the row (or box) that shows this text. */
    protected static void touch(View root, String text, int id) throws Exception {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no " + text + " in " + Screens.visibleTexts(root));
        while (view.findViewById(id) == null) view = (View) view.getParent();
        view.findViewById(id).performClick();
        later();
    }

    /** Touches the rating bar (five stars across its width) at that many stars. */
    protected static void stars(View bar, float stars) {
        float x = bar.getWidth() * (stars - 0.1f) / 5;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
    }

    /** Chooses this entry of the newest list dialog. */
    protected static void choose(String text) throws Exception {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                later();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Clicks the row of the list that shows this text. */
    protected static void pick(View listView, String text) throws Exception {
        ListView list = (ListView) listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (withText(row, text) != null) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
                later();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + Screens.visibleTexts(list));
    }

    /** Clicks the view showing this text (or its nearest clickable parent) in the newest dialog. */
    protected static void press(String text) throws Exception {
        touch(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Today's partner's profile, opened from the notice of today's match. */
    protected Activity openTodaysPartner() throws Exception {
        me.matches.put(partner.no, false);
        state.notify(me, "noti", 9, partner.no, "준호님과 오늘의 썸이 이어졌어요.", "3").matNo = 1;
        Activity main = launch();
        click(main, R.id.main_tab_4);
        click(main, R.id.header_btn_menu);
        drawn(main);
        tap(page(main, 41), R.id.tab1);
        touch(page(main, 41).getView(), "준호님과 오늘의 썸이 이어졌어요.");
        return main;
    }

    /** The texts of the newest dialog still showing ("" for none). */
    protected static String dialogText() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            List<String> texts = Screens.visibleTexts(shown.get(i).getWindow().getDecorView());
            if (shown.get(i).isShowing() && !texts.isEmpty()) return String.join("|", texts);
        }
        return "";
    }
}
