/*
 * Drives the login screen through the base class's helpers. Each test seeds the server's users or
 * a sign-in service's system property, then logs in by email or taps an SNS button. It then checks
 * the screen reached, the toast or dialog text, and what AppConstants, the preferences or the
 * server kept. The returned screen is the last app screen opened, so staying on LoginActivity
 * means the action started no new screen.
 */
package com.peldavio.someday.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.LoginActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.SignupMainInfoInputActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** The rules of email and SNS login: the checks before a request, the server's refusals and the routes by account. */
public class LoginRulesTest extends LoginTest {

    /**
     * Opens the login screen as a signed-out user, fills both fields and taps login. When the
     * click starts no screen, tap returns this same login Activity, which the refusal tests rely
     * on.
     */
    private Activity emailLogin(String email, String password) throws Exception {
        Activity login = loginScreen();
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, password);
        return tap(login, R.id.ibtn_login);
    }

    @Test
    public void emptyEmailIsAskedForAndNothingSent() throws Exception {
        // The account exists, so only the empty email can explain the refusal; userNo staying 0
        // shows no login was completed.
        state.addUser("minji@app.example", "pass1234", "민지", 2);
        Activity shown = emailLogin("", "pass1234");
        assertEquals(LoginActivity.class, shown.getClass());
        assertEquals("이메일을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.util.AppConstants.userNo);
    }

    @Test
    public void serverEmailRulesName() throws Exception {
        // The server config supplies the email check's messages. 'minji @app' has an @ but a space
        // and no dot after it, and the expected toast is the need_dot text, so that message wins
        // for this input.
        state.putText(70, "config", new JSONObject().put("email_valid", new JSONObject().put("available", 1)
                .put("need_at", "@를 넣어 주세요.").put("format_invalid", "형식이 맞지 않아요.").put("need_dot", "도메인에 .을 넣어 주세요.")).toString());
        assertEquals(LoginActivity.class, emailLogin("minji @app", "pass1234").getClass());
        assertEquals("도메인에 .을 넣어 주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        state.addUser("minji@app.example", "pass1234", "민지", 2);
        assertEquals(LoginActivity.class, emailLogin("minji@app.example", "pass9999").getClass());
        // dialogText also serves as the assertion message, so a failure prints what the dialog did
        // show.
        assertTrue(dialogText(), dialogText().contains("로그인 정보가 맞지 않아요."));
        assertEquals(0, app.util.AppConstants.userNo);
    }

    @Test
    public void withdrawnAccountGetsTheServersMessage() throws Exception {
        // addUser returns the created User, so its withdrawn flag is set before the login.
        state.addUser("minji@app.example", "pass1234", "민지", 2).withdrawn = true;
        assertEquals(LoginActivity.class, emailLogin("minji@app.example", "pass1234").getClass());
        assertTrue(dialogText(), dialogText().contains("탈퇴한 계정이에요."));
    }

    @Test
    public void emailOfAKakaoAccountSwitchesToKakao() throws Exception {
        State.User user = state.addSnsUser(2, "2001", "hana@kakao.example", "하나", 2);
        // Holds the Kakao account's id, email and gender, matching the SNS account made above; the
        // base class clears the property after each test.
        System.setProperty("someday.kakao.user", "2001,hana@kakao.example,female");
        Activity login = emailLogin("hana@kakao.example", "anything1");
        // The password is arbitrary: the email alone brings the dialog naming Kakao. Confirming it
        // must end on MainActivity, logged in as that account.
        assertTrue(dialogText(), dialogText().contains("이미 카카오톡(으)로 가입된 계정이 있어요."));
        assertEquals(MainActivity.class, confirmAlert(login).getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
    }

    @Test
    public void unfinishedSignupContinuesAtMainInfo() throws Exception {
        // The password is right, yet with steps set to 3 the login resumes signup at the main-info
        // input screen.
        state.addUser("minji@app.example", "pass1234", "민지", 2).steps = 3;
        assertEquals(SignupMainInfoInputActivity.class, emailLogin("minji@app.example", "pass1234").getClass());
    }

    @Test
    public void newNaverUserStartsSignup() throws Exception {
        System.setProperty("someday.naver.user", "nv200,jisu@naver.example,female");
        tap(loginScreen(), R.id.btn_login_naver);
        // The server created the account for SNS id nv200 with loginType 1, and the app saved its
        // number under user_no.
        State.User created = state.userBy("sns_id", "nv200");
        assertEquals(1, created.loginType);
        assertEquals(created.no, prefs().getInt("user_no", 0));
    }

    @Test
    public void revokedFacebookTokenLogsInAgain() throws Exception {
        State.User user = state.addSnsUser(3, "fb500", "sora@facebook.example", "소라", 2);
        // The current token is built from fb400, not the account's fb500. Reaching MainActivity as
        // the fb500 account shows the app used the new sign-in rather than the old token.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb400"));
        System.setProperty("someday.facebook.user", "fb500,sora@facebook.example,소라");
        assertEquals(MainActivity.class, tap(loginScreen(), R.id.btn_login_facebook).getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
    }

    @Test
    public void naverPhoneOfAnEmailAccountLeadsToEmailLogin() throws Exception {
        state.addUser("minji@app.example", "pass1234", "민지", 2).phone = "01077778888";
        // The Naver phone has dashes and the stored phone has none, so the match must compare
        // digits only.
        System.setProperty("someday.naver.user", "nv300,jisu@naver.example,female,010-7777-8888");
        Activity login = tap(loginScreen(), R.id.btn_login_naver);
        assertTrue(dialogText(), dialogText().contains("이미 이메일(으)로 가입된 계정이 있어요."));
        login = confirmAlert(login);
        // Confirming returns to the login screen with the existing account's email filled in, and
        // no account is made for nv300.
        assertEquals("minji@app.example", ((TextView) login.findViewById(R.id.edit_email)).getText().toString());
        assertEquals(null, state.userBy("sns_id", "nv300"));
    }

    @Test
    public void formerPassAccountBecomesEmailAccountAtStart() throws Exception {
        // A type 5 account with an empty SNS id is saved in the preferences as the logged-in user.
        // Launching must go straight to MainActivity, turn the account into loginType 0 and store
        // its pw under password.
        State.User user = state.addSnsUser(5, "", "seoyeon@app.example", "서연", 2);
        prefs().edit().putInt("login_type", 5).putInt("user_no", user.no).commit();
        assertEquals(MainActivity.class, start().getClass());
        assertEquals(0, user.loginType);
        assertEquals(user.pw, prefs().getString("password", ""));
    }
}
