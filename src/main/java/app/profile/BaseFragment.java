/*
 * Base for the app's page fragments, with a loading dialog, screen analytics and a paused flag,
 * plus helpers that drive the host activity's shared header, title, banner, spinner, overlay and
 * bottom views by id. Most of the view helpers look their view up on the activity and return early
 * when activity is null. bindViews, called from a subclass's onCreateView, records the application
 * object, registers this fragment as current and then calls onViewBound. onFragmentResumed is the
 * hook a page overrides to set up its header, and onBackStackChanged and setActive call it only
 * while the fragment is resumed. A set of one-line aliases forwards to these same methods.
 */
package app.profile;

import app.util.AnalyticsTracker;
import app.util.AppConfig;
import app.util.ContextHelper;
import app.util.DialogHelper;
import app.util.Logger;
import app.dialog.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.room.AppViewModel;
import com.peldavio.someday.widget.AnyTextView;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFragment extends Fragment {
    public String screenName = "";
    public AnalyticsTracker tracker;

    public AppViewModel viewModel;
    /**
     * eventBus is the same view model instance as viewModel, since onCreate assigns both at once;
     * likewise phoneCertHelper is the same object as app once bindViews runs.
     */
    public AppViewModel eventBus;
    protected SomeDayApp app;
    protected SomeDayApp phoneCertHelper;
    /**
     * Set in onAttach to whatever context the fragment was attached with, even when that context
     * is not an Activity.
     */
    protected Context context;
    public int screenIndex;
    protected View rootView;
    protected LayoutInflater inflater;
    protected ViewGroup container;
    public Activity activity;

    private LoadingDialog loadingDialog;
    private Handler handler;

    /**
     * Set true in onDestroy and cleared in onResume and onStart. While it is true, showLoading does nothing.
     */
    private boolean paused = false;

    protected ContextHelper helper;

    private View overlayView = null;

    public String readyTabKey = "IsReadyToLoadMindTab";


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


    /**
     * Groups digits with the "#,###" pattern; for example, "1234567" becomes "1,234,567" in a
     * locale whose grouping separator is a comma. Integer.parseInt throws NumberFormatException
     * for non-digits, an empty string or a value beyond int range such as "3000000000".
     */
    public static String formatNumber(String str) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        int convertStr = Integer.parseInt(str);
        String result = decimalFormat.format(convertStr);
        return result;
    }

    /**
     * The whole string must match, so only 10 or 11 bare digits pass: "01012345678" gives
     * "010-1234-5678", and "0311234567" gives "031-123-4567" because the middle group backtracks
     * from 4 to 3 digits to leave 4 for the last. Anything else, including a number that already
     * has dashes, returns null.
     */
    public static String formatPhoneNumber(String number) {
        String phone_number = "(\\d{3})(\\d{3,4})(\\d{4})"; //정규식(정규표현식)
        Boolean match = Pattern.matches(phone_number, number); //정규식 체크
        String result = "";
        if (match) {  //정규식이 true
            result = number.replaceAll(phone_number, "$1-$2-$3");
        } else {

            result = null;
        }

        return result;
    }


    /**
     * Returns before building the dialog when activity is null, and skips show when the dialog is
     * already visible. Clearing the Handler queue first means a hide followed by a show within 100
     * ms leaves the dialog up; every exception is logged.
     */
    public void showLoading() {
        try {
            if (paused)
                return;

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (loadingDialog == null) {
                if (activity == null) return;

                loadingDialog = new LoadingDialog(activity);
            }
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setOverlayVisible(boolean yn) {
        if (activity == null) return;

        // The overlay is looked up once on the activity and cached; onDestroyView clears the cache.
        if (overlayView == null) {
            overlayView = activity.findViewById(R.id.popupOverlay);
        }
        if (yn) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = AnalyticsTracker.Companion.getInstance(activity);
        viewModel = eventBus = new ViewModelProvider(this).get(AppViewModel.class);
    }


    @Override
    public Context getContext() {
        // Falls back to the stored activity, then to getActivity(), when super.getContext() returns null.
        Context context = super.getContext();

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
    public void onDestroyView() {
        // Dropped before super.onDestroyView() so that a later setOverlayVisible looks the overlay up again
        // instead of reusing a stale view.
        overlayView = null;
        super.onDestroyView();
    }

    /**
     * paused is not set here, so showLoading still shows the dialog between onPause and onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        Logger.log("BaseFrag onResume " + screenName);

        // The screen report needs app, which only bindViews sets. An empty screenName falls back
        // to the simple class name here and to the fully qualified name in the event below.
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
        // Closing the dialog and clearing the Handler queue here stops a dismissal posted by
        // restartDismissTimer from running after the fragment has stopped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }


    /**
     * Throws ClassCastException unless getActivity() is a MainActivity.
     */
    public void openMainScreen(int tabIndex, Bundle args) {
        ((MainActivity) getActivity()).openPage(tabIndex, args);
    }

    /**
     * hideLoading and hideProgress land here: every pending message on the shared Handler is
     * dropped, and a single dismissal is posted 100 ms later.
     */
    public void restartDismissTimer() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        scheduleDismiss();
    }

    /**
     * Hook run by bindViews after rootView, inflater and container are set; on the first bind,
     * helper is not yet set while it runs.
     */
    public void onViewBound(View rootView) {

    }

    public void goBack() {
        Activity activity = getActivity();

        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Default header-menu action. When the fragment is attached, it hides the activity's
     * d_tvTitle2 view and passes an empty string to the application's updateNotiBadge. Any
     * exception is logged, including the one from a missing view.
     */
    public void clearTitleAndInput() {
        if (!isAdded())
            return;

        if (activity != null && app != null) {
            try {
                TextView d_tvTitle = activity.findViewById(R.id.d_tvTitle2);
                d_tvTitle.setVisibility(View.GONE);

                app.updateNotiBadge("");

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    public void goBackLater() {
        // This is a separate Handler, so the removals in showLoading, restartDismissTimer and onStop
        // never cancel this back press. It runs on a later main loop turn, not inline.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null)
                        getActivity().onBackPressed();
                } catch (Exception e) {
                    Logger.log(e.toString());
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * The default only logs; pages override it, and its callers here invoke it only while the
     * fragment is resumed.
     */
    public void onFragmentResumed() {
        Logger.log("BaseFrag onFragResume");
    }

    public void setTitle(String title) {
        try {
            if (activity != null) {
                TextView tvTitle = activity.findViewById(R.id.tvTitle);

                if (tvTitle == null) return;

                tvTitle.setText(title);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs an attached fragment, since it casts getActivity().getApplication(). The application
     * is told this is the current fragment before onViewBound runs, and helper is built only
     * afterwards.
     */
    public void bindViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        app = phoneCertHelper = (SomeDayApp) getActivity().getApplication();
        this.rootView = rootView;
        this.inflater = inflater;
        this.container = container;

        app.setCurrentFragment(this);

        this.onViewBound(rootView);

        helper = new ContextHelper(getActivity());
    }

    /**
     * The image is set even when the button is hidden, so a later show displays resId.
     */
    public void setLeftButton(boolean visible, int resId) {
        if (activity == null) return;

        ImageButton backButton = activity.findViewById(R.id.backButton);

        if (backButton == null) return;

        if (visible) backButton.setVisibility(View.VISIBLE);
        else backButton.setVisibility(View.GONE);

        backButton.setImageResource(resId);
    }

    /**
     * visible shows or hides the header layout and button together. The event flag appears only
     * when backResId is R.drawable.ic_home; for example, setHeader(true, R.drawable.ic_home,
     * false, "") shows the layout, button and flag and hides the title.
     */
    public void setHeader(boolean visible, int backResId, boolean titleVisible, String title) {
        if (activity == null) return;


        RelativeLayout layout = activity.findViewById(R.id.headerLayout);
        ImageButton backButton = activity.findViewById(R.id.headerButton);
        AnyTextView headerEventFlag = activity.findViewById(R.id.headerEventFlag);

        if (backButton == null) return;


        if (visible) {
            layout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);

            if (backResId == R.drawable.ic_home) {
                headerEventFlag.setVisibility(View.VISIBLE);
            } else {
                headerEventFlag.setVisibility(View.GONE);

            }

        } else {
            layout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            headerEventFlag.setVisibility(View.GONE);

        }

        backButton.setImageResource(backResId);

        TextView tvTitle = activity.findViewById(R.id.d_tvTitle2);

        // title must be non-null whenever titleVisible is true, because length() is called on it.
        if (titleVisible && title.length() > 0) {
                tvTitle.setBackgroundResource(R.drawable.mainbar_style_line2);
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    public void setBannerVisible(boolean yn, String url) {
        if (activity == null) return;

        RelativeLayout bannerLayout = activity.findViewById(R.id.d_bannerLayout);

        if (yn) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    public void setSpinnerVisible(boolean yn) {
        if (activity == null) return;
        if (yn) {
            activity.findViewById(R.id.d_spinnerLayout).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.d_spinnerLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while AppConfig.bottomViewFixed is true, leaving the bottom view as the
     * activity set it.
     */
    public void setBottomVisibility(int visibility) {
        if (activity != null && !AppConfig.bottomViewFixed) {
            activity.findViewById(R.id.d_scrollBottomView).setVisibility(visibility);
        }
    }

    /**
     * The one-line aliases from here on add no behaviour of their own. hideLoading and
     * hideProgress close the dialog through the 100 ms timer rather than at once, and
     * isFragmentVisible and isVisibleToUser both report isResumed().
     */
    public static String formatCount(String str) { return formatNumber(str); }

    public void hideLoading() { restartDismissTimer(); }

    public void showProgress() { showLoading(); }

    public void hideProgress() { restartDismissTimer(); }

    public Activity getHostActivity() { return getActivity(); }

    public Activity getParentActivity() { return getActivity(); }

    public Activity getMActivity() { return getActivity(); }

    public Context getHostContext() { return getContext(); }

    public Context getAppContext() { return getContext(); }

    public Context getMContext() { return getContext(); }

    public Bundle getArgs() { return getArguments(); }

    public LifecycleOwner getLifecycleOwner() { return getViewLifecycleOwner(); }

    public String getStringRes(int resId) { return getString(resId); }

    public AppViewModel getMainViewModel() { return viewModel; }

    public boolean isFragmentVisible() { return isResumed(); }

    public boolean isVisibleToUser() { return isResumed(); }

    public void startScreen(Intent intent) { startActivity(intent); }

    public void startIntent(Intent intent) { startActivity(intent); }

    /**
     * Goes through openMainScreen, so it carries the same MainActivity cast.
     */
    public void openPage(int pageId, Bundle args) { openMainScreen(pageId, args); }

    public void initBaseView(View rootView, LayoutInflater inflater, ViewGroup container) { bindViews(rootView, inflater, container); }

    public void setupBaseView(View rootView, LayoutInflater inflater, ViewGroup container) { bindViews(rootView, inflater, container); }

    /**
     * Called by MainActivity when its back stack changes and when a page is restored, so the page
     * in front sets its header again.
     */
    public void onBackStackChanged() {
        if (isResumed())
            onFragmentResumed();
    }

    /**
     * Only a true flag on a resumed fragment triggers onFragmentResumed; false does nothing.
     */
    public void setActive(boolean active) {
        if (active && isResumed())
            onFragmentResumed();
    }

    public void onPrevClick() {
        goBack();
    }

    /**
     * The header menu (and next) button: each page's clearTitleAndInput (notifications, save, report).
     */
    public void onMenuClick() {
        clearTitleAndInput();
    }

    /**
     * When the host is not a MainActivity, including when activity is null, this does nothing.
     */
    public void setTabsVisible(boolean visible) {
        if (activity instanceof MainActivity)
            ((MainActivity) activity).setTabsVisible(visible);
    }

    public void setNextButton(boolean visible, String text) {
        if (activity == null) return;
        TextView next = activity.findViewById(R.id.header_next_text); // header next (text) button
        if (next == null) return;
        next.setVisibility(visible ? View.VISIBLE : View.GONE);
        next.setText(text);
    }

    /**
     * A resId of 0 keeps the button's current image and changes only its visibility.
     */
    public void setRightButton(boolean visible, int resId) {
        if (activity == null) return;
        ImageButton right = activity.findViewById(R.id.header_right_button); // header right button
        if (right == null) return;
        right.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (resId != 0) right.setImageResource(resId);
    }

    /**
     * The badge shows count next to the menu button when countVisible and count is not empty.
     */
    public void setMenuButton(boolean visible, int resId, boolean countVisible, String count) {
        if (activity == null) return;
        ImageButton menu = activity.findViewById(R.id.header_btn_menu); // header menu button
        if (menu != null) {
            menu.setVisibility(visible ? View.VISIBLE : View.GONE);
            menu.setImageResource(resId);
        }
        TextView badge = activity.findViewById(R.id.header_badge); // header badge
        if (badge == null) return;
        // count is read only when visible and countVisible are both true; for example, (true, id,
        // true, "3") shows "3", while (true, id, true, "") hides the badge.
        badge.setVisibility(visible && countVisible && count.length() > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count);
    }

    /**
     * Per InputFilter, returning null keeps the inserted text and returning "" drops it. The
     * pattern is matched against the whole source, so the first pass of the loop decides: an
     * insertion made only of UTF-16 surrogate characters, such as a single emoji, brings up an
     * alert and is dropped. An empty insertion is kept.
     */
    protected InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                Pattern p = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+");
                Matcher m = p.matcher(source);
                if (m.matches()) {

                    String str = source.toString();
                    if(str.matches(".*-.*")){
                        return null;
                    }else {

                        DialogHelper dialogHelper = new DialogHelper();

                        dialogHelper.showAlert(getActivity(), getString(R.string.error_no_emoji));

                        return "";
                    }
                }
            }
            return null;
        }
    };

    /**
     * The child fragment of exactly this class, such as a pager page the fragment manager
     * restored, or null.
     */
    protected Fragment findChildFragment(Class<?> type) {
        // Comparing with == on getClass() leaves out subclasses of type; null entries in the list
        // are skipped.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type) return f;
        }
        return null;
    }
}
