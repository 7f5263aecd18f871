package com.peldavio.someday.more;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peldavio.someday.AppTest;
import com.peldavio.someday.Screens;

import org.robolectric.shadows.ShadowDialog;

/** The more tab's tests: a signed-in user on the more tab, the page shown, dialogs by their texts. */
abstract class MoreTest extends AppTest {
    static final int TAB_MORE = 2131298542;

    /** The signed-in user with the more tab open (MainActivity). */
    Activity moreTab() throws Exception {
        Activity main = signedIn();
        return click(main, TAB_MORE);
    }

    /** The page on top of MainActivity's page container. */
    static Fragment page(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(2131297577);
    }

    /** Clicks the shown view (or list row) that has this text (in the activity, or else in the latest dialog). */
    static void tap(Activity activity, String text) throws InterruptedException {
        View v = withText(activity.getWindow().getDecorView(), text, View::isShown);
        Dialog d = ShadowDialog.getLatestDialog();
        if (v == null && d != null) v = withText(d.getWindow().getDecorView(), text, View::isShown);
        assertNotNull("no view with text " + text, v);
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        Screens.settle();
    }

    /** The texts of the latest dialog. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : String.join("|", Screens.visibleTexts(d.getWindow().getDecorView()));
    }
}
