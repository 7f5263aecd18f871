/*
 * Tests the account pages under the more tab through MoreTest's helpers. Each test gives a stored
 * email user a joinState or profile values on the server, then launches the app or opens the
 * account menu. It types, clicks and confirms dialogs with ok, then checks the page shown, toasts,
 * dialog text and the server's user fields.
 */
package com.peldavio.someday.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.profile.AskProposalFragment;
import app.profile.HoldingRequestFragment;
import app.profile.PasswordChangeFragment;
import app.profile.SuspensionFragment;
import fragment.AskProposalDetailFragment;
import server.State;

/** The password change, pausing matching from the account menu, and the dormant page's resume. */
public class AccountTest extends MoreTest {

    /**
     * Presses the positive button of the latest alert dialog and runs queued work, so the next
     * assertion sees the dialog's effect.
     */
    static void ok() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    Activity passwordPage() throws Exception {
        // With joinState 4 on the server, launching must land on the password change page.
        storedEmailUser("minji@app.example", "pass1234").joinState = 4;
        Activity main = launch();
        assertTrue(page(main) instanceof PasswordChangeFragment);
        return main;
    }

    void change(Activity main, String current, String next, String confirm) throws Exception {
        type(main, R.id.currentPasswordInput, current);
        type(main, R.id.newPasswordInput, next);
        type(main, R.id.confirmPasswordInput, confirm);
        click(main, R.id.changePasswordButton);
    }

    @Test
    public void requiredPasswordChangeIsStoredAndTheAccountMenuOpens() throws Exception {
        Activity main = passwordPage();
        change(main, "pass1234", "newpass12", "newpass12");
        State.User user = state.userBy("email", "minji@app.example");
        assertEquals(State.hash("newpass12"), user.pw);
        // The server keeps only the hash of the new password and moves the account to joinState 2.
        assertEquals(2, user.joinState);
        // The message is the first '|'-separated part of the dialog's texts.
        assertEquals(main.getString(R.string.msg_change_password), dialogText().split("\\|")[0]);
        ok();
        // Once the dialog is confirmed, the preferences hold the new hash and the account menu
        // page is shown.
        assertEquals(State.hash("newpass12"), prefs().getString("password", ""));
        assertTrue(page(main) instanceof AskProposalDetailFragment);
    }

    @Test
    public void passwordRulesRefuseBeforeAnyRequest() throws Exception {
        Activity main = passwordPage();
        // Each case changes one input from a passing change: a wrong current password, letters
        // only, the 13-character abc123456789x over the maximum length, and a mismatched
        // confirmation. Each gets its own toast.
        change(main, "wrong999", "newpass12", "newpass12");
        assertEquals(main.getString(R.string.msg_wrong_password), ShadowToast.getTextOfLatestToast());
        change(main, "pass1234", "onlyletters", "onlyletters");
        assertEquals(main.getString(R.string.msg_change_password_combination), ShadowToast.getTextOfLatestToast());
        change(main, "pass1234", "abc123456789x", "abc123456789x");
        assertEquals(main.getString(R.string.msg_change_password_max_length), ShadowToast.getTextOfLatestToast());
        change(main, "pass1234", "newpass12", "newpass13");
        assertEquals(main.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        // After all four, the server still holds the old hash, so none of them changed the
        // password.
        assertEquals(State.hash("pass1234"), state.userBy("email", "minji@app.example").pw);
    }

    Activity holdingPage() throws Exception {
        // Opens the account menu from the more tab and picks the row leading to the matching pause
        // page.
        Activity main = moreTab();
        click(main, R.id.menu_licence);
        tap(main, "매칭 쉬기");
        assertTrue(page(main) instanceof HoldingRequestFragment);
        return main;
    }

    @Test
    public void matchingPausesForTheChosenDays() throws Exception {
        Activity main = holdingPage();
        // The page offers 7 days at first; the chooser switches it to 14.
        assertEquals("7일 쉬기", text(main, R.id.count_view));
        click(main, R.id.btn_change_holding_count);
        tap(main, "14일 쉬기");
        type(main, R.id.password_edit, "pass1234");
        click(main, R.id.btn_request);
        State.User user = state.userBy("email", "minji@app.example");
        // The request moves the account to joinState 1 and stores the chosen days in its profile
        // as the string 14.
        assertEquals(1, user.joinState);
        assertEquals("14", user.profile.getString("holding_duration"));
        assertTrue(dialogText().startsWith("14일 동안 매칭을 쉬어요."));
    }

    @Test
    public void pauseNeedsTheLoginPassword() throws Exception {
        Activity main = holdingPage();
        type(main, R.id.password_edit, "pass9999");
        click(main, R.id.btn_request);
        // A password other than the login one is refused by toast, and the account stays at
        // joinState 2.
        assertEquals(main.getString(R.string.msg_neq_login_password), ShadowToast.getTextOfLatestToast());
        assertEquals(2, state.userBy("email", "minji@app.example").joinState);
    }

    @Test
    public void pausedUserResumesFromTheDormantPage() throws Exception {
        State.User user = storedEmailUser("minji@app.example", "pass1234");
        user.joinState = 1;
        // joinState 1 with a holding date and duration makes launch show the dormant page, whose
        // text gives the start date and the days.
        user.profile.put("holding_date", "2024-05-01").put("holding_duration", "30");
        Activity main = launch();
        assertTrue(page(main) instanceof SuspensionFragment);
        assertTrue(texts(main).contains("매칭을 쉬는 중이에요"));
        assertTrue(texts(main).contains("2024-05-01부터 30일"));
        click(main, R.id.user_more_action);
        // The first ok confirms the resume, and the server sets joinState 2. The second ok updates
        // the app's own joinState and leads to the page with screenIndex 2.
        ok();
        assertEquals(2, user.joinState);
        ok();
        assertEquals(2, app.util.AppConstants.joinState);
        assertEquals("home", 2, ((app.profile.BaseFragment) page(main)).screenIndex);
    }

    @Test
    public void suspendedUserIsSentToTheInquiry() throws Exception {
        State.User user = storedEmailUser("minji@app.example", "pass1234");
        user.joinState = 1;
        // A suspend_type in the profile turns the dormant page into the suspended message. Its
        // action opens the inquiry page instead, and the account stays at joinState 1.
        user.profile.put("suspend_type", 1);
        Activity main = launch();
        assertTrue(texts(main).contains("이용이 정지된 계정이에요"));
        click(main, R.id.user_more_action);
        assertTrue(page(main) instanceof AskProposalFragment);
        assertEquals(1, user.joinState);
    }
}
