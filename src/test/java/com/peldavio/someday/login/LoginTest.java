package com.peldavio.someday.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.peldavio.someday.AppTest;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.LoginActivity;
import com.peldavio.someday.activity.WebViewActivity;

import org.json.JSONArray;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Base of the login area's tests: the login screen as a signed-out user reaches it, and the
 * screens of the sign-in services. Google sign-in runs in Google Play services, which a test
 * has not: the test answers the app's sign-in request as that screen would, with the account
 * it signs in or the status it fails with.
 */
abstract class LoginTest extends AppTest {
    /** The request the app last sent to a screen outside it (a sign-in service), not opened. */
    Intent outside;

    @After
    public void signOutOfStandIns() throws Exception {
        System.clearProperty("someday.kakao.user");
        System.clearProperty("someday.naver.user");
        System.clearProperty("someday.facebook.user");
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.nhn.android.naverlogin.OAuthLogin.getInstance().logoutAndDeleteToken(context());
    }

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Opens the intent's screen and each app screen it starts in turn; stops before another app's
     * screen. Screens that finished are destroyed, as a device does soon after.
     */
    Activity follow(Activity from, Intent intent) throws Exception {
        Activity activity = from;
        outside = null;
        while (intent != null) {
            if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.peldavio")) {
                outside = intent;
                break;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            opened.add(controller);
            activity = controller.get();
            Screens.settle();
            intent = shadowOf(activity).getNextStartedActivity();
            for (ActivityController<? extends Activity> c : opened) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
            }
        }
        return activity;
    }

    Activity start() throws Exception {
        return follow(null, new Intent(context(), IntroActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    Activity tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Screens.settle();
        return follow(activity, shadowOf(activity).getNextStartedActivity());
    }

    /** The app started by a user who logged out earlier: it opens the login screen. */
    Activity loginScreen() throws Exception {
        prefs().edit().putString("state", "logout").commit();
        Activity login = start();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /** Google's sign-in screen answers the app's request (in `outside`) with the result. */
    Activity answerOutside(Activity app, int resultCode, Intent result) throws Exception {
        shadowOf(app).receiveResult(outside, resultCode, result);
        Screens.settle();
        return follow(app, shadowOf(app).getNextStartedActivity());
    }

    /** Clicks the view under root that shows the text (a button of a layout or a dialog). */
    static void clickText(View root, String text) throws Exception {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        Screens.settle();
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        StringBuilder out = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Clicks the button of the dialog shown last that shows the text, and follows the screen it opens. */
    Activity answerDialog(Activity app, String button) throws Exception {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        return follow(app, shadowOf(app).getNextStartedActivity());
    }

    /** Confirms the alert dialog shown last, and follows the screen it opens. */
    Activity confirmAlert(Activity app) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        return follow(app, shadowOf(app).getNextStartedActivity());
    }

    /** Fills the phone verification screen and has the code texted to the phone. */
    void requestCode(Activity cert, String name, String birth, String phone) throws Exception {
        type(cert, R.id.edit_name, name);
        type(cert, R.id.edit_birth, birth);
        cert.findViewById(R.id.typeButton4).performClick();
        type(cert, R.id.edit_mobile, phone);
        cert.findViewById(R.id.carrierButton1).performClick();
        Screens.settle();
    }

    void enterCode(Activity cert, String code) throws Exception {
        type(cert, R.id.edit_code, code);
        cert.findViewById(R.id.btnWork).performClick();
        Screens.settle();
    }

    void verifyPhone(Activity cert, String name, String birth, String phone) throws Exception {
        requestCode(cert, name, birth, phone);
        enterCode(cert, state.sms.get(phone).replaceAll("\\D", ""));
    }

    /** The login screen's ID (or password) search by phone: the screen it opens. */
    Activity findScreen(String link) throws Exception {
        Activity login = loginScreen();
        clickText(login.getWindow().getDecorView(), link);
        return confirmAlert(login);
    }

    /**
     * The PASS button, with a PASS app on the phone: the app opens the PASS page of the server;
     * the person sends its form, and the answer's script hands the result to SomeDay.onResult
     * (a test's WebView runs no script: the test makes that call).
     */
    Activity passCheck(Activity login, String phone) throws Exception {
        login.findViewById(R.id.btn_login_pass).performClick();
        Screens.settle();
        Intent request = shadowOf(login).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, request).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl())
                .post(new FormBody.Builder().add("name", "김서연").add("birthday", "19950101").add("sex", "F")
                        .add("carrier", "1").add("phone", phone).build()).build()).execute().body().string();
        page.onResult(new JSONArray("[" + html.substring(html.indexOf("onResult(") + 9, html.lastIndexOf(")")) + "]").getString(0));
        shadowOf(login).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Screens.settle();
        return follow(login, shadowOf(login).getNextStartedActivity());
    }

    /** The account Google's sign-in screen delivers (made by the library's own factory). */
    static Intent googleAccount(String id, String email) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, null, email, "", "", "", null,
                System.currentTimeMillis() / 1000 + 3600, id, new HashSet<>());
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
