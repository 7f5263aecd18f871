/*
 * Checks the notification centre's edge cases by driving the app under Robolectric. Each test
 * seeds the shared server state (a signed-in user, notifications, reports, switched-off alert
 * types) and opens the centre or the settings row. It then acts on the screen and asserts both the
 * visible texts and the state left behind. Two private helpers read the screen: one gets the
 * newest dialog's texts, the other checks whether a view with a given id is really visible on the
 * current page.
 */
package com.peldavio.someday.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.notification.NotificationTabsFragment;
import server.State;

/** The rules the notification jobs rest on: empty lists, unread counts, unavailable senders, settings with the system switch off. */
public class NotificationRulesTest extends NotificationTest {

    /**
     * Returns "" when no dialog has been shown or the newest one is closed, so a text assertion
     * fails on content rather than on a null dialog; otherwise it joins the visible texts with
     * "|".
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.join("|", Screens.visibleTexts(d.getWindow().getDecorView()));
    }

    /**
     * Depth-first search that only descends through views that are shown and have a non-empty
     * visible rectangle, so an id under a hidden or zero-sized parent counts as not shown even if
     * that view itself is visible.
     */
    private static boolean shownOnPage(View v, int id) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return false;
        if (v.getId() == id) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shownOnPage(((android.view.ViewGroup) v).getChildAt(i), id)) return true;
            }
        }
        return false;
    }

    @Test
    public void noNotificationsShowTheEmptyImage() throws Exception {
        me();
        Activity main = centre();
        // With no notifications seeded, the page must show an unread count of 0 and the
        // empty-state image must really be on screen, not just inflated.
        assertTrue(pageTexts(main).contains("새 알림 0"));
        assertTrue(shownOnPage(page(main).getView(), R.id.img_empty));
    }

    @Test
    public void aReadRowLeavesTheUnreadListAndCount() throws Exception {
        State.User me = me();
        // Two unread notifications with no sender (null becomes sender 0 in notify) give a count
        // of 2. Reading one must mark it read, drop it from the list and bring the count to 1,
        // while the other row stays.
        State.Notification first = notify(me, "noti", 2, null, "첫 공지", "0");
        notify(me, "noti", 2, null, "둘째 공지", "0");
        Activity main = centre();
        assertTrue(pageTexts(main).contains("새 알림 2"));
        tap(main, "첫 공지");
        assertTrue(first.read);
        List<String> texts = pageTexts(main);
        assertTrue(texts.toString(), texts.contains("새 알림 1"));
        assertFalse(texts.contains("첫 공지"));
        assertTrue(texts.contains("둘째 공지"));
    }

    @Test
    public void aSenderNoLongerAvailableIsNotOpened() throws Exception {
        State.User me = me();
        State.User suji = state.addUser("suji@app.example", "pw", "수지", 1);
        // The sender is withdrawn before the centre loads. Tapping their notification must show
        // the unavailable-profile dialog, leave the notification unread and keep the notification
        // tabs as the current page.
        suji.withdrawn = true;
        State.Notification n = notify(me, "noti", 3, suji, "수지님이 관심을 보냈어요", "3");
        Activity main = centre();
        tap(main, "수지님이 관심을 보냈어요");
        assertTrue(dialogText(), dialogText().contains("수지 님은 지금 프로필을 볼 수 없어요."));
        assertFalse(n.read);
        assertTrue(page(main) instanceof NotificationTabsFragment);
    }

    @Test
    public void anUnansweredReportShowsItsDateInTheHeader() throws Exception {
        State.User me = me();
        // The report record is colon-separated, and its last field is expected inside the report
        // tab's header text. show runs after the tab click so the pager reaches the tab before the
        // texts are read.
        me.reports.add("9:1:욕설:0:2024.05.01");
        Activity main = centre();
        click(main, R.id.tab3);
        show(main);
        assertTrue(pageTexts(main).toString(), pageTexts(main).contains("2024.05.01에 받은 신고를 확인하고 있어요."));
    }

    @Test
    public void switchingATypeOnWhileThePhoneBlocksNotificationsAsksFirstAndStoresNothing() throws Exception {
        // Robolectric's notification manager reports notifications as disabled before launch, and
        // type 101 starts switched off in the user's state.
        shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        State.User me = me();
        me.alertsOff.add("a_101");
        Activity main = click(launch(), TAB_MORE);
        click(main, R.id.badgeRow);
        // Switching the type on must only ask to open the phone's settings: the toggle stays
        // unselected and the stored off entry is kept.
        click(main, R.id.button_toggle_101);
        assertTrue(dialogText().startsWith("휴대폰 알림이 꺼져 있어요. 알림 설정을 열까요?"));
        assertFalse(main.findViewById(R.id.button_toggle_101).isSelected());
        assertTrue(me.alertsOff.contains("a_101"));
    }
}
