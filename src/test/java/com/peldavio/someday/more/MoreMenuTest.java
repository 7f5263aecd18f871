/*
 * Tests the more tab's labels and badges and the PIN lock against fake server state. Each test
 * seeds state.more or the stored user's profile, opens the tab through the shared helpers, then
 * reads labels, badge visibility and the profile. The PIN tests enter two rounds of four keypad
 * taps: matching rounds write lock_on and lock_password and return to the more page, while
 * differing rounds raise the wrong-PIN toast and stay. A profile with the lock on makes launch
 * open LockActivity, which finishes with RESULT_OK only once the stored PIN is typed.
 */
package com.peldavio.someday.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.LockActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.profile.MoreViewFragment;
import app.profile.PinLockFragment;
import server.State;

/** The more tab (version label, badges) and the PIN lock set there and asked at the next start. */
public class MoreMenuTest extends MoreTest {

    @Test
    public void moreTabShowsNewVersionAndUnreadNoticeBadge() throws Exception {
        // A newer server version and a notice the user has not read drive the version label and
        // the notice badge.
        state.more.latestVersion = "4.5.0";
        state.more.addNotice("점검 안내", "내일 새벽 점검이 있어요.", "2024-05-01 10:00:00");
        Activity main = moreTab();
        assertTrue(page(main) instanceof MoreViewFragment);
        assertEquals("새 버전이 있어요", text(main, R.id.ver_info));
        assertTrue("unread notice badge", shown(main, R.id.iconBadge));
        assertFalse("notifications are on: no nudge", shown(main, R.id.badgeRow));
    }

    @Test
    public void twoDigitMinorVersionIsNewer() throws Exception {
        // 4.10.0 must rank as newer, so versions are compared part by part as numbers; as plain
        // text, 4.10 would sort before larger single-digit minors.
        state.more.latestVersion = "4.10.0";
        Activity main = moreTab();
        assertEquals("새 버전이 있어요", text(main, R.id.ver_info));
    }

    @Test
    public void upToDateAppAndNotificationsOff() throws Exception {
        // Another stored user has notifications on, but only the stored user's setting of off
        // should make the nudge row show.
        state.addUser("x@app.example", "pw123456", "x", 1).notificationOn = true;
        storedEmailUser("minji@app.example", "pass1234").notificationOn = false;
        Activity main = click(launch(), TAB_MORE);
        // With no latestVersion seeded, the label reads as up to date.
        assertEquals("최신 버전입니다", text(main, R.id.ver_info));
        assertFalse(shown(main, R.id.iconBadge));
        assertTrue(shown(main, R.id.badgeRow));
    }

    @Test
    public void pinLockIsSetTwiceTypedAndTurnedOff() throws Exception {
        Activity main = moreTab();
        click(main, R.id.btn_lock);
        assertTrue(page(main) instanceof PinLockFragment);
        // Eight taps enter 2580 and then repeat it as the confirming round.
        for (int id : new int[]{R.id.keypad_button_2, R.id.keypad_button_5, R.id.keypad_button_8, R.id.keypad_button_0,
                R.id.keypad_button_2, R.id.keypad_button_5, R.id.keypad_button_8, R.id.keypad_button_0}) click(main, id);
        // The first user in state is taken as the signed-in one.
        State.User user = state.users.values().iterator().next();
        assertTrue(page(main) instanceof MoreViewFragment);
        assertTrue(user.profile.getBoolean("lock_on"));
        assertEquals("2580", user.profile.getString("lock_password"));
        // The lock button's selected state mirrors lock_on.
        assertTrue(main.findViewById(R.id.btn_lock).isSelected());

        // A second tap on the selected button turns the lock off without asking for the PIN.
        click(main, R.id.btn_lock);
        assertFalse(user.profile.getBoolean("lock_on"));
        assertFalse(main.findViewById(R.id.btn_lock).isSelected());
    }

    @Test
    public void differentSecondPinIsRefused() throws Exception {
        Activity main = moreTab();
        click(main, R.id.btn_lock);
        // 1234 is followed by 4321, so the confirming round differs.
        for (int id : new int[]{R.id.keypad_button_1, R.id.keypad_button_2, R.id.keypad_button_3, R.id.keypad_button_4,
                R.id.keypad_button_4, R.id.keypad_button_3, R.id.keypad_button_2, R.id.keypad_button_1}) click(main, id);
        assertEquals(main.getString(R.string.msg_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(page(main) instanceof PinLockFragment);
        // A refused PIN leaves lock_on false in the profile.
        assertFalse(state.users.values().iterator().next().profile.getBoolean("lock_on"));
    }

    @Test
    public void lockedAppAsksThePinAtStart() throws Exception {
        // The chained puts turn the lock on with PIN 2580 before launch, so the first activity is
        // the lock screen.
        storedEmailUser("minji@app.example", "pass1234").profile.put("lock_on", true).put("lock_password", "2580");
        Activity lock = launch();
        assertEquals(LockActivity.class, lock.getClass());
        // A wrong PIN shows the toast and leaves the lock screen open.
        type(lock, R.id.scrInput, "1111");
        assertEquals(lock.getString(R.string.msg_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        type(lock, R.id.scrInput, "2580");
        assertTrue(lock.isFinishing());
        // RESULT_OK tells the starting activity that the PIN was accepted.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(lock).getResultCode());
    }
}
