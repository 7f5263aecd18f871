/*
 * Makes a request fail by pointing the server property at a port nothing listens on, then checks
 * the dialog the app shows and what its buttons lead to. tabWhileServerIsDown changes the property
 * only for one click and its settle, then restores it, so only that click's call fails. press
 * finds a dialog button by its visible text and clicks it.
 */
package com.peldavio.someday.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;

/** A call that cannot reach the server offers help: an inquiry with the activity log, or a restart. */
public class ConnectionTest extends RuntimeTest {

    /** The signed-in app opens the my-info tab while the server cannot be reached. */
    private Dialog tabWhileServerIsDown(Activity main) throws Exception {
        String live = System.getProperty("someday.server");
        // A ServerSocket on port 0 gets a free port from the system, and closing it at once leaves
        // that port with no listener, so connections to it are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("someday.server", "http://127.0.0.1:" + free.getLocalPort() + "/");
        }
        main.findViewById(2131298541).performClick();
        Screens.settle();
        // Restoring the property lets later calls, such as the log upload, reach the test server
        // again.
        System.setProperty("someday.server", live);
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(Dialog dialog) {
        return Screens.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static void press(Dialog dialog, String text) throws Exception {
        // Clicks the first touchable view whose visible texts include the label; the
        // AssertionError lists the dialog's texts to show what was there instead.
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (Screens.visibleTexts(v).contains(text)) {
                v.performClick();
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + texts(dialog));
    }

    @Test
    public void inquiryUploadsTheActivityLog() throws Exception {
        Activity main = signedIn();
        Dialog dialog = tabWhileServerIsDown(main);
        assertTrue(texts(dialog).toString(), texts(dialog).containsAll(List.of("잠시 후 다시 시도해 주세요.", "확인", "취소", "설정")));
        press(dialog, "취소");
        String upload = "Log/saveLogToCloud_v2 {user_no=1} user_activity.txt=1";
        // Cancel leads to the activity log upload, and until polls because the upload runs off the
        // main thread.
        until(() -> state.logs.contains(upload));
        assertTrue(state.logs.toString(), state.logs.contains(upload));
    }

    @Test
    public void withoutNetworkItAsksToCheckTheConnectionAndCanRestart() throws Exception {
        Activity main = signedIn();
        // With no active network, the dialog has only its message and two buttons, as the exact
        // list below expects.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog dialog = tabWhileServerIsDown(main);
        assertEquals(List.of("인터넷 연결을 확인해 주세요.", "취소", "설정"), texts(dialog));
        press(dialog, "설정");
        // The settings button restarts the app at IntroActivity.
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
