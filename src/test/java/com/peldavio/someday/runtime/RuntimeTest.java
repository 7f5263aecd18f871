package com.peldavio.someday.runtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.peldavio.someday.AppTest;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.fcm.MyFcmListenerService;

import org.robolectric.Robolectric;

import app.profile.BaseFragment;

/** Helpers of the runtime tests: a push delivered as FCM delivers it, and the page MainActivity shows. */
abstract class RuntimeTest extends AppTest {

    /** Delivers a data message to the app's FCM service on a worker thread, as FCM does. */
    static void push(String... keyValues) throws Exception {
        Bundle data = new Bundle();
        data.putString("from", "1234");
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        Thread fcm = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        fcm.start();
        fcm.join();
        Screens.settle();
    }

    /**
     * Starts the app from its launcher and opens MainActivity as soon as the intro starts it, as a
     * device does, while the calls the login sent on are still under way.
     */
    Activity launchPromptly() throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class, new Intent(context(), IntroActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // One message at a time: an answer queued behind the intro's start of MainActivity waits for it.
        for (int i = 0; i < 2000 && shadowOf(intro).peekNextStartedActivity() == null; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(2);
                i++;
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return Screens.follow(shadowOf(intro).getNextStartedActivity());
    }

    /** Lets the app run until the condition holds (work on its background threads too), at most a few seconds. */
    static void until(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Screens.settle();
    }

    /** The page MainActivity shows (its fragment in the page container). */
    static BaseFragment page(Activity main) {
        return (BaseFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(2131297577);
    }
}
