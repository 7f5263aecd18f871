package com.peldavio.someday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.peldavio.someday.activity.IntroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import server.ReplacementServer;
import server.State;

/**
 * Base of the app's tests: a fresh replacement server per test, the app started from its
 * launcher as a user starts it, and helpers to sign in, click, type and read the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected ReplacementServer server;
    protected State state;

    @Before
    public void startServer() throws Exception {
        StaticState.save(app.util.AppConstants.class, app.util.AppConfig.class, app.util.LifeCache.class,
                app.profile.EventHub.class, app.profile.ScheduleFragment.class,
                com.peldavio.someday.activity.MainActivity.class,
                com.peldavio.someday.billing.billingrepo.BillingClientLifecycle.class);
        server = ReplacementServer.start();
        state = server.state;
        // As a device does: binding the phone-check log service hands back its binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context(), com.peldavio.someday.service.UserActivityInPhoneAuthService.class),
                org.robolectric.Robolectric.buildService(com.peldavio.someday.service.UserActivityInPhoneAuthService.class).create().get().onBind(null));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        StaticState.restore();
        // Library singletons that a device creates once per process with its one Application.
        clear(com.squareup.picasso.Picasso.class, "singleton");
        clear(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        clear(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
        java.lang.reflect.Field kakaoUser = com.kakao.sdk.user.UserApiClient.class.getDeclaredField("user");
        kakaoUser.setAccessible(true);
        kakaoUser.set(com.kakao.sdk.user.UserApiClient.getInstance(), null);
    }

    private static void clear(Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
    }

    /** Starts the app from its launcher and follows the screens it opens; returns the last one. */
    protected Activity launch() throws Exception {
        return Screens.follow(new Intent(context(), IntroActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** A user known to the server whose email login the app has stored, as after an earlier login. */
    protected State.User storedEmailUser(String email, String password) {
        State.User user = state.addUser(email, password, "민지", 2);
        prefs().edit().putString("email", email).putString("password", password).putInt("login_type", 0).commit();
        return user;
    }

    /** The app started for a signed-in user: it ends on MainActivity's home page. */
    protected Activity signedIn() throws Exception {
        storedEmailUser("minji@app.example", "pass1234");
        return launch();
    }

    /** Clicks the view and lets the app run until it is quiet; returns the activity it opened, or the same. */
    protected Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Screens.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? activity : Screens.follow(next);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    /** A PASS app on the phone, as the app looks for it. */
    protected static void passAppInstalled() {
        android.content.pm.PackageInfo pass = new android.content.pm.PackageInfo();
        pass.packageName = "com.sktelecom.tauth";
        shadowOf(context().getPackageManager()).installPackage(pass);
    }

    /** The first view under root, shown or not, whose text is this one. */
    protected static View withText(View v, String text) {
        return withText(v, text, view -> true);
    }

    /** The first view under root whose text is this one and that passes the test. */
    protected static View withText(View v, String text, java.util.function.Predicate<View> test) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && test.test(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) v).getChildAt(i), text, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The newest dialog still on screen, the progress spinner aside, or null. */
    protected static android.app.Dialog topDialog() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof app.dialog.LoadingDialog)) return shown.get(i);
        }
        return null;
    }

    /** The questions of the surveys a list holds, in order. */
    protected static List<String> surveyQuestions(android.widget.ListView list) {
        List<String> listed = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof app.model.SurveyItem) listed.add(((app.model.SurveyItem) list.getAdapter().getItem(i)).question);
        }
        return listed;
    }

    protected static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }
}
