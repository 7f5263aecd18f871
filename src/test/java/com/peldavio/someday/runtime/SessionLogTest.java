/*
 * Checks the usage logs the app sends when its screens stop. The @Before method registers binders
 * from created instances of the two log services, so the app's bindService calls get them. Each
 * test then stops an activity through the instrumentation, settles, and reads from the server
 * state the first log line for an endpoint.
 */
package com.peldavio.someday.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.Necessity_phone_cert;
import com.peldavio.someday.service.UserActivityInPhoneAuthService;
import com.peldavio.someday.service.UserInOutService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The usage logs: the app session on leaving the main screen, the signup step on leaving the phone check. */
public class SessionLogTest extends RuntimeTest {

    /** As the device does: binding the app's log services hands back their binders. */
    @Before
    public void bindableServices() {
        for (Class<? extends Service> c : java.util.List.of(UserInOutService.class, UserActivityInPhoneAuthService.class)) {
            // Each service is built and created, and its onBind(null) result is registered for an
            // intent aimed at that class.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(context(), c),
                    new ComponentName(context(), c), Robolectric.buildService(c).create().get().onBind(null));
        }
    }

    private String log(String endpoint) {
        // Returns the first matching line, or "" when there is none, so a missing log fails the
        // assertions instead of throwing.
        for (String line : state.logs) if (line.startsWith(endpoint)) return line;
        return "";
    }

    @Test
    public void leavingTheAppReportsTheSession() throws Exception {
        Activity main = signedIn();
        // Stopping MainActivity is the same as leaving the app.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        Screens.settle();
        String session = log("Log/userInOut");
        assertTrue(state.logs.toString(), session.endsWith(", user_no=1}"));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("end_time=(\\d+), start_time=(\\d+)").matcher(session);
        // The session line holds its end and start times as numbers, and end must not come before
        // start.
        assertTrue(m.find() && Long.parseLong(m.group(1)) >= Long.parseLong(m.group(2)));
    }

    @Test
    public void leavingThePhoneCheckLogsTheSignupStep() throws Exception {
        // The account this property supplies is used by the sign-up flow below; it is cleared in
        // finally so other tests never see it.
        System.setProperty("someday.kakao.user", "3001,mina@kakao.example,female");
        try {
            Activity guide = launch();
            for (View v : guide.getWindow().getDecorView().getTouchables()) {
                // Clicks each touchable TextView labelled for sign-up on the first screen.
                if (v instanceof TextView && "회원가입".contentEquals(((TextView) v).getText())) v.performClick();
            }
            Screens.settle();
            Activity necessity = click(guide, R.id.kakaoButton);
            // The button leads straight to the phone check activity, which is then stopped.
            assertEquals(Necessity_phone_cert.class, necessity.getClass());
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(necessity);
            Screens.settle();
            assertTrue(state.logs.toString(), log("Log/signupActivity").contains("info=0"));
        } finally {
            System.clearProperty("someday.kakao.user");
        }
    }
}
