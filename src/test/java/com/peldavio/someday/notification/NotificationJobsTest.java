/*
 * Runs the notification centre's tasks from the app's start. Notifications are seeded in the
 * server state with notify, and the tests check the page's visible texts, the read flags and which
 * fragment is on top. centre() opens the centre on its unread list; clicking tab1 or tab3 switches
 * to the all list or to report answers, and show lets the switched tab render before it is read.
 * Tapping a row must mark that notification read and open a page chosen by the notification. The
 * settings toggles are checked against me.alertsOff on the server.
 */
package com.peldavio.someday.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.peldavio.someday.R;

import org.junit.Test;

import app.notification.NotificationTabsFragment;
import app.profile.AskProposalFragment;
import app.profile.NoticeFragment;
import app.profile.NotificationSettingsFragment;
import app.profile.ProfileFragment;
import server.State;

/** The notification jobs, each from the app's start. */
public class NotificationJobsTest extends NotificationTest {

    @Test
    public void centreOpensOnTheUnreadTabAndReportsBlockedNotificationsOnAFreshInstall() throws Exception {
        // System notifications are blocked before the app starts, so the app must report them off
        // and me.notificationOn ends false.
        shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        State.User me = me();
        // Marked read, this notice is hidden by the unread tab but still listed by the all tab.
        notify(me, "noti", 2, null, "지난 공지", "1").read = true;
        notify(me, "noti", 2, null, "새 공지가 있어요", "1");
        Activity main = centre();
        assertTrue(page(main) instanceof NotificationTabsFragment);
        // Passing the texts as the message shows what the page held if the check fails; the unread
        // title counts only the one unread notice.
        assertTrue(pageTexts(main).toString(), pageTexts(main).contains("새 알림 1"));
        assertTrue(pageTexts(main).contains("새 공지가 있어요"));
        assertFalse(pageTexts(main).contains("지난 공지"));
        assertFalse("the phone's blocked notifications reported", me.notificationOn);
        click(main, R.id.tab1);
        show(main);
        assertTrue(pageTexts(main).contains("지난 공지"));
        // While notifications are off, the more tab shows its badge row asking to turn them on.
        click(main, TAB_MORE);
        assertTrue("the more tab asks to turn notifications on", shown(main, R.id.badgeRow));
    }

    @Test
    public void allListReadsTheTappedRowAndOpensItsLink() throws Exception {
        State.User me = me();
        State.Notification n = notify(me, "noti", 2, null, "문의하신 내용에 답했어요", "2");
        Activity main = centre();
        click(main, R.id.tab1);
        show(main);
        assertTrue(pageTexts(main).contains("알림에 궁금한 점이 있나요?"));
        tap(main, "문의하신 내용에 답했어요");
        assertTrue(n.read);
        assertTrue(page(main) instanceof AskProposalFragment);
    }

    @Test
    public void unreadListReadsTheRowAndOpensTheSendersProfile() throws Exception {
        State.User me = me();
        State.User suji = state.addUser("suji@app.example", "pw", "수지", 1);
        State.Notification n = notify(me, "noti", 3, suji, "수지님이 관심을 보냈어요", "3");
        Activity main = centre();
        assertTrue(pageTexts(main).toString(), pageTexts(main).contains("지난 알림은 전체 탭에서 볼 수 있어요."));
        tap(main, "수지님이 관심을 보냈어요");
        assertTrue(n.read);
        assertTrue(page(main) instanceof ProfileFragment);
        // The profile opens for the sender, passed as the user_no argument.
        assertEquals(suji.no, page(main).getArguments().getInt("user_no"));
    }

    @Test
    public void unreadListOpensTheNotificationWhoseLinkIsTapped() throws Exception {
        State.User me = me();
        State.Notification notice = notify(me, "noti", 2, null, "https://www.google.com/notice", "1");
        State.Notification answer = notify(me, "noti", 2, null, "https://www.google.com/answer", "2");
        Activity main = centre();
        // Finds the visible text view that shows the second link.
        TextView link = (TextView) withText(page(main).getView(), "https://www.google.com/answer", View::isShown);
        long now = SystemClock.uptimeMillis();
        // Down and up land just inside the text's padding, on its first character, 50 ms apart, so
        // the link takes them as a tap. Only that link's notification is read.
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, link.getTotalPaddingLeft() + 1, link.getTotalPaddingTop() + 1, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, link.getTotalPaddingLeft() + 1, link.getTotalPaddingTop() + 1, 0));
        show(main);
        assertTrue(answer.read);
        assertFalse(notice.read);
        assertTrue(page(main) instanceof AskProposalFragment);
    }

    @Test
    public void unreadListShowsASendersNicknameWithADollarSign() throws Exception {
        State.User me = me();
        // The fourth argument is empty, so the app builds the line itself; a '$' in the nickname
        // must appear there unchanged.
        State.User jay = state.addUser("jay@app.example", "pw", "Jay$", 1);
        jay.photos.add("photo/jay.png");
        notify(me, "noti", 0, jay, "", "3");
        Activity main = centre();
        assertTrue(pageTexts(main).toString(), pageTexts(main).contains("Jay$님이 좋아요를 보냈어요."));
    }

    @Test
    public void reportAnswersAreListedAndOpened() throws Exception {
        State.User me = me();
        me.reports.add("9:1:욕설:0:2024.05.01");
        State.Notification n = notify(me, "report_answer", 8, null, "신고하신 회원을 제재했어요", "1");
        Activity main = centre();
        // Report answers are listed on tab3.
        click(main, R.id.tab3);
        show(main);
        assertTrue(pageTexts(main).toString(), pageTexts(main).contains("신고 내역 답변"));
        tap(main, "신고하신 회원을 제재했어요");
        assertTrue(n.read);
        assertTrue(page(main) instanceof NoticeFragment);
    }

    @Test
    public void settingsToggleIsStoredOnTheServer() throws Exception {
        State.User me = me();
        // a_201 starts in the off-list, so toggle 201 shows unselected and 102 selected. Clicking
        // both flips them: a_102 joins the off-list and a_201 leaves it.
        me.alertsOff.add("a_201");
        Activity main = click(launch(), TAB_MORE);
        click(main, R.id.badgeRow);
        assertTrue(page(main) instanceof NotificationSettingsFragment);
        assertTrue(main.findViewById(R.id.button_toggle_102).isSelected());
        assertFalse(main.findViewById(R.id.button_toggle_201).isSelected());
        click(main, R.id.button_toggle_102);
        click(main, R.id.button_toggle_201);
        assertTrue(me.alertsOff.contains("a_102"));
        assertFalse(me.alertsOff.contains("a_201"));
    }
}
