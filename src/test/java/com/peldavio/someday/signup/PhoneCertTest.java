/*
 * Tests the phone identity check that follows a kakaoButton signup: the explanation screen first,
 * then the form that sends an SMS code, which the fake server keeps in its sms map. The SNS
 * account the button signs in with is given by the someday.kakao.user system property, set before
 * the click. certForm leaves the explanation with back and hands its result to the form beneath
 * it. requestCode fills the fields and taps a carrier button, which in these tests starts
 * validation and the code request. smsCode takes the code back out of the message sent to a
 * number.
 */
package com.peldavio.someday.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.Necessity_phone_cert;
import com.peldavio.someday.activity.SignupMainInfoInputActivity;
import com.peldavio.someday.activity.SignupPhoneCertActivity;

import org.junit.Test;

import server.State;

/** The phone check after an SNS signup start: why it is needed, and the SMS code check. */
public class PhoneCertTest extends SignupTest {

    /** A Kakao signup up to the phone check's form (past the explanation). */
    private Activity certForm() throws Exception {
        // Comma-separated SNS id, email and sex; later lookups use the id through sns_id.
        System.setProperty("someday.kakao.user", "3001,mina@kakao.example,female");
        Activity necessity = click(signupPage(), R.id.kakaoButton);
        // The form activity was created beneath the explanation, so screen finds it and returned
        // delivers the explanation's result to it.
        necessity.onBackPressed();
        return returned(necessity, screen(SignupPhoneCertActivity.class));
    }

    /** Fills the form and asks for the SMS code. */
    private void requestCode(Activity cert, String name, String mobile) throws Exception {
        type(cert, R.id.edit_name, name);
        type(cert, R.id.edit_birth, "19960512");
        click(cert, R.id.typeButton4);
        type(cert, R.id.edit_mobile, mobile);
        // The carrier tap is the last step. As emptyNameIsAskedForAndNoCodeSent shows, it is what
        // validates the form and asks for the code.
        click(cert, R.id.carrierButton1);
    }

    private String smsCode(String mobile) {
        // Removes every non-digit from the stored message, leaving only the code digits.
        return state.sms.get(mobile).replaceAll("\\D", "");
    }

    @Test
    public void necessityScreenExplainsThenReturnsToTheForm() throws Exception {
        System.setProperty("someday.kakao.user", "3001,mina@kakao.example,female");
        Activity necessity = click(signupPage(), R.id.kakaoButton);
        assertEquals(Necessity_phone_cert.class, necessity.getClass());
        assertEquals("왜 휴대폰 본인확인이 필요한가요?", text(necessity, R.id.title));
        assertEquals("본인확인 하러 가기", text(necessity, R.id.last_btn));
        necessity.findViewById(R.id.last_btn).performClick();
        Activity cert = returned(necessity, screen(SignupPhoneCertActivity.class));
        assertTrue(shown(cert, R.id.edit_name));
    }

    @Test
    public void smsCodeVerifiesAndRegistersTheIdentity() throws Exception {
        Activity cert = certForm();
        requestCode(cert, "이미나", "01055556666");
        type(cert, R.id.edit_code, smsCode("01055556666"));
        Activity shown = click(cert, R.id.btnWork);
        assertEquals(SignupMainInfoInputActivity.class, shown.getClass());
        State.User user = state.userBy("sns_id", "3001");
        // Name, phone, birthday, sex code 2 and step 0 are now on the SNS account, where
        // SignupStartTest shows step -1 before the check.
        assertEquals("이미나 01055556666 19960512 2 0", user.name + " " + user.phone + " " + user.birthday + " " + user.sex + " " + user.steps);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity cert = certForm();
        requestCode(cert, "이미나", "01055556666");
        // Picks a six-digit value that always differs from the real code: if the code is 123456 it
        // types 654321 instead.
        type(cert, R.id.edit_code, smsCode("01055556666").equals("123456") ? "654321" : "123456");
        // click returning the same activity means no new screen started. The name staying empty
        // shows no identity was registered.
        assertEquals(cert, click(cert, R.id.btnWork));
        assertTrue(dialogText(), dialogText().contains("인증번호가 맞지 않아요."));
        assertEquals("", state.userBy("sns_id", "3001").name);
    }

    @Test
    public void emptyNameIsAskedForAndNoCodeSent() throws Exception {
        Activity cert = certForm();
        requestCode(cert, "", "01055556666");
        assertTrue(dialogText(), dialogText().contains("이름을 입력해 주세요."));
        // The sms map stays empty, so the missing name is caught before any code is sent.
        assertTrue(state.sms.isEmpty());
    }

    @Test
    public void phoneOfAnAccountLeadsToThatAccount() throws Exception {
        // An existing email account already holds the phone number typed below.
        State.User owner = state.addUser("mina@mail.example", "mina2024", "미나", 2);
        owner.phone = "01055556666";
        Activity cert = certForm();
        requestCode(cert, "이미나", "01055556666");
        type(cert, R.id.edit_code, smsCode("01055556666"));
        click(cert, R.id.btnWork);
        assertTrue(dialogText(), dialogText().contains("이미 이메일(으)로 가입된 계정이 있어요."));
        dialogButton("확인");
        // Confirming the dialog starts the intro screen, and prefs hold the existing account's
        // email.
        assertEquals(IntroActivity.class.getName(), org.robolectric.Shadows.shadowOf(cert).getNextStartedActivity().getComponent().getClassName());
        assertEquals("mina@mail.example", prefs().getString("email", ""));
    }
}
