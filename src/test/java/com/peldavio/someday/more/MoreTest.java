package com.peldavio.someday.more;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
        View v = find(activity.getWindow().getDecorView(), text);
        Dialog d = ShadowDialog.getLatestDialog();
        if (v == null && d != null) v = find(d.getWindow().getDecorView(), text);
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

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
