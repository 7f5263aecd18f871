/*
 * Delivers FCM data messages through RuntimeTest.push and checks three things: the notification
 * the app posts, what a tap on it opens, and the push token the server gets. shownNotification
 * returns the last notification posted to the shadow NotificationManager, or null when there is
 * none, so tests can assert that a push was either shown or dropped. The token tests call
 * onNewToken on a fresh service and settle before reading the state.
 */
package com.peldavio.someday.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.PushMessageActivity;
import com.peldavio.someday.fcm.MyFcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.notification.NotificationTabsFragment;
import server.State;

/** Pushes: shown as a notification, a tap opens the linked page, and the push token reaches the server. */
public class PushTest extends RuntimeTest {

    static Notification shownNotification() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(nm).getAllNotifications();
        // The last notification is taken, so the newest push is the one checked.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void pushIsShownAsNotification() throws Exception {
        // push takes keys and values in turn.
        push("title", "새 알림", "content", "수지님이 좋아요를 보냈어요", "link", "9", "sender_no", "5");
        Notification n = shownNotification();
        assertEquals("새 알림", shadowOf(n).getContentTitle().toString());
        assertEquals("수지님이 좋아요를 보냈어요", shadowOf(n).getContentText().toString());
        assertEquals("someday_channel_id_01", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushMessageActivity.class.getName(), tap.getComponent().getClassName());
        // The tap goes to PushMessageActivity, which carries the whole push under the "push"
        // bundle, so the link is read from there.
        assertEquals("9", tap.getBundleExtra("push").getString("link"));
    }

    @Test
    public void tapOpensTheLinkedPage() throws Exception {
        signedIn();
        State.User user = state.users.values().iterator().next();
        // log_type and sender_no come back in the touch log as action and push_no.
        push("title", "새 알림", "content", "새 소식이 있어요", "link", "9", "log_type", "noti", "sender_no", "5");
        // Following the tap intent from PushMessageActivity leads through the start sequence to
        // MainActivity.
        Activity shown = Screens.follow(shadowOf(shownNotification().contentIntent).getSavedIntent());
        assertEquals(MainActivity.class, shown.getClass());
        assertTrue(page(shown) instanceof NotificationTabsFragment);
        assertTrue(state.logs.toString(), state.logs.contains("Log/pushTouchAction {action=noti, push_no=5, user_no=" + user.no + "}"));
        assertEquals("-1", prefs().getString("link", ""));
    }

    @Test
    public void newTokenBeforeSignInIsRegistered() throws Exception {
        launch();
        // With no one signed in, the token goes into the state's general token list and into the
        // stored preferences.
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-a");
        Screens.settle();
        assertTrue(state.pushTokens.contains("token-a"));
        assertEquals("token-a", prefs().getString("push_token", ""));
    }

    @Test
    public void newTokenAfterSignInGoesToTheUser() throws Exception {
        signedIn();
        // After sign-in, the token is stored on the user instead.
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-b");
        Screens.settle();
        assertEquals("token-b", state.users.values().iterator().next().pushToken);
    }

    @Test
    public void unopenedMatchPushSetsTheLauncherBadge() throws Exception {
        // A push with this title carries its count as content. It becomes a launcher badge
        // broadcast of 3 naming IntroActivity, and no notification is posted.
        push("title", "unopenedmatch", "content", "3");
        java.util.List<Intent> sent = shadowOf((android.app.Application) context()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(IntroActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertNull(shownNotification());
    }

    @Test
    public void pushWithoutContentIsDropped() throws Exception {
        // A push with no content posts nothing.
        push("title", "새 알림", "link", "9");
        assertNull(shownNotification());
    }

    @Test
    public void reviewPushTellsTheServerWhichAccountTheDeviceHolds() throws Exception {
        State.User user = state.addUser("minji@app.example", "pass1234", "민지", 2);
        user.phone = "01012345678";
        // The user exists only on the server; the phone number and token stored on the device are
        // what link the two.
        prefs().edit().putString("phone_number", "01012345678").putString("push_token", "token-c").commit();
        push("title", "후기", "content", "커플 후기를 남겨 주세요", "link", "12");
        // until waits for the background call that sets the user's token.
        until(() -> !user.pushToken.isEmpty());
        assertEquals("token-c", user.pushToken);
        assertNull(shownNotification());
    }
}
