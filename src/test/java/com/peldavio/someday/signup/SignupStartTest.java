/*
 * Tests the start of signup from the service guide: the email form with its terms sheet, the
 * kakaoButton and passButton paths, and the identity page whose result step 0 registers.
 * SignupTest.certify fills identity pages: it posts a form to the page's URL, hands the result
 * string found in the reply to the web screen, and passes that screen's result back to the opener.
 * agree clicks the terms sheet's agree view and follows whatever screen that starts. The
 * assertions read the account in the fake server state, the prefs and AppConstants.userNo.
 */
package com.peldavio.someday.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.EmailSignUpActivity;
import com.peldavio.someday.activity.Necessity_phone_cert;
import com.peldavio.someday.activity.ServiceGuideActivity;
import com.peldavio.someday.activity.SignupMainInfoInputActivity;
import com.peldavio.someday.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppConstants;
import server.State;

/** From the service guide to a new account: email, Kakao, PASS, and the identity that step 0 registers. */
public class SignupStartTest extends SignupTest {

    @Test
    public void guideShowsTheSignupWays() throws Exception {
        Activity guide = signupPage();
        // The guide lands on page index 1, where the signup ways are described.
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("네이버로 3초 만에 가입해요", text(guide, R.id.description));
        // On this page the title view opens the email form.
        assertEquals(EmailSignUpActivity.class, click(guide, R.id.title).getClass());
    }

    @Test
    public void emailSignupCreatesTheVerifiedAccount() throws Exception {
        Activity email = click(signupPage(), R.id.title);
        type(email, R.id.email_field, "sora@mail.example");
        type(email, R.id.password_field, "sora2024");
        type(email, R.id.password_confirm_field, "sora2024");
        clickText(email, "시작하기");
        // agree returns the identity web page opened by the sheet.
        Activity web = agree(email);
        Activity shown = certify(email, web, "name=김소라&birthday=19950314&sex=F&phone=01012345678&carrier=1");
        assertEquals(SignupMainInfoInputActivity.class, shown.getClass());
        State.User user = state.userBy("email", "sora@mail.example");
        // The stored password is State.hash of the typed one, not the plain text.
        assertEquals(State.hash("sora2024"), user.pw);
        assertEquals("김소라 01012345678 19950314 2 0", user.name + " " + user.phone + " " + user.birthday + " " + user.sex + " " + user.steps);
        // AppConstants.userNo is set to the new account's number.
        assertEquals(user.no, AppConstants.userNo);
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyRequest() throws Exception {
        Activity email = click(signupPage(), R.id.title);
        type(email, R.id.email_field, "sora@mail.example");
        type(email, R.id.password_field, "sora24");
        type(email, R.id.password_confirm_field, "sora24");
        clickText(email, "시작하기");
        // Six characters are below the minimum of eight, so a toast is shown and state.users stays
        // empty.
        assertEquals("비밀번호는 8자 이상이어야 해요.", ShadowToast.getTextOfLatestToast());
        assertTrue(state.users.isEmpty());
    }

    @Test
    public void takenEmailIsRefusedAndCleared() throws Exception {
        // A single account already uses this email, so the count stays 1 after the refusal.
        state.addUser("sora@mail.example", "other2024", "소라", 2);
        Activity email = click(signupPage(), R.id.title);
        type(email, R.id.email_field, "sora@mail.example");
        type(email, R.id.password_field, "sora2024");
        type(email, R.id.password_confirm_field, "sora2024");
        clickText(email, "시작하기");
        // The duplicate-email dialog appears after agreeing, so agree's return value is not used
        // here.
        agree(email);
        assertTrue(dialogText(), dialogText().contains("이미 이메일(으)로 가입된 계정이 있어요."));
        // Confirming clears the email field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        com.peldavio.someday.Screens.settle();
        assertEquals("", text(email, R.id.email_field));
        assertEquals(1, state.users.size());
    }

    @Test
    public void kakaoSignupGoesOnToThePhoneCheck() throws Exception {
        System.setProperty("someday.kakao.user", "3001,mina@kakao.example,female");
        Activity shown = click(signupPage(), R.id.kakaoButton);
        assertEquals(Necessity_phone_cert.class, shown.getClass());
        State.User user = state.userBy("sns_id", "3001");
        // loginType 2, the SNS account's email, and steps -1 until the phone check registers an
        // identity.
        assertEquals("2 mina@kakao.example -1", user.loginType + " " + user.email + " " + user.steps);
    }

    @Test
    public void passCheckAfterKakaoRegistersTheIdentity() throws Exception {
        // With passAppInstalled, kakaoButton opens the web identity page directly instead of the
        // explanation screen shown in the test above.
        passAppInstalled();
        System.setProperty("someday.kakao.user", "3002,jiho@kakao.example,male");
        Activity guide = signupPage();
        Activity web = click(guide, R.id.kakaoButton);
        assertEquals(WebViewActivity.class, web.getClass());
        Activity shown = certify(guide, web, "name=박지호&birthday=19930101&sex=M&phone=01077778888&carrier=2");
        assertEquals(SignupMainInfoInputActivity.class, shown.getClass());
        State.User user = state.userBy("sns_id", "3002");
        // The identity's sex M is saved as 1, the name and phone are taken from the identity, and
        // steps is 0.
        assertEquals("박지호 01077778888 1 0", user.name + " " + user.phone + " " + user.sex + " " + user.steps);
    }

    @Test
    public void passSignupMakesAPhoneAccountWithoutTheSmsCheck() throws Exception {
        passAppInstalled();
        // This visibility text is stored before the guide is launched, so it is in place when the
        // guide loads and passButton leads to the identity page.
        state.putText(66, "visibility", "{\"visibility\":{\"signup_pass\":1}}");
        Activity guide = signupPage();
        Activity web = click(guide, R.id.passButton);
        Activity shown = certify(guide, web, "name=최하늘&birthday=19900707&sex=F&phone=01033334444&carrier=3");
        assertEquals(SignupMainInfoInputActivity.class, shown.getClass());
        State.User user = state.userBy("phone", "01033334444");
        // A phone account: loginType 6, the name from the identity, steps 0, and its password is
        // the one saved in prefs.
        assertEquals("6 최하늘 0", user.loginType + " " + user.name + " " + user.steps);
        assertEquals(user.pw, prefs().getString("password", ""));
    }

    @Test
    public void underageIdentityIsRefused() throws Exception {
        passAppInstalled();
        System.setProperty("someday.kakao.user", "3003,teen@kakao.example,male");
        Activity guide = signupPage();
        // This birthday puts the age outside the allowed range. The app goes back to the guide
        // with the range dialog and leaves the account's name empty.
        Activity shown = certify(guide, click(guide, R.id.kakaoButton), "name=어린이&birthday=20100101&sex=M&phone=01099990000&carrier=1");
        assertEquals(ServiceGuideActivity.class, shown.getClass());
        assertTrue(dialogText(), dialogText().contains("만 20세부터 51세까지만 가입할 수 있어요."));
        assertEquals("", state.userBy("sns_id", "3003").name);
    }

    /** Agrees to the terms sheet of the email signup; returns the identity page it opens. */
    private static Activity agree(Activity email) throws Exception {
        // The terms sheet is found by its fragment tag. Any other tag gives null, and the next
        // line then throws.
        androidx.fragment.app.Fragment sheet = ((androidx.fragment.app.FragmentActivity) email)
                .getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        sheet.getView().findViewById(R.id.ui_agree).performClick();
        com.peldavio.someday.Screens.settle();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(email).getNextStartedActivity();
        // If agreeing started nothing, the email screen itself is returned, as happens after the
        // duplicate-email check.
        return next == null ? email : com.peldavio.someday.Screens.follow(next);
    }
}
