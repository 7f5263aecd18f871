/*
 * Covers the PASS button and the phone verification screen reached from the ID and password search
 * links. Each test seeds the server's users, then drives either the PASS page or the code request
 * and entry. It checks the dialog text, the screen reached after confirming, and what reached
 * state.sms or the server's users.
 */
package com.peldavio.someday.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.ServiceGuideActivity;
import com.peldavio.someday.activity.SignupMainInfoInputActivity;
import com.peldavio.someday.activity.SignupPhoneCertActivity;

import app.util.StringUtil;

import org.junit.Test;

import server.State;

/** PASS login and the phone verification of the ID / password search: the branches by what the phone check finds. */
public class PhoneCheckRulesTest extends LoginTest {

    @Test
    public void withoutPassAppTheCarriersAppIsOffered() throws Exception {
        // With the operator set to SKTelecom and no PASS app installed, the install button's
        // market request has no app component. follow therefore stores it in outside instead of
        // opening it.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("SKTelecom");
        Activity login = loginScreen();
        login.findViewById(R.id.btn_login_pass).performClick();
        answerDialog(login, "PASS 앱 설치하기");
        assertEquals("market://details?id=com.sktelecom.tauth", outside.getDataString());
    }

    @Test
    public void passForANewPhoneStartsSignup() throws Exception {
        passAppInstalled();
        // passCheck posts the PASS form for this phone. An unknown phone leads to signup, and the
        // new account has loginType 6 with its pw saved in the preferences.
        assertEquals(SignupMainInfoInputActivity.class, passCheck(loginScreen(), "01033334444").getClass());
        State.User created = state.userBy("phone", "01033334444");
        assertEquals(6, created.loginType);
        assertEquals(created.pw, prefs().getString("password", ""));
    }

    @Test
    public void passForAWithdrawnPhoneIsRefused() throws Exception {
        state.addUser("minji@app.example", "pass1234", "민지", 2).phone = "01012341234";
        // The account found by this phone is marked withdrawn, so PASS is refused and confirming
        // the dialog opens the service guide.
        state.userBy("phone", "01012341234").withdrawn = true;
        passAppInstalled();
        Activity login = passCheck(loginScreen(), "01012341234");
        assertTrue(dialogText(), dialogText().contains("탈퇴 후 30일 동안은 다시 가입할 수 없어요."));
        assertEquals(ServiceGuideActivity.class, answerDialog(login, "확인").getClass());
    }

    @Test
    public void emptyNameIsAskedForAndNoCodeSent() throws Exception {
        Activity cert = findScreen("아이디 찾기");
        // With an empty name, state.sms stays empty, so no code was texted.
        requestCode(cert, "", "19950101", "01012341234");
        assertTrue(dialogText(), dialogText().contains("이름을 입력해 주세요."));
        assertTrue(state.sms.isEmpty());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        state.addUser("minji@app.example", "pass1234", "민지", 2).phone = "01012341234";
        Activity cert = findScreen("아이디 찾기");
        requestCode(cert, "김민지", "19950101", "01012341234");
        // Enters a code sure to differ from the texted one, using the message's digits: a texted
        // 482913 gives 000000, and only a texted 000000 gives 111111.
        enterCode(cert, "000000".equals(state.sms.get("01012341234").replaceAll("\\D", "")) ? "111111" : "000000");
        assertTrue(dialogText(), dialogText().contains("인증번호가 맞지 않아요."));
        // Confirming keeps the verification screen open, and nobody is logged in.
        assertEquals(SignupPhoneCertActivity.class, answerDialog(cert, "확인").getClass());
        assertEquals(0, app.util.AppConstants.userNo);
    }

    @Test
    public void findIdWithoutAccountSaysSo() throws Exception {
        Activity cert = findScreen("아이디 찾기");
        // verifyPhone enters the code the server texted, so only the missing account can cause the
        // refusal.
        verifyPhone(cert, "김민지", "19950101", "01012341234");
        assertTrue(dialogText(), dialogText().contains("가입된 계정이 없어요."));
        assertEquals(ServiceGuideActivity.class, answerDialog(cert, "확인").getClass());
    }

    @Test
    public void findIdOfAKakaoAccountLogsInWithKakao() throws Exception {
        State.User user = state.addSnsUser(2, "2001", "hana@kakao.example", "하나", 2);
        user.phone = "01012341234";
        System.setProperty("someday.kakao.user", "2001,hana@kakao.example,female");
        Activity cert = findScreen("아이디 찾기");
        // The phone belongs to the SNS account above, so the ID search names Kakao, and confirming
        // logs in as that account.
        verifyPhone(cert, "김하나", "19950101", "01012341234");
        assertTrue(dialogText(), dialogText().contains("카카오톡(으)로 가입한 계정이에요."));
        assertEquals(MainActivity.class, confirmAlert(cert).getClass());
        assertEquals(user.no, app.util.AppConstants.userNo);
    }

    @Test
    public void findPasswordTextsAPasswordTheSignupRulesTake() throws Exception {
        state.addUser("minji@app.example", "pass1234", "민지", 2).phone = "01012341234";
        Activity cert = findScreen("비밀번호 찾기");
        verifyPhone(cert, "김민지", "19950101", "01012341234");
        // Keeps the word after the password phrase, up to the next space. If the phrase is
        // missing, the whole message stays and the length check below fails.
        String sent = state.sms.get("01012341234").replaceAll(".*비밀번호는 (\\S+) .*", "$1");
        // The new password must be exactly 12 ASCII letters and digits with at least one of each,
        // and neither StringUtil check may report a run.
        assertTrue(sent, sent.matches("(?=.*[0-9])(?=.*[a-zA-Z])[a-zA-Z0-9]{12}")
                && !StringUtil.hasConsecutiveDigits(sent) && !StringUtil.hasConsecutiveLetters(sent));
    }
}
