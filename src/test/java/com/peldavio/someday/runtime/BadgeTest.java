package com.peldavio.someday.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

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
        assertEquals("2", badge(launchPromptly(), 2131298869));
    }

    @Test
    public void unopenedMatchesAreCounted() throws Exception {
        State.User user = storedEmailUser("minji@app.example", "pass1234");
        user.matches.put(7, false);
        user.matches.put(8, false);
        user.matches.put(9, true);
        Activity main = launch();
        assertEquals("2", badge(main, 2131298840));
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
        assertEquals(2, last.getIntExtra("badge_count", -1));
    }
}
