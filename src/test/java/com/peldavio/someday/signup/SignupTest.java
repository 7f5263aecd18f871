package com.peldavio.someday.signup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.peldavio.someday.AppTest;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.WebViewActivity;

import server.State;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Signup tests: the guide's signup page, the identity pages as a browser fills them, dialogs. */
abstract class SignupTest extends AppTest {

    private final java.util.List<Activity> created = new java.util.ArrayList<>();

    /** Notes every activity the app creates, so a test can reach one that is under another. */
    @Before
    public void noteActivities() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** The last created screen of this class. */
    <T extends Activity> T screen(Class<T> c) {
        for (int i = created.size() - 1; i >= 0; i--) if (c.isInstance(created.get(i))) return c.cast(created.get(i));
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Hands what the finished child screen set as its result to the screen that started it. */
    static Activity returned(Activity child, Activity parent) throws Exception {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Screens.settle();
        Intent next = shadowOf(parent).getNextStartedActivity();
        return next == null ? parent : Screens.follow(next);
    }

    /** The service guide on its second page, where the signup ways are. */
    Activity signupPage() throws Exception {
        Activity guide = launch();
        clickText(guide, "회원가입");
        return guide;
    }

    /** Clicks the view showing this text (a button bound by android:onClick); returns the screen then shown. */
    static Activity clickText(Activity a, String text) throws Exception {
        for (View v : all(a.getWindow().getDecorView())) {
            if (v instanceof TextView && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                Screens.settle();
                Intent next = shadowOf(a).getNextStartedActivity();
                return next == null ? a : Screens.follow(next);
            }
        }
        throw new AssertionError("no " + text + " in " + texts(a));
    }

    /** Picks an entry of the list dialog on top and lets what it starts run, delayed work too. */
    static void pick(int index) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        later();
    }

    /** Lets the app's delayed work (a second and less) run. */
    static void later() throws Exception {
        Screens.settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Screens.settle();
    }

    /**
     * The identity page shown in the WebViewActivity, filled in and sent as a browser does
     * ("name=..&birthday=.."), its result handed back to the screen that opened it; returns the
     * screen the app shows next.
     */
    Activity certify(Activity opener, Activity web, String form) throws Exception {
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        String page = http(shadowOf(view).getLastLoadedUrl(), form);
        Matcher m = Pattern.compile("SomeDay\\.onResult\\((\"(?:[^\"\\\\]|\\\\.)*\")\\)").matcher(page);
        if (!m.find()) throw new AssertionError("no result in " + page);
        ((WebViewActivity) shadowOf(view).getJavascriptInterface("SomeDay")).onResult(new JSONArray("[" + m.group(1) + "]").getString(0));
        return returned(web, opener);
    }

    static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) buf.write(b);
            return buf.toString("UTF-8");
        }
    }

    /** The text of the dialog on top (an AlertDialog's message or the material dialog's content). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        StringBuilder sb = new StringBuilder();
        for (View v : all(d.getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        }
        return sb.toString();
    }

    /** Clicks the button with this text in the dialog on top. */
    static void dialogButton(String text) throws Exception {
        for (View v : all(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + dialogText());
    }

    State.User user;

    /** A user whose signup stopped after this step opens the app: it logs in and shows the main info again. */
    Activity resume(int steps) throws Exception {
        user = storedEmailUser("yuna@mail.example", "yuna2024");
        user.steps = steps;
        user.joinState = 0;
        user.name = "김유나";
        user.birthday = "20000303";
        user.profile.put("sub_area_code1", 1);
        for (String f : new String[]{"body_type", "blood_type", "smoke", "drinking_count", "drinking_amount",
                "academic_ability", "job", "annual_income", "religion", "marriage2"}) user.profile.put(f, -1);
        if (steps < 1) user.nickname = "";
        if (steps >= 2) user.profile.put("life", "1,1,1,1,1,1,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0");
        if (steps >= 4) {
            user.profile.put("academic_ability", 2).put("school_name", "한국대학교").put("job", 1).put("work", "마케팅 기획")
                    .put("company_name", "한빛상사").put("annual_income", 3).put("religion", 0).put("marriage2", 0).put("brotherhood", "0,0,0");
        }
        if (steps >= 3) {
            user.profile.put("height", "165").put("weight", "50").put("body_type", 2).put("body_type2", "0,0,0")
                    .put("blood_type", 2).put("smoke", 0).put("drinking_count", 1).put("drinking_amount", 1);
        }
        return launch();
    }

    /** Picks the first interest in the interest dialog. */
    static void interests(Activity info) throws Exception {
        info.findViewById(R.id.btnInterestChoice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_option_first).performClick();
        dialog.findViewById(R.id.button_confirm).performClick();
        Screens.settle();
    }

    /** From the main info of resume(steps) on to the next screens, as saved before. */
    Activity to(Class<? extends Activity> screen, int steps) throws Exception {
        Activity a = resume(steps);
        interests(a);
        a = click(a, R.id.btnNext);
        while (a.getClass() != screen) a = clickText(a, "다음");
        return a;
    }

    static java.util.List<View> all(View v) {
        java.util.List<View> out = new java.util.ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
