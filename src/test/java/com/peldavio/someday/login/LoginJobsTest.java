/*
 * Tests each login job end to end against the fake server. A user is seeded in state, the login
 * screen is driven by typing and taps, and most tests then check that the main activity opens,
 * that AppConstants.userNo holds the user's number, and what the preferences saved. The SNS logins
 * take their account either from a system property or from a result fed back with answerOutside.
 * The id and password recovery flows go through a phone check and dialogs. switchToEmail is shared
 * by the two tests that move a Google account to email login.
 */
package com.peldavio.someday.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import com.google.android.gms.common.api.Status;

import server.State;

/** The login jobs, each from where a user starts it to the screen it ends on. */
public class LoginJobsTest extends LoginTest {

    @Test
    public void emailLogin() throws Exception {
        State.User user = state.addUser("minji@app.example", "pass1234", "민지", 2);
        Activity login = loginScreen();
        type(login, R.id.edit_email, "minji@app.example");
        type(login, R.id.edit_password, "pass1234");
        assertEquals(MainActivity.class, tap(login, R.id.ibtn_login).getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
        // After an email login the stored password pref equals the user's pw field.
        assertEquals(user.pw, prefs().getString("password", ""));
    }

    @Test
    public void naverLogin() throws Exception {
        State.User user = state.addSnsUser(1, "nv100", "jisu@naver.example", "지수", 2);
        // The Naver sign-in reads its account from this property as comma-separated id, email and
        // gender, and the id and email must match the seeded SNS user.
        System.setProperty("someday.naver.user", "nv100,jisu@naver.example,female");
        assertEquals(MainActivity.class, tap(loginScreen(), R.id.btn_login_naver).getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
        // The saved login_type is the same number that was passed to addSnsUser: 1 here, 2 for
        // Kakao, 3 for Facebook and 4 for Google.
        assertEquals(1, prefs().getInt("login_type", -1));
    }

    @Test
    public void kakaoLogin() throws Exception {
        State.User user = state.addSnsUser(2, "2001", "hana@kakao.example", "하나", 2);
        System.setProperty("someday.kakao.user", "2001,hana@kakao.example,female");
        assertEquals(MainActivity.class, tap(loginScreen(), R.id.btn_login_kakao).getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
        assertEquals(2, prefs().getInt("login_type", -1));
    }

    @Test
    public void facebookLogin() throws Exception {
        State.User user = state.addSnsUser(3, "fb500", "sora@facebook.example", "소라", 2);
        System.setProperty("someday.facebook.user", "fb500,sora@facebook.example,소라");
        assertEquals(MainActivity.class, tap(loginScreen(), R.id.btn_login_facebook).getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
        assertEquals(3, prefs().getInt("login_type", -1));
    }

    @Test
    public void googleLogin() throws Exception {
        State.User user = state.addSnsUser(4, "g300", "yuna@gmail.example", "유나", 2);
        Activity login = tap(loginScreen(), R.id.btn_login_gmail);
        // The Google button leaves for an outside activity, and answerOutside returns RESULT_OK
        // with the account data to the login screen.
        Activity shown = answerOutside(login, Activity.RESULT_OK, googleAccount("g300", "yuna@gmail.example"));
        assertEquals(MainActivity.class, shown.getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
        assertEquals(4, prefs().getInt("login_type", -1));
    }

    @Test
    public void passLogin() throws Exception {
        // This account has no email and no plain password; it carries loginType 6 and a hashed pw
        // and is matched by phone through passCheck.
        State.User user = state.addUser("", "", "서연", 2);
        user.loginType = 6;
        user.pw = State.hash("phone-secret");
        user.phone = "01055556666";
        // The verification app has to appear installed for passCheck to go through.
        passAppInstalled();
        assertEquals(MainActivity.class, passCheck(loginScreen(), "01055556666").getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
        assertEquals(6, prefs().getInt("login_type", -1));
    }

    @Test
    public void findId() throws Exception {
        State.User user = state.addUser("minji@app.example", "pass1234", "민지", 2);
        user.phone = "01012341234";
        Activity cert = findScreen("아이디 찾기");
        verifyPhone(cert, "김민지", "19950101", "01012341234");
        // The found id is shown in a dialog, and confirming it goes on to the main activity
        // already logged in.
        assertTrue(dialogText(), dialogText().contains("아이디: minji@app.example"));
        assertEquals(MainActivity.class, confirmAlert(cert).getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
    }

    @Test
    public void findPassword() throws Exception {
        State.User user = state.addUser("minji@app.example", "pass1234", "민지", 2);
        user.phone = "01012341234";
        Activity cert = findScreen("비밀번호 찾기");
        verifyPhone(cert, "김민지", "19950101", "01012341234");
        assertTrue(dialogText(), dialogText().contains("새 비밀번호를 문자로 보냈어요"));
        Activity login = confirmAlert(cert);
        assertEquals("minji@app.example", ((TextView) login.findViewById(R.id.edit_email)).getText().toString());
        // Reads the new password from the SMS the fake server stored for that phone, capturing the
        // token that follows 비밀번호는.
        type(login, R.id.edit_password, state.sms.get("01012341234").replaceAll(".*비밀번호는 (\\S+) .*", "$1"));
        assertEquals(MainActivity.class, tap(login, R.id.ibtn_login).getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
    }

    /** The Google member's sign-in fails twice and the member agrees to switch to email login. */
    private Activity switchToEmail(State.User user) throws Exception {
        // Stores the switch dialog's text and two buttons as config entry 70 of the state. The
        // prefs then hold login_type 4 and user_no, so start() tries the Google login.
        state.putText(70, "config", new JSONObject().put("convert_to_email_login", new JSONObject()
                .put("text", "login_type 로그인이 끝났어요. 이메일 로그인으로 바꿀까요?").put("btn1", "다음에").put("btn2", "바꾸기")).toString());
        prefs().edit().putInt("login_type", 4).putInt("user_no", user.no).commit();
        // Both answers come back cancelled with this status, and after the second failure the
        // switch dialog appears.
        Intent failed = new Intent().putExtra("googleSignInStatus", new Status(12500));
        Activity login = answerOutside(start(), Activity.RESULT_CANCELED, failed);
        login = answerOutside(login, Activity.RESULT_CANCELED, failed);
        // The dialog's login_type placeholder has been replaced by the Google label.
        assertTrue(dialogText(), dialogText().contains("구글 G메일 로그인이 끝났어요"));
        return answerDialog(login, "바꾸기");
    }

    @Test
    public void snsAccountToEmail() throws Exception {
        State.User user = state.addSnsUser(4, "g300", "yuna@gmail.example", "유나", 2);
        Activity login = switchToEmail(user);
        // Switching shows the account's email as its new id. After 확인, the login button logs in
        // and loginType becomes 0.
        assertTrue(dialogText(), dialogText().contains("아이디: yuna@gmail.example"));
        answerDialog(login, "확인");
        assertEquals(MainActivity.class, tap(login, R.id.ibtn_login).getClass());
        assertEquals(0, user.loginType);
        assertEquals(user.no, app.util.AppConstants.userNo);
    }

    @Test
    public void snsAccountWithoutEmailIsOnlyToldToAskSupport() throws Exception {
        // With an empty email the switch is refused with a support notice, and the account keeps
        // loginType 4.
        State.User user = state.addSnsUser(4, "g301", "", "유나", 2);
        switchToEmail(user);
        assertTrue(dialogText(), dialogText().contains("고객센터로 문의해 주세요."));
        assertEquals("still a Google account", 4, user.loginType);
    }

    @Test
    public void supportMail() throws Exception {
        Activity login = loginScreen();
        clickText(login.getWindow().getDecorView(), "고객센터");
        // The support link starts a mail intent, which the test reads from the shadow instead of
        // leaving the app.
        Intent mail = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
        assertEquals("썸데이 - 로그인 관련 문의", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void phoneAccountLogin() throws Exception {
        State.User user = state.addUser("", "phone-secret", "서연", 2);
        user.loginType = 6;
        // With login_type 6, user_no and the password already in prefs, start() reaches the main
        // activity directly.
        prefs().edit().putInt("login_type", 6).putInt("user_no", user.no).putString("password", user.pw).commit();
        assertEquals(MainActivity.class, start().getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
    }
}
