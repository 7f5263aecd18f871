/*
 * Base for fragments hosted in an activity, giving each one a loading dialog, screen analytics and
 * a paused flag that follows the lifecycle. onAttach stores the host activity, and onCreate builds
 * the tracker and a view model scoped to this fragment. A subclass calls bindViews from its view
 * creation so that onViewBound runs with the fields already set. showLoading and
 * restartDismissTimer share one main-thread Handler: showing cancels any pending dismissal, and
 * hiding posts a dismissal 100 ms later.
 */
package app.profile;

import app.util.AnalyticsTracker;
import app.util.ContextHelper;
import app.util.Logger;
import app.dialog.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.room.AppViewModel;

public abstract class BaseDialogFragment extends Fragment {

    public String screenName = "";
    public AnalyticsTracker tracker;
    public AppViewModel viewModel;
    protected SomeDayApp app;
    public int screenIndex;
    protected View rootView;
    protected LayoutInflater inflater;
    protected ViewGroup container;
    public Activity activity;

    private LoadingDialog loadingDialog;
    private Handler handler;

    /**
     * True from onPause or onDestroy until onStart or onResume; while it is true, showLoading
     * returns without showing anything.
     */
    private boolean paused = false;

    protected ContextHelper helper;

    private View overlayView = null;

    public String readyTabKey = "IsReadyToLoadMindTab";


    /**
     * The Handler is made lazily here, so until the first dismissal is scheduled the removals in
     * showLoading and restartDismissTimer have nothing to clear.
     */
    private void scheduleDismiss() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(this::dismissDialog, 100);
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = AnalyticsTracker.Companion.getInstance(activity);
        viewModel = new ViewModelProvider(this).get(AppViewModel.class);
    }

    @Override
    public Context getContext() {
        Context context = super.getContext();

        // Falls back to the stored activity, then to getActivity().
        if (context != null) {
            return context;
        } else if (activity != null) {
            return activity;
        } else {
            return getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        paused = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        Logger.log("BaseFrag onResume" + screenName);

        // app is set only in bindViews, so a subclass that never calls it skips the screen report;
        // an empty screenName reports the simple class name instead.
        if (app != null) {
            if ("".equals(screenName)) {
                app.analytics.setCurrentScreen(
                        activity,
                        this.getClass().getSimpleName(),
                        this.getClass().getSimpleName()
                );
            } else {
                app.analytics.setCurrentScreen(
                        activity,
                        screenName,
                        screenName
                );
            }

        }

        // The event text uses the fully qualified class name here, not the simple name used for
        // the screen report above.
        if ("".equals(screenName)) {
            tracker.logEvent("screen", "onResume " + this.getClass().getName());
        } else {
            tracker.logEvent("screen", "onResume " + screenName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closing the dialog and clearing the queue here means no dismissal posted by
        // restartDismissTimer runs after the fragment has stopped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }

    public void openMainScreen(int tabIndex, Bundle args) {
        ((MainActivity) getActivity()).openPage(tabIndex, args);
    }

    /**
     * Drops every pending message on the shared Handler before posting a new dismissal, so
     * repeated calls leave only the latest 100 ms timer.
     */
    public void restartDismissTimer() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        scheduleDismiss();
    }

    public void onViewBound(View rootView) {

    }

    public void startActivityWith(Intent intent) { startActivity(intent); }

    /**
     * Must run while attached, since it reads the application from getActivity(). The fields are
     * set before onViewBound so an override can use them, but helper is built after it and is not
     * yet set there on the first bind.
     */
    public void bindViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        app = (SomeDayApp) getActivity().getApplication();
        this.rootView = rootView;
        this.inflater = inflater;
        this.container = container;

        this.onViewBound(rootView);

        helper = new ContextHelper(getActivity());

        Log.i("SomeDay", "fragment : " + this.getClass().getName());
    }

    /**
     * Clearing the Handler queue first drops a dismissal posted by an earlier restartDismissTimer;
     * for example, hiding at 0 ms and showing again at 40 ms leaves the dialog open instead of
     * closing it at 100 ms.
     */
    public void showLoading() {
        if (paused)
            return;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        try {
            loadingDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


}
