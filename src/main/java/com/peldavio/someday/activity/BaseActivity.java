package com.peldavio.someday.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.room.AppViewModel;

import app.dialog.LoadingDialog;
import app.util.AnalyticsTracker;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;

/**
 * Base of the app's activities. The subclasses reach the application under several names (app,
 * labelProvider, mApiProvider, baseActivity), the tracker as tracker or analytics and the shared
 * view model as viewModel, activityEventBus, eventBus or stateSource; each set holds one object.
 * initViews (or m_OnInitialize) runs right after setContentView, and one loading dialog stands
 * behind every show/hide name.
 */
public class BaseActivity extends AppCompatActivity {
    public SomeDayApp app;
    public SomeDayApp labelProvider;
    public SomeDayApp mApiProvider;
    public SomeDayApp baseActivity;
    protected Context context;
    public AnalyticsTracker tracker;
    public AnalyticsTracker analytics;
    public AppViewModel viewModel;
    public AppViewModel activityEventBus;
    public AppViewModel eventBus;
    public AppViewModel stateSource;
    protected static Context currentInstance;
    protected Class<?> loginTarget = LoginActivity.class;
    private LoadingDialog loadingDialog;

    /**
     * Drops an insertion made only of surrogate-pair characters (most emoji) and says why.
     */
    protected InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
        if (start < end && source.toString().matches("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+")) {
            new DialogHelper().showAlert(this, getString(R.string.error_no_emoji));
            return "";
        }
        return null;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = labelProvider = mApiProvider = baseActivity = (SomeDayApp) getApplication();
        context = this;
        tracker = analytics = AnalyticsTracker.Companion.getInstance(this);
        viewModel = activityEventBus = eventBus = stateSource = new ViewModelProvider(this).get(AppViewModel.class);
        app.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
        m_OnInitialize();
    }

    public void initViews() {
    }

    public void m_OnInitialize() {
    }

    public void showLoading() {
        if (isFinishing()) return;
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void showProgress() { showLoading(); }

    public void hideProgress() { hideLoading(); }

    public void showWaiting() { showLoading(); }

    public void hideWaiting() { hideLoading(); }

    public Context getContext() { return this; }

    public Context getActivityContext() { return this; }

    public Context getDialogContext() { return this; }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Takes the stored user number again before a fresh login.
     */
    public void reloadSession() {
        AppConstants.userNo = AppPrefs.getUserNo(this);
    }
}
