package com.peldavio.someday.notification;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peldavio.someday.AppTest;
import com.peldavio.someday.Screens;

import java.time.Duration;
import java.util.List;

import server.State;

/** The notification tests: a signed-in user, the notification centre reached by the header's bell, its pages' texts. */
abstract class NotificationTest extends AppTest {
    static final int TAB_MY_INFO = 2131298541, TAB_MORE = 2131298542, HEADER_MENU = 2131297729;

    State.User me() {
        return storedEmailUser("minji@app.example", "pass1234");
    }

    /** A notification to the user from the sender (0: the service) that opens the link. */
    State.Notification notify(State.User to, String kind, int type, State.User from, String content, String link) {
        State.Notification n = state.notify(to, kind, type, from == null ? 0 : from.no, content, link);
        if (from != null) {
            n.matNo = 1;
        }
        return n;
    }

    /** Starts the app signed in, opens the my-info tab and taps the header's notification button. */
    Activity centre() throws Exception {
        Activity main = launch();
        click(main, TAB_MY_INFO);
        click(main, HEADER_MENU);
        show(main);
        return main;
    }

    /** Lets a second pass (the app's delayed posts, the pager's scroll) and draws the window, as a device does. */
    static void show(Activity main) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Screens.settle();
    }

    static Fragment page(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(2131297577);
    }

    static List<String> pageTexts(Activity main) {
        return Screens.visibleTexts(page(main).getView());
    }

    /** Taps the shown row or button with this text on the page (its nearest clickable parent) and lets the app run. */
    static void tap(Activity main, String text) throws Exception {
        View v = withText(page(main).getView(), text, shown -> shown.isShown() && shown.getGlobalVisibleRect(new android.graphics.Rect()));
        assertNotNull("no view with text " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        show(main);
    }
}
