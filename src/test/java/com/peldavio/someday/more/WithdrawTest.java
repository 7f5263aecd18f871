/*
 * Walks account withdrawal from the more tab: account menu, the withdraw entry, SignOutFragment,
 * then the withdraw button. The button shows either a recommendation offer, when another user
 * exists, or the leaving message, and confirming that message and its question stores an answer
 * and opens the reason page. That page needs a picked reason, at least five written characters and
 * the right password before a last confirmation withdraws the user and starts the login screen.
 * The user field is shared by the helpers, so a test can prepare the stored user first and
 * withdrawPage reuses it.
 */
package com.peldavio.someday.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.LoginActivity;
import com.peldavio.someday.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.profile.SignOutDetailFragment;
import app.profile.SignOutFragment;
import server.State;

/** Withdrawing from the account menu: recommendations, the withdraw message, then reason and confirm. */
public class WithdrawTest extends MoreTest {
    /**
     * Set by a test or lazily by withdrawPage; JUnit builds a new instance for each test, so it
     * starts null every time.
     */
    State.User user;

    static void ok() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    Activity withdrawPage() throws Exception {
        if (user == null) user = storedEmailUser("minji@app.example", "pass1234");
        // The leaving message greets the user by this name without its first syllable.
        user.name = "김민지";
        Activity main = click(launch(), TAB_MORE);
        click(main, R.id.menu_licence);
        // tap finds the entry by its text, in the activity or else in the latest dialog.
        tap(main, "회원 탈퇴");
        assertTrue(page(main) instanceof SignOutFragment);
        click(main, R.id.btnWithdraw);
        return main;
    }

    /** The withdraw message's confirm, then "확인" on the question: the reason page. */
    Activity reasonPage() throws Exception {
        Activity main = withdrawPage();
        assertTrue(dialogText().contains("민지님,\n 정말 떠나시나요?"));
        // The custom dialog's confirm view goes first, then ok on the following alert question.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Screens.settle();
        ok();
        assertTrue(page(main) instanceof SignOutDetailFragment);
        return main;
    }

    void submit(Activity main, String reason, String written, String password) throws Exception {
        if (reason != null) {
            click(main, R.id.layout_spinner);
            tap(main, reason);
        }
        type(main, R.id.et_reason, written);
        type(main, R.id.et_password, password);
        click(main, R.id.btn_submit);
    }

    @Test
    public void accountIsWithdrawnAndTheLoginScreenSaysSo() throws Exception {
        Activity main = reasonPage();
        // The answered question is stored as its number paired with Y.
        assertEquals("[1:Y]", state.more.withdrawAnswers.get(user.no).toString());
        // The reason is saved as the picked reason's code, a colon, then the written text.
        submit(main, "기타", "이제 만날 사람이 생겼어요", "pass1234");
        assertEquals(main.getString(R.string.msg_sign_out_last_confirm), dialogText().split("\\|")[0]);
        ok();
        assertTrue(user.withdrawn);
        assertEquals("6:이제 만날 사람이 생겼어요", state.more.withdrawReasons.get(user.no));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Screens.follow(next);
        // The login screen opens with a dialog saying that the account was withdrawn.
        assertTrue(dialogText().startsWith("탈퇴했어요."));
    }

    @Test
    public void withdrawNeedsReasonTextAndPassword() throws Exception {
        Activity main = reasonPage();
        // With no reason picked, the select-reason toast comes first even though the text and
        // password are valid.
        submit(main, null, "이유가 길어요", "pass1234");
        assertEquals(main.getString(R.string.msg_select_reason), ShadowToast.getTextOfLatestToast());
        // Two characters fall short of the five required.
        submit(main, "기타", "그냥", "pass1234");
        assertEquals("탈퇴 이유를 5자 이상 적어 주세요.", ShadowToast.getTextOfLatestToast());
        // The reason picked in the previous call still holds, because null skips the spinner, so
        // the password check is reached.
        submit(main, null, "앱을 잘 안 쓰게 돼요", "pass0000");
        assertEquals(main.getString(R.string.msg_incorrect_password), ShadowToast.getTextOfLatestToast());
        assertFalse(user.withdrawn);
    }

    @Test
    public void recommendationLeadsBackHome() throws Exception {
        // A second user is what makes the recommendation offer appear, with a waiting count of
        // one.
        state.addUser("junho@app.example", "pw123456", "준호", 1);
        Activity main = withdrawPage();
        assertTrue(dialogText().contains("떠나기 전에 어울리는 분을 추천해 드릴까요?"));
        tap(main, "추천받기");
        assertTrue(dialogText().contains("지금 1명이 회원님을 기다리고 있어요."));
        tap(main, "만나러 가기");
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // page_id 2 asks MainActivity to open on that page.
        assertEquals(2, home.getIntExtra("page_id", 0));
        assertFalse(user.withdrawn);
    }

    @Test
    public void memberOfTheRetentionAppTypeIsOfferedTheLeavingGift() throws Exception {
        user = storedEmailUser("minji@app.example", "pass1234");
        // With app_type 2 in the profile, picking the other reason leads to MatchBoostFragment
        // instead of withdrawing.
        user.profile.put("app_type", 2);
        Activity main = reasonPage();
        click(main, R.id.layout_spinner);
        tap(main, "기타");
        assertTrue(page(main) instanceof app.profile.MatchBoostFragment);
        assertFalse(user.withdrawn);
    }
}
