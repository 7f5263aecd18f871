/*
 * Checks the counts the app shows on its badges, and the launcher badge broadcast, against a user
 * stored in the server state. Each test puts notifications, matches or surveys into the state,
 * starts the app and reads a badge view through badge(). badge() returns an empty string for a
 * view that is not shown, so a hidden badge fails an equality check against a count.
 */
package com.peldavio.someday.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.peldavio.someday.R;

import org.junit.Test;

import java.util.List;

import app.notification.NotificationTabsFragment;
import server.State;

/** The badges: unread notifications, matched users not yet opened, surveys left. */
public class BadgeTest extends RuntimeTest {

    private static String badge(Activity main, int id) {
        TextView v = main.findViewById(id);
        return v.isShown() ? v.getText().toString() : "";
    }

    @Test
    public void unreadNotificationsAreCounted() throws Exception {
        State.User user = storedEmailUser("minji@app.example", "pass1234");
        user.notifications.add(new State.Notification(1, "noti", "수지님이 좋아요를 보냈어요"));
        user.notifications.add(new State.Notification(2, "noti", "새 공지가 있어요"));
        State.Notification read = new State.Notification(3, "noti", "지난 알림");
        read.read = true;
        user.notifications.add(read);
        // Of the three notifications, one is marked read, so the badge counts 2.
        assertEquals("2", badge(launchPromptly(), 2131298869));
    }

    @Test
    public void unopenedMatchesAreCounted() throws Exception {
        State.User user = storedEmailUser("minji@app.example", "pass1234");
        user.matches.put(7, false);
        user.matches.put(8, false);
        // Two matches are stored as false and one as true. The badge and the last broadcast both
        // expect 2, so only the false entries are counted.
        user.matches.put(9, true);
        Activity main = launch();
        assertEquals("2", badge(main, 2131298840));
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
        // The broadcast carries the same count in its badge_count extra; -1 as the default makes a
        // missing extra fail.
        assertEquals(2, last.getIntExtra("badge_count", -1));
    }

    @Test
    public void surveysLeftAreCountedAfterAVote() throws Exception {
        state.addSurvey("주말에 무엇을 하나요?", 0, "영화", "운동");
        state.addSurvey("좋아하는 계절은?", 0, "봄", "가을");
        state.addSurvey("여행지는?", 0, "바다", "산");
        Activity main = click(signedIn(), 2131298540);
        click(main, R.id.vote_btn_layout);
        click(main, R.id.imageViewChecked);
        click(main, R.id.imageViewVote);
        // Three surveys were added and one vote was cast, so 2 are left.
        assertEquals("2", badge(main, 2131296697));
    }

    @Test
    public void newNoticeOpensTheNotificationsOnceAfterLogin() throws Exception {
        storedEmailUser("minji@app.example", "pass1234");
        state.noticeToSee = 5;
        assertTrue(page(launchPromptly()) instanceof NotificationTabsFragment);
        // The second launch with the same notice does not open the notifications again.
        assertFalse(page(launchPromptly()) instanceof NotificationTabsFragment);
    }
}
