/*
 * Runs the app's main screen: a five-tab bottom bar, a header and one fragment container, with the
 * page in front tracked in m_fragment. openPage maps an integer page id to a fragment. Root pages
 * replace the container after the fragments tagged 0 to 2 are removed; sub-pages are added on top
 * with a back-stack entry. Each fragment is tagged with its screenIndex, so onBackPressed can pop
 * the current page and find the previous one from its "from" argument. Purchases arrive from the
 * billing lifecycle in dev builds or from PurchaseHelper otherwise, and pass through
 * processPurchase into saveChargeHistory, whose server reply updates hearts, owned items and the
 * screen. The activity also binds UserInOutService to report session spans, takes push tokens by
 * local broadcast and rechecks the server join state on resume.
 */
package com.peldavio.someday.activity;

import com.peldavio.someday.R;
import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callback.DialogClickListener;
import app.profile.PhotoCharmFragment;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.billing.billingrepo.BillingClientLifecycle;
import com.peldavio.someday.fragment.lovestyle.LoveStyleIntroActivity;
import com.peldavio.someday.service.UserInOutService;
import com.peldavio.someday.widget.AnyButton;
import com.android.billingclient.api.Purchase;
import com.lanrania.sdk.iap.IapResult;
import com.lanrania.sdk.iap.PurchaseData;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.JsonObject;
import androidx.activity.result.contract.ActivityResultContracts;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.profile.AcademicCertificationFragment;
import fragment.AskProposalDetailFragment;
import app.profile.AskProposalFragment;
import app.profile.BaseFragment;
import app.profile.CertificateFragment;
import fragment.CharmChargeFragment;
import fragment.CharmPointFragment;
import app.profile.AddressBookInviteFragment;
import app.profile.FaqFragment;
import app.profile.FilterFragment;
import app.profile.GuideFragment;
import app.profile.HoldingRequestFragment;
import app.profile.IdealTypeFragment;
import app.profile.IdealTypePriorityFragment;
import app.profile.IdealTypeSettingFragment;
import app.profile.InterviewAnswerModifyFragment;
import fragment.InterviewFragment;
import app.profile.JobCertFragment;
import app.profile.LikeUserFragment;
import app.profile.MainInfoModifyFragment;
import app.profile.MatchBoostFragment;
import fragment.MoreDetailFragment;
import app.profile.MoreViewFragment;
import app.profile.MyInfoFragment;
import app.profile.NoticeFragment;
import app.profile.NotificationSettingsFragment;
import app.profile.PasswordChangeFragment;
import app.profile.PhoneNumberInputFragment;
import app.profile.PhotoModifyFragment;
import app.profile.ProfileFragment;
import app.profile.SuspensionFragment;
import app.profile.ProfileStandbyFragment;
import app.profile.ProfileTabsFragment;
import app.profile.ReportFragment;
import app.profile.PinLockFragment;
import app.profile.InviteFragment;
import app.profile.SignOutDetailFragment;
import app.profile.SurveyFragment2;
import fragment.SurveyResultFragment;
import app.profile.SurveyVoteFragment;
import app.profile.UnmarriedCertFragment;
import app.profile.UserCharmFragment;
import com.google.android.gms.auth.api.identity.Identity;
import app.dorteza.HeartTabFragment;
import app.dibs.TabsFragment;
import app.model.ItemInfo;
import retrofit2.Call;
import app.notification.NotificationTabsFragment;
import onestore.PurchaseHelper;
import com.gun0912.tedpermission.TedPermission;
import app.billing.BillingParams;
import app.billing.ResponseListener;
import app.billing.TokenListener;
import app.text.TypefaceSpan;
import app.renvilin.ItemBuyFragment;
import app.renvilin.StoreFragment;
import app.util.AnalyticsTracker;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.CaptureManager;
import app.util.ContextHelper;
import app.util.DialogHelper;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.StringUtil;
import app.util.TextUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Implements View.OnClickListener so onClick can route the header buttons and the five tabs.
 * Implements PurchaseHelper.Callback so the store helper can hand purchase results, errors and
 * consumed tokens back to processPurchase and the dialogs here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PurchaseHelper.Callback {
    /**
     * Static reference to the latest MainActivity, assigned in onCreate; a second instance
     * replaces the first.
     */
    public static Context currentInstance;
    /**
     * Written only by showPaymentCompleteDialog: 10, 5 or 1, depending on which today_some SKU was
     * bought. Nothing in this class reads it.
     */
    public static int todaySomeBonusCount;
    /**
     * Set to 5 or 1 for a charm_point_top SKU or gift, in both saveChargeHistory and
     * showPaymentCompleteDialog. Nothing in this class reads it.
     */
    public static int charmPointBonusCount;
    public static Boolean initialFlag = false;
    public static Boolean cachedFlag = false;
    /**
     * Registered in registerActivityLaunchers. Its result carries a phone number, which is
     * normalised and handed to PhoneNumberInputFragment. It is public and is not launched inside
     * this class.
     */
    public ActivityResultLauncher<IntentSenderRequest> contactPickerLauncher;
    /**
     * Launched by openPage(29). Its callback refreshes the current page only when the activity
     * returns code 11.
     */
    public ActivityResultLauncher<Intent> loveStyleLauncher;
    private ImageButton mBtnPrev;
    private ImageButton mBtnMenu;
    /**
     * Preference wrapper created in onCreate; onBackPressed uses it to reset "no_noti" to false
     * when leaving a profile page.
     */
    public ContextHelper m_prefs;
    /**
     * Assigned only in initViews, and only when AppConfig.isMatchMode is true. showSearchBar,
     * hideSearchBar and setSearchButtonText dereference it, so they need match mode.
     */
    private ConstraintLayout bottomPanel;
    /**
     * onCreate sets exactly one of billingLifecycle and iapHelper: the billing lifecycle when
     * Logger.isDevBuild is true, PurchaseHelper otherwise. launchPurchaseFlow and onDestroy check
     * the same flag before using either one.
     */
    private BillingClientLifecycle billingLifecycle;
    private PurchaseHelper iapHelper;
    /**
     * Product id of the purchase last started through the billing lifecycle in launchPurchaseFlow.
     */
    private String pendingProductId;
    private Context appContext;
    /**
     * Stays null until userInOutConnection receives a LocalBinder. onStop and reportSessionEnd
     * skip their session report while it is null.
     */
    private UserInOutService userInOutService;
    /**
     * Request code compared in onActivityResult; a RESULT_OK under this code carries the body-type
     * extras.
     */
    private final int REQ_BODY_TYPE = 1000;
    /**
     * Result count last shown on the power search button. When checkPowerSearchItems gets an
     * "available" reply and this is 0, it shows the power_search_no_option_msg dialog instead of
     * refreshing results.
     */
    private int mSearchNum = 0;
    /**
     * Guard shared by hideBottomTabs and showBottomTabs, so each animation runs only on a real
     * change of state.
     */
    private boolean isBottomTabsHidden = false;
    /**
     * The page in front. Every navigation path reassigns it. openPage does so through the two
     * fragment helpers. onBackPressed does so by looking up the previous page's tag, and that
     * lookup yields null when no fragment carries the tag.
     */
    private BaseFragment m_fragment = null;
    /**
     * Tab views, labels and icons, indexed 0 to 4 in the order of main_tab_1 to main_tab_5.
     * initViews fills them and selectTab restyles them together.
     */
    private View[] mTabs = new View[5];
    private TextView[] tabTexts = new TextView[5];
    private ImageView[] tabIcons = new ImageView[5];
    private ImageView mNewMore = null;
    /**
     * True during the 2000 ms window after a first back press on a root page; exitHandler clears
     * it.
     */
    private boolean mBackPressedOnce = false;
    /**
     * Index of the highlighted tab, -1 until selectTab first runs. requestUserDetail switches on
     * it to pick the tab's root page.
     */
    private int mCurTab = -1;
    /**
     * Set when popBackStack throws IllegalStateException. onResumeFragments then performs the
     * deferred pop once and clears the flag.
     */
    private boolean pendingCommit = false;
    /**
     * Heart amounts read from keys "0" to "20" of the heart_savelist response. Only the first
     * eight feed heartMessages.
     */
    public String[] heartCounts = new String[21];
    public String[] heartMessages = new String[8];
    /**
     * Request code for LockActivity. Only a RESULT_OK under this code opens the first page.
     */
    private final int REQ_LOCKOUT = 1;
    private boolean purchaseInProgress = false;
    private boolean isServiceBound = false;
    /**
     * Session start, set once in onCreate. Every later report measures from this value.
     */
    private long sessionStartTime = 0L;
    private long sessionEndTime = 0L;
    private long sessionDuration = 0L;

    /**
     * Stores the service only when the binder is the service's LocalBinder. Any other binder
     * leaves userInOutService null, and onStop and reportSessionEnd then skip reporting.
     */
    ServiceConnection userInOutConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            if (iBinder instanceof UserInOutService.LocalBinder) {
                UserInOutService.LocalBinder binder = (UserInOutService.LocalBinder) iBinder;
                userInOutService = binder.getService();
                isServiceBound = true;
            }

            Logger.info("onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
            Logger.info("onServiceDisconnected");
        }

    };

    /**
     * Registered with LocalBroadcastManager for the action "tokenReceiver" in onCreate and
     * unregistered in onDestroy. The token is always saved locally. It is sent to the server only
     * when the stored user number is above 0, so a token that arrives before login is kept but not
     * registered here.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String extra = intent.getStringExtra("token");
            if (extra != null) {
                AppPrefs.saveFcmToken(appContext, extra);
                int userNo = AppPrefs.getUserNo(appContext);
                if (userNo > 0) {
                    registerPushToken(userNo, extra);
                }
            }
        }
    };

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread alongside onBackPressed.
     * Only message 0 is handled, and onBackPressed posts it with a 2000 ms delay.
     */
    Handler exitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mBackPressedOnce = false;
            }
        }
    };

    /**
     * Must run during onCreate. registerForActivityResult has to be called before the activity
     * reaches STARTED; calling it later throws.
     */
    private void registerActivityLaunchers() {
        contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            try {
                                // getPhoneNumberFromIntent throws ApiException when the result
                                // holds no number. The empty catch then drops the result and
                                // leaves the page unchanged.
                                String phone = Identity.getSignInClient(getContext()).getPhoneNumberFromIntent(result.getData());
                                Logger.info("phone : " + phone);
                                // Example: "+82 (10) 1234 5678" becomes "821012345678" after these
                                // replacements, "1012345678" once 82 is dropped, and "01012345678"
                                // once the 0 is added. Characters such as '-' are not stripped.
                                phone = phone.replaceAll("\\+", "");
                                phone = phone.replaceAll("\\(", "");
                                phone = phone.replaceAll("\\)", "");
                                phone = phone.replaceAll(" ", "");
                                // Strip the 82 country code and restore the leading 0 of a local number
                                if (phone.length() > 5) {
                                    if (phone.startsWith("82"))
                                        phone = phone.substring(2, phone.length());

                                    // Only a number that starts with "10" after stripping gets the
                                    // 0 back; any other prefix is kept as is. Strings of 5
                                    // characters or fewer skip both steps.
                                    if (phone.startsWith("10"))
                                        phone = "0" + phone;
                                }

                                // The number reaches the page only if the phone input page is
                                // still in front; otherwise it is discarded.
                                if (m_fragment instanceof PhoneNumberInputFragment)
                                    ((PhoneNumberInputFragment) m_fragment).setPhoneNumber(phone);
                            } catch (ApiException ae) {
                            }
                        }
                    }
                });

        loveStyleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only result code 11 triggers a refresh; RESULT_OK, RESULT_CANCELED and
                        // any other code are ignored. Which refresh runs depends on the page type
                        // in front, and for a HeartTabFragment only the right header button is
                        // hidden.
                        if (result.getResultCode() == 11) {
                            if (m_fragment instanceof ProfileFragment) {
                                ((ProfileFragment) m_fragment).refreshFirstTab();
                            } else if (m_fragment instanceof InterviewFragment) {
                                ((InterviewFragment) m_fragment).refresh();
                            } else if (m_fragment instanceof HeartTabFragment) {
                                setFragmentButtons(false, 0);
                            } else if (m_fragment instanceof ProfileTabsFragment) {
                                ((ProfileTabsFragment) m_fragment).refreshHeartTab();
                            }

                            // After the refresh the page title is set again from the page's
                            // "title" argument, when the page has arguments and that key is
                            // present.
                            String m_title = null;
                            if (m_fragment != null && m_fragment.getArguments() != null) {
                                m_title = m_fragment.getArguments().getString("title");
                            }

                            if (m_fragment != null) {
                                if (m_title != null)
                                    m_fragment.setTitle(m_title);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the push token to the server. The callback only delegates to ApiCallback, so failures
     * get whatever handling that class gives.
     */
    private void registerPushToken(int userNo, String token) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.registerPushToken("registerPushToken", userNo, token);
        call.enqueue(new ApiCallback(this, "registerPushToken") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
            }
        });
    }

    /**
     * Forwards to the current page's right header button and does nothing when no page is set.
     * Callers pass 0 or the back-arrow drawable as restId.
     */
    private void setFragmentButtons(boolean is_visible, int restId) {
        if (m_fragment != null) {
            m_fragment.setRightButton(is_visible, restId);
        }
    }

    /**
     * Wraps the zip in a multipart part named file_user_activity and uploads it for
     * AppConstants.userNo. A null file sends a null part; uploadUserActivity calls this only with
     * a non-null file.
     */
    private void uploadUserActivityLog(File zip) {
        MultipartBody.Part logImagePart = null;
        if (zip != null) {
            RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), zip);
            logImagePart = MultipartBody.Part.createFormData("file_user_activity", zip.getName(), file);
        }

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.saveLogToCloud(AppConstants.userNo, logImagePart);
        call.enqueue(new ApiCallback(this, "Log/saveLogToCloud_v2") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
            }
        });
    }

    /**
     * Every tab click passes through here, and the server decides whether the tab may open. Tab 1
     * asks for detail type 5 and every other tab for type 0. The loading indicator shown before
     * the call is hidden on both failure and success.
     */
    private void requestUserDetail(int userNo, int tab) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        int detailType = tab == 1 ? 5 : 0;
        Call<JsonObject> call = apiService.getUserDetail("user_detail", userNo, detailType);
        showLoading();
        call.enqueue(new ApiCallback(this, "user_detail") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                hideLoading();

                // screen_available defaults to false, so a response without it shows the msg text
                // and keeps the current page.
                boolean screenAvailable = response.optBoolean("screen_available", false);
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    String joinState = data.optString("f_join_state");
                    // A data object without f_join_state yields "" from optString. The user is
                    // then marked logged out, IntroActivity starts and finishAffinity closes every
                    // activity in this task.
                    if (joinState.equals("")) {
                        if (tracker != null)
                            tracker.track("error", "MainAct userDetail : f_join_state is missing");

                        AppPrefs.setLoggedIn(appContext, AppConstants.userNo, false);
                        Intent i = new Intent(appContext, IntroActivity.class);
                        startActivity(i);
                        finishAffinity();
                        return;
                    }
                    // The join state is updated even when the tab turns out to be unavailable
                    // below.
                    AppConstants.joinState = Integer.parseInt(joinState);
                }

                if (!screenAvailable) {
                    TextUtil.showMessage(MainActivity.this, response.optString("msg"));
                    return;
                }

                // selectTab sets mCurTab to tab, so the switch below always follows the requested
                // tab.
                selectTab(tab);
                Bundle b = new Bundle();
                switch (mCurTab) {
                    case 0:
                        // The root page of tab 0 depends on join state: 0 or 6 opens page 0, 1
                        // opens page 1, 4 opens page 50, and any other value opens page 2.
                        // Example: joinState 3 fails both tests and lands on openPage(2).
                        int state = AppConstants.joinState;
                        if (state != 0 && state != 6) {
                            if (state == 1) {
                                openPage(1, null);
                            } else if (state == 4) {
                                openPage(50, null);
                            } else {
                                openPage(2, null);
                            }
                        } else {
                            openPage(0, null);
                        }
                        break;
                    case 1:
                        // Tab 1 opens the store, page 5, on its inner tab 0.
                        b.putInt("tab", 0);
                        openPage(5, b);
                        break;
                    case 2:
                        openPage(8, null);
                        break;
                    case 3:
                        openPage(11, null);
                        break;
                    case 4:
                        openPage(30, null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the zip off the main thread in doInBackground and uploads it from onPostExecute on
     * the main thread. An IllegalStateException while reading tracker.getLog() yields null, and
     * then nothing is uploaded. The anonymous AsyncTask holds a reference to this activity until
     * it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public void uploadUserActivity() {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... args) {
                try {
                    return createUserActivityZip(tracker.getLog());
                } catch (IllegalStateException ise) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File zip) {
                super.onPostExecute(zip);
                if (zip != null)
                    uploadUserActivityLog(zip);
            }
        }.execute();
    }

    /**
     * Writes the text as the single entry user_activity.txt inside user_activity.zip, in the
     * app-specific external files directory UserActivity. Any earlier zip of that name is
     * replaced. Returns null when that directory is unavailable or any write fails.
     */
    private File createUserActivityZip(String text) {
        File file = null;
        ZipOutputStream zip = null;
        String filename = "user_activity.txt";
        String zipfilename = "user_activity.zip";
        File logDir = getExternalFilesDir("/" + "UserActivity" + "/");
        // getExternalFilesDir returns null when shared storage is not currently available.
        if (logDir == null)
            return file;

        if (!logDir.exists())
            logDir.mkdirs();

        file = new File(logDir, zipfilename);
        try {
            zip = new ZipOutputStream(new FileOutputStream(file));
            zip.putNextEntry(new ZipEntry(filename));
            // getBytes uses the platform default charset.
            byte[] data = text.getBytes();
            zip.write(data, 0, data.length);
            zip.closeEntry();
            // Closing inside the try means a failure while finishing the archive also returns
            // null, not a truncated file.
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }

        return file;
    }

    /**
     * Used when leaving page 42. The "from" argument is read before the pop because m_fragment
     * still refers to the page being left. After the pop, the page tagged with that id is looked
     * up and reactivated. No arguments gives -1, and a missing "from" key gives 0.
     */
    private void restoreCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int nFrom = -1;
        Fragment current = m_fragment;
        if (current != null && current.getArguments() != null)
            nFrom = m_fragment.getArguments().getInt("from");

        popBackStackSafely();
        m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nFrom));
        if (m_fragment != null) {
            m_fragment.setActive(true);
            // Tab visibility is reset only for these sources: 3, 2, 11 and 14 show the tabs, 43
            // and 15 hide them, and any other source keeps its current state.
            if (nFrom == 3) {
                m_fragment.setTabsVisible(true);
            } else if (nFrom == 43) {
                m_fragment.setTabsVisible(false);
            } else if (nFrom == 15) {
                m_fragment.setTabsVisible(false);
            } else if (nFrom == 2) {
                m_fragment.setTabsVisible(true);
            } else if (nFrom == 11) {
                m_fragment.setTabsVisible(true);
            } else if (nFrom == 14) {
                m_fragment.setTabsVisible(true);
            }
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later and
     * asynchronously, so userInOutService can still be null at an early onStop.
     */
    private void bindUserInOutService() {
        Intent intent = new Intent(this, UserInOutService.class);
        bindService(intent, userInOutConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Decides which half of onBackPressed runs. true marks a root page (0, 1, 2, 5, 8, 11, 30 or
     * 50), which gets the double-press exit handling. false sends onBackPressed on to pop back to
     * the previous page. With no page set it returns true.
     */
    private boolean canHandleBackPress() {
        if (m_fragment != null) {
            int pageId = m_fragment.screenIndex;
            if (pageId != 2 && pageId != 0 && pageId != 1 && pageId != 50 && pageId != 5 && pageId != 8
                    && pageId != 11 && pageId != 30) {
                return false;
            }
        }

        if (m_fragment != null) {
            int pageId = m_fragment.screenIndex;
            // On the store page, the first inner tab counts as root. On another inner tab the
            // store jumps to page 2 and returns false, unless it was opened from page 41 or 11. In
            // that case onBackPressed's page-5 branch pops back to that page, because openPage
            // stacked the store on top of it.
            if (pageId == 5) {
                if (((StoreFragment) m_fragment).isFirstTabSelected())
                    return true;

                if (m_fragment.getArguments() != null) {
                    int nFrom = m_fragment.getArguments().getInt("from");
                    if (nFrom != 41 && nFrom != 11)
                        openPage(2, new Bundle());
                } else {
                    openPage(2, new Bundle());
                }
                return false;
            }
            // The roots of tabs 2, 3 and 4 (pages 8, 11 and 30) send back to page 2 instead of
            // offering exit. The returned false then reaches onBackPressed, whose switch has no
            // branch for page 2.
            if (pageId == 8 || pageId == 11 || pageId == 30) {
                openPage(2, new Bundle());
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the server whether the given search type may run, then answers with a dialog or a
     * refresh of the results tab. labelProvider serves as the callback context, and the loading
     * indicator is hidden on both failure and success.
     */
    private void checkPowerSearchItems(int userNo, String type) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.checkIfUserHasItems("checkIfUserHasItems", AppConstants.userNo, type);
        showLoading();
        call.enqueue(new ApiCallback(labelProvider, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                hideLoading();

                boolean available = response.optBoolean("available", false);
                String message = response.optString("message", "");

                // Only the "power_search" type is handled. Any other type gets the request and the
                // loading indicator but no reaction.
                if (type.equals("power_search")) {
                    // When available, a zero result count shows a message dialog; otherwise the
                    // second results tab is refreshed and the search bar hidden.
                    if (available) {
                        if (mSearchNum == 0) {
                            DialogHelper.showMessageDialog(appContext, getString(R.string.power_search_no_option_msg));
                        } else {
                            ((TabsFragment) m_fragment).refreshSecondTab();
                            hideSearchBar();
                        }
                    } else {
                        // When unavailable and the message is empty, nothing is shown.
                        // heart_enough 1 offers cancel or OK, where OK opens the item purchase
                        // page for the 30-day power search. Any other value offers either buying
                        // that item or going to the heart store, page 7 on inner tab 1.
                        int heart_enough = response.optInt("heart_enough", 0);
                        if (!message.equals("")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                            builder.setMessage(message);

                            if (heart_enough == 1) {
                                builder.setNegativeButton(R.string.dialog_btn_cancel, (dialogInterface, i) -> {
                                });

                                builder.setPositiveButton(R.string.dialog_btn_ok, (dialogInterface, i) -> {
                                    Bundle b = new Bundle();
                                    // from=2 tells onBackPressed's page-6 branch to restore the
                                    // page tagged 2 with the today-some title and visible tabs.
                                    b.putInt("from", 2);
                                    b.putString("sku", "power_search_30_day");
                                    hideSearchBar();
                                    openPage(6, b);
                                });
                            } else {
                                builder.setNegativeButton(R.string.btn_buy_power_search, (dialog, which) -> {
                                    Bundle b = new Bundle();
                                    b.putInt("from", 2);
                                    b.putString("sku", "power_search_30_day");
                                    hideSearchBar();
                                    openPage(6, b);
                                });

                                builder.setPositiveButton(R.string.btn_go_heart_store, (dialog, which) -> {
                                    Bundle b = new Bundle();
                                    b.putInt("from", 2);
                                    b.putInt("tab", 1);
                                    hideSearchBar();
                                    openPage(7, b);
                                });
                            }

                            // Not cancelable, so the dialog closes only through one of its
                            // buttons.
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing before login, when the stored user number is 0. A missing join_state reads as
     * 0, so the app also restarts at IntroActivity whenever the cached state is not 0.
     */
    private void checkUserJoinState() {
        int userNo = AppPrefs.getUserNo(appContext);
        if (userNo == 0)
            return;

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getUserStatus("user/user_status_v2", userNo, 0, 1);
        call.enqueue(new ApiCallback(labelProvider, "user/user_status_v2") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                int joinState = response.optInt("join_state", 0);
                // Any difference from the join state cached by requestUserDetail restarts the app
                // at IntroActivity and closes the task.
                if (AppConstants.joinState != joinState) {
                    Intent i = new Intent(appContext, IntroActivity.class);
                    startActivity(i);
                    finishAffinity();
                }
            }
        });
    }

    /**
     * Forwards each back-stack change to whichever page m_fragment points at when the change is
     * delivered.
     */
    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager() != null && m_fragment != null) {
                    Log.d("TEST", "onBackStackChanged");
                    m_fragment.onBackStackChanged();
                }
            }
        };
    }

    /**
     * Consumes a pending link stored in preferences, where "-1" means none. Every target except
     * "4" receives from=2, so its page returns to page 2 on back. All three keys are reset to "-1"
     * afterwards, so a link is handled once.
     */
    private void handleDeepLink() {
        ContextHelper m_prefs;
        m_prefs = new ContextHelper(this);
        String link = m_prefs.getString("link", "-1");
        String shr_uf_no = m_prefs.getString("uf_no", "-1");
        String shr_uf_nm = m_prefs.getString("uf_nm", "-1");

        Bundle b = new Bundle();
        b.putInt("from", 2);
        if (link.equals("0")) {
            ;
        } else if (link.equals("1")) {
            openPage(37, b);
        } else if (link.equals("2")) {
            openPage(39, b);
        } else if (link.equals("3")) {
            openPage(2, b);
        } else if (link.equals("4")) {
            openPage(5, null);
        } else if (link.equals("5")) {
            openPage(7, b);
        } else if (link.equals("6")) {
            openPage(7, b);
        } else if (link.equals("7")) {
            // Only an empty stored number opens page 11. Any other value, including the "-1"
            // default, is parsed with Integer.valueOf and opens profile page 3 for that user.
            if (TextUtils.isEmpty(shr_uf_no)) {
                openPage(11, b);
            } else {
                b.putInt("user_no", Integer.valueOf(shr_uf_no));
                b.putString("user_name", shr_uf_nm);
                openPage(3, b);
            }
        } else if (link.equals("8")) {
            openPage(24, b);
        } else if (link.equals("9")) {
            openPage(41, b);
        } else if (link.equals("10")) {
            openPage(47, b);
        } else if (link.equals("11")) {
            // Link "11" opens the same invite page as link "8", with an extra boolean flag in its
            // arguments.
            b.putBoolean("press_kakao", true);
            openPage(24, b);
        }

        m_prefs.putString("link", "-1");
        m_prefs.putString("uf_no", "-1");
        m_prefs.putString("uf_nm", "-1");
    }

    /**
     * First navigation, run from onCreate or after LockActivity returns. next_frg_id is passed on
     * only when it is 202 or 47, and page_id defaults to page 2. The deep link runs after the
     * first page, so it can stack its own page on top.
     */
    private void handleIntentPage() {
        int nextFrgId = getIntent().getIntExtra("next_frg_id", -1);
        Bundle b = new Bundle();
        if (nextFrgId == 202) {
            b.putInt("next_frg_id", 202);
        } else if (nextFrgId == 47) {
            b.putInt("next_frg_id", 47);
        } else
            b = null;

        openPage(getIntent().getIntExtra("page_id", 2), b);
        handleDeepLink();

        // Once the pages are open, the matched badge is refreshed and the heart reward list
        // requested.
        labelProvider.refreshMatchedBadge();
        loadHeartSaveList();
    }

    /**
     * Header back button: the page reacts first, then the tab bar is shown and the pending title
     * cleared.
     */
    private void onPrevButtonClick() {
        if (m_fragment != null)
            m_fragment.onPrevClick();

        setTabsVisible(true);
        labelProvider.pendingTitle = "";
    }

    private void onMenuButtonClick() {
        if (m_fragment != null)
            m_fragment.onMenuClick();

        labelProvider.pendingTitle = "";
    }

    /**
     * When contacts permission (type 2) is denied and no rationale can be shown, a fixed dialog
     * with messageRes appears. Below API 23 there are no runtime rationales, so a denial always
     * shows it there. Every call then reports the type, with granted sent as 1 or 0.
     */
    void reportPermission(int type, boolean granted, int messageRes) {
        if (type == 2 && !granted && (Build.VERSION.SDK_INT < 23
                || !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))) {
            new MaterialDialog.Builder(this)
                    .contentColor(ContextCompat.getColor(this, R.color.dialog_content_text))
                    .content(messageRes)
                    .positiveText(R.string.dialog_btn_ok)
                    .cancelable(false)
                    .show();
        }

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.updatePermission("permissionUpdated", AppConstants.userNo, type, granted ? 1 : 0);
        call.enqueue(new ApiCallback(this, "permissionUpdated") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
            }
        });
    }

    /**
     * Stores the raw response in AppConfig.heartSaveList before parsing. getString("result_msg")
     * acts as a presence check: without that key, JSONException skips all parsing. Each key from
     * "0" to "20" must hold an object. The first missing key stops the loop, and the later slots
     * and heartMessages keep the values of the previous load, or null on the first load.
     */
    private void loadHeartSaveList() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getHeartSaveList("heart_savelist", AppConstants.userNo, AppConstants.gender);
        call.enqueue(new ApiCallback(this, "heart_savelist") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    AppConfig.heartSaveList = response;
                    response.getString("result_msg");
                    for (int i = 0; i <= 20; i++) {
                        JSONObject item = response.getJSONObject(String.valueOf(i));
                        heartCounts[i] = item.optString("heart_cnt", "0");
                    }
                    // Each message wraps the count at the same index in fixed text, so
                    // heartMessages[i] uses heartCounts[i] for i from 0 to 7.
                    heartMessages[0] = "\ub9e4\ub825\uc9c0\uc218\ub97c \ud3c9\uac00\ud558\uc2dc\uba74 \ud558\ud2b8 "
                            + heartCounts[0] + "\uac1c\ub97c \ub4dc\ub824\uc694!";
                    heartMessages[1] = "\ubaa8\ub4e0 \uc778\ud130\ubdf0\uc5d0 \ub2f5\ubcc0\ud558\uc2dc\uba74 \ud558\ud2b8 "
                            + heartCounts[1] + "\uac1c\ub97c \ub4dc\ub824\uc694!";
                    heartMessages[2] = "\uc9c4\ub2e8\uc744 \ubc1b\uc73c\uc2dc\uba74 \ud558\ud2b8 "
                            + heartCounts[2] + "\uac1c\ub97c \ub4dc\ub824\uc694!\n3\ubd84\uc774\uba74 OK!";
                    heartMessages[3] = "4\uac1c \ucc38\uc5ec \uc2dc\ub9c8\ub2e4 \ud558\ud2b8 "
                            + heartCounts[3] + "\uac1c\ub97c \ub4dc\ub824\uc694!";
                    heartMessages[4] = "\ucee4\ud480\uc131\uacf5 \ub9ac\ubdf0\ub97c \ub0a8\uae30\uba74 \ud558\ud2b8 "
                            + heartCounts[4] + "\uac1c\ub97c \ub4dc\ub824\uc694!";
                    heartMessages[5] = "\uc0ac\uc6a9\ub9ac\ubdf0\ub97c \ub0a8\uae30\uba74 \ud558\ud2b8 "
                            + heartCounts[5] + "\uac1c\ub97c \ub4dc\ub824\uc694!";
                    heartMessages[6] = "\ucd08\ub300\ubc1b\uc740 \uce5c\uad6c\uac00 \uc378\ub370\uc774\uc5d0 \uac00\uc785\ud558\uba74\n\ub450 \ubd84\uc5d0\uac8c \ubaa8\ub450 \ud558\ud2b8 "
                            + heartCounts[6] + "\uac1c\uc529 \ub4dc\ub824\uc694!";
                    heartMessages[7] = "\ucd94\ucc9c\ubc1b\uc740 \uc2e0\uaddc\ud68c\uc6d0\uc740 \ud558\ud2b8 "
                            + heartCounts[7] + "\uac1c\ub97c \ub4dc\ub824\uc694!";
                } catch (JSONException e) {
                    // Parse errors are reported through Logger.logApiError with the API name and
                    // the exception text.
                    Bundle bundle = new Bundle();
                    bundle.putString("api", "heart_savelist");
                    bundle.putString("exception", e.toString());
                    Logger.logApiError(labelProvider, bundle);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls the fragment manager's popBackStack(). An IllegalStateException from it sets pendingCommit, and
     * onResumeFragments then repeats the call once fragments are resumed.
     */
    private void popBackStackSafely() {
        try {
            getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException e) {
            pendingCommit = true;
            e.printStackTrace();
        }
    }

    /**
     * Installs or updates the store helper. On success, once connected, it runs
     * setupPurchaseClient and then queryPurchases; an error is only logged.
     */
    @Override
    public void launchUpdateOrInstall2() {
        iapHelper.launchUpdateOrInstall(new ResponseListener() {
            @Override
            public void onResponse(IapResult result) {
                if (result.isSuccess()) {
                    iapHelper.executeWhenConnected(new Runnable() {
                        @Override
                        public void run() {
                            setupPurchaseClient();
                            iapHelper.queryPurchases();
                        }
                    });
                } else {
                    Log.w("SomeDay", ("launchUpdateOrInstall() got an error response code: " + result.getResponseCode()));
                }
            }
        });
    }

    /**
     * Turns either purchase source into saveChargeHistory arguments. skuDetail, from
     * PurchaseHelper, wins when present; otherwise the billing-library Purchase supplies its first
     * product id. Price is sent as 0.0. repaired is 1 when openPage replays a stored pending
     * purchase and 0 from onPurchaseResult.
     */
    public void processPurchase(Purchase purchase, PurchaseData skuDetail, int pageId, int repaired) {
        String sku;
        String orderId;
        long ptime;
        String token;

        if (skuDetail != null) {
            sku = skuDetail.getProductId();
            orderId = skuDetail.getOrderId();
            ptime = skuDetail.getPurchaseTime();
            token = skuDetail.getPurchaseToken();
        } else {
            sku = purchase.getProducts().get(0);
            orderId = purchase.getOrderId();
            ptime = purchase.getPurchaseTime();
            token = purchase.getPurchaseToken();

            // A missing or empty order id is replaced by the user number and the current
            // milliseconds: user 123 at 1000 ms gives "123_1000".
            if (orderId == null)
                orderId = AppConstants.userNo + "_" + System.currentTimeMillis();
            else if (orderId.isEmpty())
                orderId = AppConstants.userNo + "_" + System.currentTimeMillis();
        }

        saveChargeHistory(sku, orderId, 0.0, "", ptime, token, pageId, repaired);
    }

    /**
     * Removes the fragments tagged "0", "1" and "2", the tags of pages 0, 1 and 2, before a root
     * page replaces the container. The removal adds no back-stack entry.
     */
    public void removeTabFragments() {
        for (int i = 0; i <= 2; i++) {
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (fragment != null)
                removeFragment(fragment);
        }
    }

    /**
     * A message containing either cancel marker, one of them "canceled", is dropped silently. Any
     * other failure shows a titled dialog with the message.
     */
    @Override
    public void onPurchaseError(String message) {
        if (!message.contains("결제가 취소") &&
                !message.contains("canceled")) {
            DialogHelper.showTitleMessageDialog(this, "결제 실패", message);
        }
    }

    public void removeFragmentById(int id) {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
        if (fragment != null)
            removeFragment(fragment);
    }

    /**
     * Skipped while the activity is finishing. commitAllowingStateLoss avoids the exception after
     * onSaveInstanceState, but the removal may be missing after state restoration.
     */
    public void removeFragment(BaseFragment fragment) {
        if (fragment == null)
            return;

        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Asks the store helper for its store code. Only a successful result is logged, and nothing is
     * stored.
     */
    @Override
    public void setupPurchaseClient() {
        iapHelper.getStoreCode(new TokenListener() {
            @Override
            public void onTokenConsumed(IapResult result, String storeCode) {
                if (result.isSuccess())
                    Log.d("SomeDay", ("onPurchaseClientSetupFinished: storeCode: " + storeCode));
            }
        });
    }

    /**
     * Used for root pages. replace removes whatever is in the container and records no back-stack
     * entry, so popBackStack cannot return to the page before it. m_fragment is set before the
     * commit, so code right after this call sees the new page while the transaction is still
     * pending. Nothing changes while the activity is finishing.
     */
    public void replaceFragmentInContainer(BaseFragment fragment) {
        if (!isFinishing()) {
            if (AppConfig.isMatchMode) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) findViewById(R.id.main_fragment_container).getLayoutParams();
                if (fragment instanceof ProfileTabsFragment) {
                } else if (fragment instanceof TabsFragment) {
                } else {
                }
            }
            m_fragment = fragment;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The tag is the page's screenIndex as a string. onBackPressed and removeFragmentById
            // find pages by this tag.
            transaction.replace(R.id.main_fragment_container, m_fragment, "" + m_fragment.screenIndex);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Records a completed store purchase on the server and applies the reply. A stored user number
     * of 0 aborts to IntroActivity. SKUs containing "heart" go to chargeHeart and all others to
     * store/buy_item_v4. The success handler updates the local heart count or owned items, then
     * picks the next screen by pageId.
     */
    public void saveChargeHistory(String sku, String orderId, double price, String zmqAgent, long ptime, String token, int pageId, int repaired) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call;
        String callName;

        int userNo = AppPrefs.getUserNo(this);
        if (userNo == 0) {
            if (tracker != null)
                tracker.track("error", "MainAct saveChargeHistory : userNo is missing");

            Intent i = new Intent(this, IntroActivity.class);
            startActivity(i);
            finishAffinity();
            return;
        }

        // The first order-id argument is one of four literal prefixes, chosen by Logger.isDevBuild
        // and Logger.isSandbox, followed by the current milliseconds. The store's own orderId is
        // sent as a separate argument.
        String exampleOrderId;
        if (Logger.isDevBuild) {
            if (Logger.isSandbox)
                exampleOrderId = "play_dev_" + System.currentTimeMillis();
            else
                exampleOrderId = "play_" + System.currentTimeMillis();
        } else {
            if (Logger.isSandbox)
                exampleOrderId = "one_dev_" + System.currentTimeMillis();
            else
                exampleOrderId = "one_" + System.currentTimeMillis();
        }

        String var = "";
        if (sku.contains("heart")) {
            call = apiService.chargeHeart(
                    "chargeHeart",
                    userNo,
                    0,
                    exampleOrderId,
                    "inapp",
                    orderId,
                    (int) price,
                    ptime,
                    sku,
                    token,
                    repaired
            );

            var = var + "api : REQ_CHARGEHEART";
            callName = "chargeHeart";
        } else {
            int show_free_gift_with_buy_item = 0;
            // The bonus gift value 5 is requested only when the SKU matches its paired preference
            // flag: ideal_type_setting_30 with item_exp_popup_bonus_2, or like_30 with
            // item_exp_popup_bonus_1. The success handler clears the same flag.
            if ((sku.contains("ideal_type_setting_30") && AppPrefs.getFlag(appContext, "item_exp_popup_bonus_2")) ||
                    (sku.contains("like_30") && AppPrefs.getFlag(appContext, "item_exp_popup_bonus_1")))
                show_free_gift_with_buy_item = 5;

            int is_buy_with_heart = 0;
            // AppConfig.pendingBuyFlag marks the purchase as bought with hearts; the success
            // handler resets it to false.
            if (AppConfig.pendingBuyFlag)
                is_buy_with_heart = 1;

            var = var + "api : REQ_BUYITEM";
            call = apiService.buyItem("store/buy_item_v4", userNo, 0, exampleOrderId, "inapp", orderId, (int) price, ptime, sku,
                    token, repaired, show_free_gift_with_buy_item, is_buy_with_heart);

            callName = "store/buy_item_v4";
        }

        // The tracked summary masks the purchase token as "****".
        var += "&user_no : " + userNo;
        var += "&is_buy_with_heart : " + "0";
        var += "&getOrderId : " + orderId;
        var += "&getPurchaseTime : " + ptime;
        var += "&getSku : " + sku;
        var += "&getPurchaseToken : " + "****";
        var += "&repaired : " + repaired;

        tracker.track("variable", var);

        showLoading();
        call.enqueue(new ApiCallback(this, callName) {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                hideLoading();

                int like_requested_cnt = 0;
                if (AppConfig.pendingBuyFlag)
                    AppConfig.pendingBuyFlag = false;

                // The tracked response masks the token too; the order id is passed to setScreen.
                tracker.track("api_response", sku + " " + "****");
                tracker.setScreen(orderId);

                if ((sku.contains("ideal_type_setting_30") && AppPrefs.getFlag(appContext, "item_exp_popup_bonus_2")))
                    AppPrefs.clearFlag(appContext, "item_exp_popup_bonus_2");
                else if (sku.contains("like_30") && AppPrefs.getFlag(appContext, "item_exp_popup_bonus_1"))
                    AppPrefs.clearFlag(appContext, "item_exp_popup_bonus_1");

                // The purchase time is recorded even when the server reports already_exist.
                PrefsHelper prefs = new PrefsHelper(appContext);
                prefs.setLastPurchaseTime(ptime);

                String sku_gift_1 = response.optString("sku_gift_1");
                boolean already_exist = response.optBoolean("already_exist", false);

                // already_exist true ends handling here: no count or item update, no navigation
                // and no dialog, so a replayed purchase leaves the screen as it is.
                if (!already_exist) {
                    if (sku.contains("heart"))
                        AppConstants.heartCount = response.optInt("heart_cnt");
                    else {
                        ItemInfo info = new ItemInfo();
                        info.sku = StringUtil.normalizeSku(sku);
                        info.isValid = true;

                        // Parsing uses the device's default time zone. A missing date makes
                        // optString return "", parse throws ParseException, and both dates become
                        // null while the item is still added.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            info.buyDate = dateFormat.parse(response.optString("buy_date"));
                            info.expirationDate = dateFormat.parse(response.optString("expiration_date"));
                        } catch (ParseException e) {
                            info.buyDate = null;
                            info.expirationDate = null;
                            e.printStackTrace();
                        }

                        // A new ItemInfo is appended for each successful purchase; existing
                        // entries for the same SKU are not replaced.
                        AppConstants.ownItems.add(info);
                    }

                    if (sku.contains("like_30_day"))
                        AppPrefs.setFlag(appContext, true);

                    // pageId 5 or 7 comes from openPage replaying a stored purchase. Hearts reopen
                    // page 7 on inner tab 2, and items rebuild the store on inner tab 1. Any other
                    // pageId, such as -1 from onPurchaseResult, shows a dialog instead.
                    if (pageId == 5 || pageId == 7) {
                        Bundle extras = new Bundle();
                        if (sku.contains("heart")) {
                            try {
                                if (m_fragment instanceof HeartTabFragment) {
                                    ((HeartTabFragment) m_fragment).refreshHeartCount();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.error(e);
                            }
                            extras.putInt("tab", 2);
                            openPage(7, extras);
                        } else {
                            extras.putInt("tab", 1);
                            removeTabFragments();
                            openPage(5, extras);
                        }
                    } else {
                        if (sku.contains("heart")) {
                            try {
                                if (m_fragment instanceof HeartTabFragment) {
                                    ((HeartTabFragment) m_fragment).refreshHeartCount();
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                                e.printStackTrace();
                            }

                            // Heart purchases show the server message, and its OK button runs
                            // onBackPressed.
                            String message = response.optString("message", "");
                            new MaterialDialog.Builder(appContext)
                                    .contentColor(ContextCompat.getColor(appContext, R.color.dialog_content_text))
                                    .content(message)
                                    .positiveText(R.string.dialog_btn_ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            onBackPressed();
                                        }
                                    })
                                    .cancelable(false)
                                    .show();
                        } else {
                            if (!sku_gift_1.equals("")) {
                                AppConfig.pendingBonusType = -1;
                                AppConfig.pendingBonusCount = 0;
                                AppConfig.pendingBonusFlag = false;
                            }

                            // Gift mapping: today_some_x_10, today_some_x_5 and today_some pass
                            // 10, 5 and 1 as like_requested_cnt to requestMatchSomePlus, whose
                            // success opens the completion dialog. charm_point_top gifts set
                            // charmPointBonusCount to 5 or 1 and go straight to the dialog, as
                            // does any other gift. Example: "today_some_x_5" gives 5 and calls
                            // requestMatchSomePlus(5, sku, gift).
                            if (sku_gift_1.equals("today_some_x_10")) {
                                like_requested_cnt = 10;
                            } else if (sku_gift_1.equals("today_some_x_5")) {
                                like_requested_cnt = 5;
                            } else if (sku_gift_1.equals("today_some")) {
                                like_requested_cnt = 1;
                            } else if (sku_gift_1.equals("charm_point_top_x_5")) {
                                charmPointBonusCount = 5;
                            } else if (sku_gift_1.equals("charm_point_top")) {
                                charmPointBonusCount = 1;
                            }

                            if (like_requested_cnt > 0)
                                requestMatchSomePlus(like_requested_cnt, sku, sku_gift_1);
                            else
                                showPaymentCompleteDialog(sku, sku_gift_1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates the power search button and stores count for checkPowerSearchItems. The label is a
     * fixed word, then the count passed through TextUtil.formatNumber, then a fixed suffix in
     * parentheses. The bold span covers the first two characters, the leading word, which indexOf
     * finds at position 0. Needs bottomPanel, so it works only in match mode.
     */
    public void setSearchButtonText(int count) {
        mSearchNum = count;

        AnyButton btn_power_search = (AnyButton) bottomPanel.findViewById(R.id.main_btn_power_search);
        String tempSearchText = "검색 (" + (TextUtil.formatNumber(String.valueOf(count))) + "명)";
        SpannableStringBuilder ssb = new SpannableStringBuilder(tempSearchText);
        Typeface typeFace = TextUtil.getTypeface(this, TextUtil.BOLD_FONT);
        ssb.setSpan(new TypefaceSpan("", typeFace), tempSearchText.indexOf("검색"), tempSearchText.indexOf("검색") + 2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        btn_power_search.setText(ssb);
    }

    /**
     * Resets all five tabs to the off icon, dark background and gray label, then styles nTab as
     * selected. nTab must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException after
     * mCurTab has already been set.
     */
    public void selectTab(int nTab) {
        int tempTabIcons[] = {R.drawable.tab_icon_1_off, R.drawable.tab_icon_2_off, R.drawable.tab_icon_3_off, R.drawable.tab_icon_4_off, R.drawable.tab_icon_5_off};
        int newTabIcons[] = {R.drawable.tab_icon_1_on, R.drawable.tab_icon_2_on, R.drawable.tab_icon_3_on, R.drawable.tab_icon_4_on, R.drawable.tab_icon_5_on};

        mCurTab = nTab;
        for (int i = 0; i < mTabs.length; i++) {
            tabIcons[i].setBackgroundResource(tempTabIcons[i]);
            mTabs[i].setBackgroundColor(Color.parseColor("#383f4b"));
            mTabs[i].setSelected(false);
            tabTexts[i].setTextColor(Color.parseColor("#afb0b4"));
        }

        tabIcons[nTab].setBackgroundResource(newTabIcons[nTab]);
        mTabs[nTab].setBackgroundColor(Color.parseColor("#282f3b"));
        mTabs[nTab].setSelected(true);
        tabTexts[nTab].setTextColor(Color.WHITE);
    }

    /**
     * Only successful results are recorded, with pageId -1 and repaired 0.
     */
    @Override
    public void onPurchaseResult(PurchaseData skuDetail, IapResult result) {
        if (result.isSuccess())
            processPurchase(null, skuDetail, -1, 0);
    }

    /**
     * Toggles each tab view on its own. openPage instead shows the whole main_bottom_tabs
     * container, and hideBottomTabs slides that container.
     */
    public void setTabsVisible(boolean setVisible) {
        if (setVisible == false) {
            for (int i = 0; i < 5; i++)
                mTabs[i].setVisibility(View.GONE);
        } else {
            for (int i = 0; i < 5; i++)
                mTabs[i].setVisibility(View.VISIBLE);
        }
    }

    public void setNewMoreVisible(boolean is_show) {
        Logger.debug("setVisible_NewMore , is_show : " + is_show);
        if (is_show) {
            mNewMore.setVisibility(View.VISIBLE);
        } else {
            mNewMore.setVisibility(View.GONE);
        }
    }

    /**
     * On OK, the purchased SKU decides the next page. Order matters because the checks use
     * contains: "today_some_x_10" must be tested before "today_some", which would also match it,
     * and the charm_point_top checks follow the same rule. Example: "today_some_x_5" sets
     * todaySomeBonusCount to 5 and opens page 2.
     */
    public void showPaymentCompleteDialog(String sku, String sku_gift_1) {
        Logger.info("showAlertPaymentComplete : " + sku);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("아이템 구매를 완료하였습니다.")
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle b = new Bundle();
                        if (sku.contains("today_some_x_10")) {
                            todaySomeBonusCount = 10;
                            openPage(2, b);
                        } else if (sku.contains("today_some_x_5")) {
                            todaySomeBonusCount = 5;
                            openPage(2, b);
                        } else if (sku.contains("today_some")) {
                            todaySomeBonusCount = 1;
                            openPage(2, b);
                        } else if (sku.contains("charm_point_top_x_5")) {
                            charmPointBonusCount = 5;
                            openPage(2, b);
                        } else if (sku.contains("charm_point_top")) {
                            charmPointBonusCount = 1;
                            openPage(2, b);
                        } else {
                            if (!sku_gift_1.equals("")) {
                                AppConfig.pendingBonusType = -1;
                                AppConfig.pendingBonusCount = 0;
                                AppConfig.pendingBonusFlag = false;
                            }

                            // today_some gifts change nothing here, because their count was sent
                            // by requestMatchSomePlus before this dialog opened. charm_point_top
                            // gifts set charmPointBonusCount.
                            if (sku_gift_1.equals("today_some_x_10") ||
                                    sku_gift_1.equals("today_some_x_5") ||
                                    sku_gift_1.equals("today_some")) {

                            } else {
                                if (sku_gift_1.equals("charm_point_top_x_5")) {
                                    charmPointBonusCount = 5;
                                } else if (sku_gift_1.equals("charm_point_top")) {
                                    charmPointBonusCount = 1;
                                }
                            }

                            // With AppConfig.popupPending set, the dialog returns through
                            // onBackPressed; otherwise the store opens on inner tab 1.
                            if (AppConfig.popupPending)
                                onBackPressed();
                            else {
                                b.putInt("tab", 1);
                                openPage(5, b);
                            }
                        }
                    }
                });
        // show() throws BadTokenException when the activity's window is gone; the exception is
        // tracked instead of crashing the app.
        try {
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            tracker.track("exception", e.toString());
        }
    }

    public void showSearchBar() {
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the bar back to translationY 0 over 150 ms, undoing hideBottomTabs. The flag is
     * updated before the animation starts, so a repeated call during it returns at once.
     */
    public void showBottomTabs() {
        if (!isBottomTabsHidden) return; // 이미 보이고 있으면 아무것도 안 함

        isBottomTabsHidden = false;
        View bottomTabs = findViewById(R.id.main_bottom_tabs); // 하단 탭 View ID

        if (bottomTabs != null) {
            bottomTabs.animate()
                    .translationY(0)
                    .setDuration(150) // 애니메이션 시간 0.15초
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomTabs.clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
    }

    /**
     * Consumes only the first entry; an empty list does nothing.
     */
    @Override
    public void onTokenConsumed(List purchases) {
        if (purchases.size() > 0)
            iapHelper.consume((PurchaseData) purchases.get(0));
    }

    /**
     * Used for sub-pages. add keeps the previous page in the manager under its tag, and the
     * back-stack entry lets popBackStack remove the new page; onBackPressed's tag lookups rely on
     * both. Unlike replaceFragmentInContainer, it does not check isFinishing.
     */
    public void replaceCurrentFragment(BaseFragment fragment) {
        if (AppConfig.isMatchMode) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) findViewById(R.id.main_fragment_container).getLayoutParams();
            if (fragment instanceof ProfileTabsFragment) {
            } else if (fragment instanceof TabsFragment) {
            } else {
            }
        }
        m_fragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.main_fragment_container, m_fragment, "" + m_fragment.screenIndex);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Central navigation by page id. Root pages (0, 1, 2, 8, 11, 30, 50, and store page 5 unless
     * opened from 41 or 11) clear the tab fragments and replace the container. Other pages are
     * stacked with replaceCurrentFragment, with extra as their arguments. Most branches also
     * select the tab the page belongs to.
     */
    public void openPage(int id, Bundle extra) {
        Logger.info("createFragment id : " + id);

        if (extra != null)
            Logger.info("bundle : " + extra.toString());
        else
            Logger.info("bundle null");

        if (m_fragment != null)
            Logger.info("m_fragment.m_id = " + m_fragment.screenIndex);
        else
            Logger.info("m_fragment null");

        // Requesting the page already shown is ignored, except for pages that need a reload
        if (m_fragment != null) {
            // Example: on page 11, openPage(11) returns at once. A repeat of page 2 or page 8
            // always rebuilds it, and page 7 rebuilds only while a pending purchase is stored.
            // Page 5 reloads the store here and then continues into the switch.
            int currentId = m_fragment.screenIndex;
            if (currentId == id && currentId != 2) {
                if (currentId == 5) {
                    removeTabFragments();
                    replaceFragmentInContainer(StoreFragment.newInstance(id, extra));
                } else if (currentId != 8 && (currentId != 7 || new PrefsHelper(this).getPendingPurchase() == null)) {
                    return;
                }
            }
        }

        // Page 42 keeps the header and tab bar as they are, and page 3 keeps the tab bar. Every
        // other page shows the tab bar and hides the header's previous button, right button, next
        // text and badge before the new page is created.
        if (id != 42) {
            if (id != 3) {
                findViewById(R.id.main_bottom_tabs).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.header_btn_prev).setVisibility(View.GONE);
            findViewById(R.id.header_right_button).setVisibility(View.GONE);
            findViewById(R.id.header_next_text).setVisibility(View.GONE);
            findViewById(R.id.header_badge).setVisibility(View.GONE);
        }

        // Cleared on every navigation, so onBackPressed's store branch acts on it only if nothing
        // has navigated since it was set.
        AppConfig.pendingTabFlag = false;
        CaptureManager.apply(this);
        switch (id) {
            case 0:
                removeTabFragments();
                replaceFragmentInContainer(ProfileStandbyFragment.newInstance(id, extra));
                selectTab(0);
                break;
            case 1:
                removeTabFragments();
                replaceFragmentInContainer(SuspensionFragment.newInstance(id, extra));
                selectTab(0);
                break;
            case 2:
                removeTabFragments();
                if (AppConfig.isMatchMode) {
                    replaceFragmentInContainer(TabsFragment.newInstance(id, extra));
                } else
                    replaceFragmentInContainer(ProfileTabsFragment.newInstance(id, extra));
                selectTab(0);
                break;
            case 3:
                replaceCurrentFragment(ProfileFragment.newInstance(id, extra));
                selectTab(0);
                break;
            case 4:
                replaceCurrentFragment(ReportFragment.newInstance(id, extra));
                break;
            case 5: {
                // A purchase stored in PrefsHelper takes precedence. Instead of showing the store,
                // it is replayed through processPurchase with pageId 5 and repaired 1, and
                // saveChargeHistory reopens the store on success.
                PrefsHelper preferences = new PrefsHelper(appContext);
                if (preferences.getPendingPurchase() == null) {
                    if (billingLifecycle != null) {
                        billingLifecycle.queryProducts();
                    }

                    if (extra != null) {
                        // Opened from page 41 or 11, the store is stacked so back can return
                        // there; from anywhere else it becomes a root page.
                        if (extra.getInt("from", -1) == 41) {
                            replaceCurrentFragment(StoreFragment.newInstance(id, extra));
                        } else if (extra.getInt("from", -1) == 11) {
                            replaceCurrentFragment(StoreFragment.newInstance(id, extra));
                        } else {
                            removeTabFragments();
                            replaceFragmentInContainer(StoreFragment.newInstance(id, extra));
                        }
                    } else {
                        removeTabFragments();
                        replaceFragmentInContainer(StoreFragment.newInstance(id, extra));
                    }
                    selectTab(1);
                    break;
                }
                processPurchase(preferences.getPendingPurchase(), null, 5, 1);
                break;
            }
            case 6:
                replaceCurrentFragment(ItemBuyFragment.newInstance(id, extra));
                break;
            case 7: {
                PrefsHelper prefs = new PrefsHelper(appContext);
                if (prefs.getPendingPurchase() == null) {
                    if (billingLifecycle != null) {
                        billingLifecycle.queryProducts();
                    }
                    replaceCurrentFragment(HeartTabFragment.newInstance(id, extra));
                    selectTab(1);
                    break;
                }
                processPurchase(prefs.getPendingPurchase(), null, 7, 1);
                break;
            }
            case 8:
                removeTabFragments();
                replaceFragmentInContainer(SurveyFragment2.newInstance(id, extra));
                selectTab(2);
                break;
            case 9:
                replaceCurrentFragment(SurveyVoteFragment.newInstance(id, extra));
                selectTab(2);
                break;
            case 10:
                replaceCurrentFragment(SurveyResultFragment.newInstance(id, extra));
                selectTab(2);
                break;
            case 11:
                removeTabFragments();
                replaceFragmentInContainer(MyInfoFragment.newInstance(id, extra));
                selectTab(3);
                break;
            case 12:
                replaceCurrentFragment(MainInfoModifyFragment.newInstance(id, extra));
                break;
            case 13:
                replaceCurrentFragment(PhoneNumberInputFragment.newInstance(id, extra));
                break;
            case 14:
                replaceCurrentFragment(PhotoModifyFragment.newInstance(id, extra));
                selectTab(3);
                break;
            case 15:
                replaceCurrentFragment(InterviewFragment.newInstance(id, extra));
                break;
            case 16:
                replaceCurrentFragment(InterviewAnswerModifyFragment.newInstance(id, extra));
                break;
            case 17:
                replaceCurrentFragment(IdealTypeSettingFragment.newInstance(id, extra));
                selectTab(3);
                break;
            case 18:
                replaceCurrentFragment(IdealTypeFragment.newInstance(id, extra));
                selectTab(3);
                break;
            case 19:
                replaceCurrentFragment(CertificateFragment.newInstance(id, extra));
                selectTab(3);
                break;
            case 20:
                replaceCurrentFragment(UnmarriedCertFragment.newInstance(id, extra));
                break;
            case 21:
                replaceCurrentFragment(JobCertFragment.newInstance(id, extra));
                break;
            case 22:
                replaceCurrentFragment(AcademicCertificationFragment.newInstance(id, extra));
                break;
            case 23:
                replaceCurrentFragment(UserCharmFragment.newInstance(id, extra));
                break;
            case 24:
                replaceCurrentFragment(InviteFragment.newInstance(id, extra));
                selectTab(3);
                break;
            case 25:
                replaceCurrentFragment(PhotoCharmFragment.newInstance(id, extra));
                break;
            case 26:
                replaceCurrentFragment(CharmChargeFragment.newInstance(id, extra));
                break;
            case 27: {
                // Pages 27 and 45 first request READ_CONTACTS. No fragment is created here; the
                // listener receives the page id and arguments.
                TedPermission.Builder builder = TedPermission.with(this)
                        .setPermissionListener(new CharmContactsPermissionListener(this, id, extra))
                        .setPermissions(Manifest.permission.READ_CONTACTS);
                builder.check();
                break;
            }
            case 28:
                replaceCurrentFragment(CharmPointFragment.newInstance(id, extra));
                break;
            case 29: {
                // Page 29 is an activity, not a fragment. m_fragment stays the same, and
                // loveStyleLauncher handles the result.
                Intent intent = new Intent(this, LoveStyleIntroActivity.class);
                loveStyleLauncher.launch(intent);
                break;
            }
            case 30:
                removeTabFragments();
                replaceFragmentInContainer(MoreViewFragment.newInstance(id, extra));
                selectTab(4);
                break;
            case 31:
                replaceCurrentFragment(PinLockFragment.newInstance(id, extra));
                break;
            case 32:
                replaceCurrentFragment(AskProposalDetailFragment.newInstance(id, extra));
                break;
            case 33:
                replaceCurrentFragment(FaqFragment.newInstance(id, extra));
                break;
            case 34:
                replaceCurrentFragment(HoldingRequestFragment.newInstance(id, extra));
                break;
            case 35:
                replaceCurrentFragment(GuideFragment.newInstance(id, extra));
                break;
            case 36:
                replaceCurrentFragment(SignOutDetailFragment.newInstance(id, extra));
                break;
            case 37:
                replaceCurrentFragment(NoticeFragment.newInstance(id, extra));
                selectTab(4);
                break;
            case 38:
                replaceCurrentFragment(FaqFragment.newInstance(id, extra));
                selectTab(4);
                break;
            case 39:
                replaceCurrentFragment(AskProposalFragment.newInstance(id, extra));
                selectTab(4);
                break;
            case 41:
                replaceCurrentFragment(NotificationTabsFragment.newInstance(id, extra));
                break;
            case 42:
                replaceCurrentFragment(PhotoCharmFragment.newInstance(id, extra));
                break;
            case 43:
                replaceCurrentFragment(LikeUserFragment.newInstance(id, extra));
                break;
            case 44:
                replaceCurrentFragment(MoreDetailFragment.newInstance(id, extra));
                break;
            case 45: {
                TedPermission.Builder builder_2 = TedPermission.with(this)
                        .setPermissionListener(new CharmContactsPermissionListener(this, id, extra))
                        .setPermissions(Manifest.permission.READ_CONTACTS);
                builder_2.check();
                break;
            }
            case 46:
                replaceCurrentFragment(MatchBoostFragment.newInstance(id, extra));
                break;
            case 47:
                replaceCurrentFragment(NotificationSettingsFragment.newInstance(id, extra));
                break;
            case 48:
                replaceCurrentFragment(FilterFragment.newInstance(id, extra));
                break;
            case 49:
                selectTab(3);
                replaceCurrentFragment(IdealTypePriorityFragment.newInstance(id, extra));
                break;
            case 50:
                removeTabFragments();
                replaceFragmentInContainer(PasswordChangeFragment.newInstance(id, extra));
                selectTab(0);
                break;
            // Ids without a case, such as 40, only get the header reset above and leave m_fragment
            // unchanged.
            default:
                break;
        }
    }

    /**
     * Binds the views after the base class's setup. The five tab views share this activity as
     * click listener. In match mode tab 0 is relabelled and the bottom panel's refresh and power
     * search buttons are wired; both act only when the current page is a TabsFragment.
     */
    @Override
    public void initViews() {
        super.initViews();

        mTabs[0] = findViewById(R.id.main_tab_1);
        mTabs[1] = findViewById(R.id.main_tab_2);
        mTabs[2] = findViewById(R.id.main_tab_3);
        mTabs[3] = findViewById(R.id.main_tab_4);
        mTabs[4] = findViewById(R.id.main_tab_5);

        tabTexts[0] = (TextView) findViewById(R.id.main_tab_text_1);
        tabTexts[1] = (TextView) findViewById(R.id.main_tab_text_2);
        tabTexts[2] = (TextView) findViewById(R.id.main_tab_text_3);
        tabTexts[3] = (TextView) findViewById(R.id.main_tab_text_4);
        tabTexts[4] = (TextView) findViewById(R.id.main_tab_text_5);

        if (AppConfig.isMatchMode) {
            tabTexts[0].setText("매칭");
        }

        tabIcons[0] = (ImageView) findViewById(R.id.main_tab_icon_1);
        tabIcons[1] = (ImageView) findViewById(R.id.main_tab_icon_2);
        tabIcons[2] = (ImageView) findViewById(R.id.main_tab_icon_3);
        tabIcons[3] = (ImageView) findViewById(R.id.main_tab_icon_4);
        tabIcons[4] = (ImageView) findViewById(R.id.main_tab_icon_5);

        for (int i = 0; i < mTabs.length; i++)
            mTabs[i].setOnClickListener(this);

        mNewMore = (ImageView) findViewById(R.id.main_new_more);
        mBtnPrev = (ImageButton) findViewById(R.id.header_btn_prev);
        mBtnPrev.setOnClickListener(this);
        mBtnMenu = (ImageButton) findViewById(R.id.header_btn_menu);
        mBtnMenu.setBackgroundResource(R.drawable.bg_header_menu_button);
        mBtnMenu.setImageResource(R.drawable.ic_header_noti);

        findViewById(R.id.header_btn_prev).setOnClickListener(this);
        mBtnMenu.setOnClickListener(this);
        findViewById(R.id.header_next_text).setOnClickListener(this);

        // bottomPanel is assigned only here, so in normal mode it stays null.
        if (AppConfig.isMatchMode) {
            bottomPanel = (ConstraintLayout) findViewById(R.id.main_bottom_panel);
            Button btn_refresh = (Button) bottomPanel.findViewById(R.id.main_btn_refresh);
            AnyButton btn_power_search = (AnyButton) bottomPanel.findViewById(R.id.main_btn_power_search);

            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_fragment instanceof TabsFragment) {
                        ((TabsFragment) m_fragment).refreshFirstTab();
                    }
                }
            });

            btn_power_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_fragment instanceof TabsFragment) {
                        checkPowerSearchItems(-1, "power_search");
                    }
                }
            });
        }
    }

    public void hideSearchBar() {
        bottomPanel.setVisibility(View.GONE);
    }

    /**
     * The current page receives the result first. For REQ_BODY_TYPE, the text is the main label
     * followed by ", " and an extra label for each true flag: bodyType 2 with flags {false, true,
     * true} gives label(2) + ", " + extra(1) + ", " + extra(2). REQ_LOCKOUT with RESULT_OK opens
     * the first page; any other lock result opens none.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = m_fragment;
        if (current != null)
            current.onActivityResult(requestCode, resultCode, data);

        Log.d("SomeDay", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_BODY_TYPE) {
                AppConstants.bodyType = data.getIntExtra("body_type", 0);
                AppConstants.bodyTypes = data.getBooleanArrayExtra("body_type2");
                AppConstants.bodyTypeText = labelProvider.getBodyTypeLabel(AppConstants.bodyType);
                for (int i = 0; i < AppConstants.bodyTypes.length; i++) {
                    if (AppConstants.bodyTypes[i])
                        AppConstants.bodyTypeText += ", " + labelProvider.getBodyTypeExtraLabel(AppConstants.gender, i);
                }
            } else if (requestCode == REQ_LOCKOUT) {
                handleIntentPage();
            }
        }
    }

    /**
     * Runs in three stages. Root pages, where canHandleBackPress is true, get double-press exit:
     * the first press shows a toast and opens a 2000 ms window, and a second press inside it shows
     * the exit prompt. Otherwise, page 6 clears popupPending and page 3 may consume the press.
     * Finally the switch pops the current page and restores the page tagged with its "from"
     * argument, resetting title, tab and header buttons.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("MainAct onBackPressed");
        if (canHandleBackPress()) {
            if (!mBackPressedOnce) {
                if (m_fragment != null) {
                    // On the store, a set pendingTabFlag jumps to page 2 and stops. Otherwise
                    // StoreFragment.onBack runs, and the press still opens the exit window.
                    if (m_fragment.screenIndex == 5) {
                        if (AppConfig.pendingTabFlag) {
                            AppConfig.pendingTabFlag = false;
                            openPage(2, null);
                            return;
                        }
                        ((StoreFragment) m_fragment).onBack();
                    } else if (m_fragment.screenIndex == 2 && AppConfig.isMatchMode
                            && ((TabsFragment) m_fragment).currentTab == 1) {
                        if (((TabsFragment) m_fragment).getSubPage() == 0) {
                            ((TabsFragment) m_fragment).viewPager.setCurrentItem(0);
                            return;
                        }
                        ((TabsFragment) m_fragment).setSubPage(0);
                        return;
                    }
                }

                mBackPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.back_press_exit_msg), Toast.LENGTH_SHORT).show();
                exitHandler.sendEmptyMessageDelayed(0, 2000);
            } else
                TextUtil.showExitPrompt(this);

            return;
        }

        if (m_fragment != null) {
            if (m_fragment.screenIndex == 6) {
                AppConfig.popupPending = false;
            } else if (m_fragment.screenIndex == 3 && ((ProfileFragment) m_fragment).navigateBack()) {
                return;
            }
        }

        FragmentManager fm = getSupportFragmentManager();

        // onBackPressed runs on the UI thread, so runOnUiThread executes the reset immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CaptureManager.reset(getWindow());
            }
        });

        if (m_fragment == null)
            return;

        Logger.debug("onBackPressed, m_fragment.m_id : " + m_fragment.screenIndex);
        String emptyCount = "";
        switch (m_fragment.screenIndex) {
            // handleBackPress false keeps the profile open. Otherwise the page tagged with "from"
            // comes back, no_noti is reset to false and tab 0 is highlighted.
            case 3: {
                if (!((ProfileFragment) m_fragment).handleBackPress())
                    return;

                int nPrevPage = m_fragment.getArguments().getInt("from");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                m_prefs.putBoolean("no_noti", false);
                selectTab(0);
                break;
            }
            case 4:
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(3));
                break;
            // Without arguments the store returns to page 2; with arguments but no "from" key,
            // getInt yields 0. Page 41 gets its title back with tabs hidden, and page 11 gets its
            // title and tab 3.
            case 5: {
                int nPrevPage = 2;
                if (m_fragment.getArguments() != null)
                    nPrevPage = m_fragment.getArguments().getInt("from");

                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (nPrevPage == 41) {
                    if (m_fragment != null) {
                        m_fragment.setTitle(getString(R.string.page_title_notification));
                        m_fragment.setTabsVisible(false);
                    }
                    break;
                }
                if (nPrevPage == 11) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_my_info));
                    selectTab(3);
                }
                break;
            }
            case 6: {
                // The pop runs first, yet getArguments still works, because m_fragment keeps
                // referring to the popped page object until it is reassigned.
                popBackStackSafely();
                int nPrevPage = m_fragment.getArguments().getInt("from");
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                // Each known source gets its own title and header setup. An unknown source is only
                // logged, with m_fragment already pointing at whatever carries that tag.
                if (nPrevPage == 2) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                if (nPrevPage == 3) {
                    if (m_fragment != null)
                        m_fragment.setTitle(m_fragment.getArguments().getString("user_name"));
                    setFragmentButtons(false, R.drawable.ic_back_arrow);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(false);
                    break;
                }
                if (nPrevPage == 18) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_ideal_type));
                    break;
                }
                if (nPrevPage == 5) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_store));
                    setFragmentButtons(false, 0);
                    break;
                }
                if (nPrevPage == 14) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_photo_modify));
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                if (nPrevPage == 37) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_notice));
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                if (nPrevPage == 38) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_faq));
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                Log.i("SomeDay", "pageId = " + nPrevPage);
                break;
            }
            case 7: {
                int nPrevPage = m_fragment.getArguments().getInt("from");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));

                if (m_fragment != null)
                    m_fragment.setNextButton(false, getString(R.string.next_button_save));

                if (nPrevPage == 11) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_my_info));
                    selectTab(3);
                    break;
                }
                if (nPrevPage == 6) {
                    if (m_fragment != null)
                        m_fragment.setTitle("아이템 구매하기");
                    setFragmentButtons(false, R.drawable.ic_back_arrow);
                    break;
                }
                if (nPrevPage == 2) {
                    selectTab(0);
                    break;
                }
                if (nPrevPage == 3) {
                    selectTab(0);
                    setFragmentButtons(false, R.drawable.ic_back_arrow);
                    break;
                }
                if (nPrevPage == 24) {
                    selectTab(3);
                    setFragmentButtons(true, R.drawable.ic_back_arrow);
                    break;
                }
                // 300 is not a fragment tag. It marks a return to the profile page, tag 3, which
                // is then asked to open its review. The branches for pages 12, 14, 19, 37 and 38
                // use the same convention.
                if (nPrevPage == 300) {
                    selectTab(0);
                    ProfileFragment profile = (ProfileFragment) fm.findFragmentByTag(String.valueOf(3));
                    m_fragment = profile;
                    if (profile != null && profile instanceof ProfileFragment)
                        profile.openReviewIfNeeded();
                    setFragmentButtons(true, R.drawable.ic_back_arrow);
                    break;
                }
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_store));
                break;
            }
            case 9: {
                // voted, title and survey number are read before the pop. Afterwards page 8
                // refreshes the voted survey and page 3 is notified; a cast failure is caught and
                // logged.
                boolean voted = ((SurveyVoteFragment) m_fragment).voted;
                int nPrevPage = m_fragment.getArguments().getInt("from");
                String title = m_fragment.getArguments().getString("title");
                int nSurveyNo = m_fragment.getArguments().getInt("survey_no");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (m_fragment != null)
                    m_fragment.setTitle(title);
                if (nPrevPage == 8) {
                    setFragmentButtons(false, 0);
                }
                if (voted) {
                    try {
                        if (nPrevPage == 8) {
                            ((SurveyFragment2) m_fragment).updateCurrentFragment(nSurveyNo);
                        } else if (nPrevPage == 3) {
                            ((ProfileFragment) m_fragment).onSurveyVoted(nSurveyNo);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 10: {
                int nPrevPage = m_fragment.getArguments().getInt("from");
                Logger.debug("ID_SURVEY_RESULT, nPrevPage : " + nPrevPage);
                popBackStackSafely();
                // Page 10 restores only these four sources, each with its own title and header
                // buttons.
                if (nPrevPage == 8) {
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(8));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_survey));
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                } else if (nPrevPage == 3) {
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(3));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_interview));
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                } else if (nPrevPage == 15) {
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(15));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_interview));
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                } else if (nPrevPage == 14) {
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(14));
                    selectTab(3);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_photo_modify));
                    setFragmentButtons(true, R.drawable.ic_back_arrow);
                }
                break;
            }
            case 12: {
                // saved skips the confirmation; otherwise confirmLeave decides, and false keeps
                // the page. Here the previous page is looked up before the pop, unlike page 6.
                boolean isModified = ((MainInfoModifyFragment) m_fragment).saved;
                if (!isModified && !((MainInfoModifyFragment) m_fragment).confirmLeave())
                    break;

                int nPrevPage;
                if (m_fragment.getArguments() != null) {
                    nPrevPage = m_fragment.getArguments().getInt("from");
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                } else
                    nPrevPage = -1;

                popBackStackSafely();
                if (nPrevPage == 2) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                if (nPrevPage == 41) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_notification));
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(false);
                    break;
                }
                if (nPrevPage == 300) {
                    ProfileFragment profile = (ProfileFragment) fm.findFragmentByTag(String.valueOf(3));
                    m_fragment = profile;
                    if (profile != null && profile instanceof ProfileFragment)
                        profile.openReviewIfNeeded();
                    break;
                }
                // Any other source returns to page 11, which reloads the profile only when
                // something was saved.
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(11));
                if (isModified && m_fragment != null)
                    ((MyInfoFragment) m_fragment).refreshMyProfile();
                break;
            }
            case 13: {
                // Without arguments the source is taken to be page 12. A verified number, with
                // name, birthday and gender, is passed back to the info edit page. From any other
                // source, back does nothing here.
                int nPrevPage = m_fragment.getArguments() != null ? m_fragment.getArguments().getInt("from") : 12;
                if (nPrevPage == 12) {
                    PhoneNumberInputFragment phoneInput = (PhoneNumberInputFragment) m_fragment;
                    boolean is_phone_verified = phoneInput.verified;
                    String name = phoneInput.userName;
                    String birthday = phoneInput.birthday;
                    String phone_number = phoneInput.phoneNumber;
                    String gender = phoneInput.gender;

                    popBackStackSafely();
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(12));
                    if (is_phone_verified)
                        ((MainInfoModifyFragment) m_fragment).changePhoneNumber(name, birthday, phone_number, gender);
                }
                break;
            }
            case 14: {
                // Same pattern as page 12: isModified skips the canClose confirmation. The page
                // returns to the profile review (300), to page 11 with its notification menu
                // button restored, or to page 11 by default, refreshing the profile after changes.
                boolean isModified = ((PhotoModifyFragment) m_fragment).isModified;
                if (!isModified && !((PhotoModifyFragment) m_fragment).canClose())
                    break;

                int nPrevPage;
                if (m_fragment.getArguments() != null) {
                    nPrevPage = m_fragment.getArguments().getInt("from");
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                } else
                    nPrevPage = -1;

                popBackStackSafely();
                if (nPrevPage == 300) {
                    ProfileFragment profile = (ProfileFragment) fm.findFragmentByTag(String.valueOf(3));
                    m_fragment = profile;
                    if (profile != null && profile instanceof ProfileFragment)
                        profile.openReviewIfNeeded();
                    selectTab(0);
                    break;
                }
                if (nPrevPage == 11) {
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_my_info));
                    // The menu badge shows notiCount as text when it is above 0, and an empty
                    // string otherwise.
                    if (m_fragment != null)
                        m_fragment.setMenuButton(true, R.drawable.ic_header_noti, false,
                                labelProvider.notiCount > 0 ? "" + labelProvider.notiCount : emptyCount);
                    if (isModified && m_fragment instanceof MyInfoFragment)
                        ((MyInfoFragment) m_fragment).refreshMyProfile();
                    break;
                }
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(11));
                if (isModified && m_fragment instanceof MyInfoFragment)
                    ((MyInfoFragment) m_fragment).refreshMyProfile();
                break;
            }
            case 15: {
                // A true showExitConfirm stops the press and a false one lets it proceed, the
                // reverse of confirmLeave and canClose on pages 12 and 14. Missing arguments
                // default to page 11.
                boolean isModified = ((InterviewFragment) m_fragment).isModified();
                Log.e("SomeDay", "isModified = " + isModified);
                if (!isModified && ((InterviewFragment) m_fragment).showExitConfirm())
                    return;

                int nPrevPage;
                if (m_fragment.getArguments() != null)
                    nPrevPage = m_fragment.getArguments().getInt("from");
                else
                    nPrevPage = 11;

                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (m_fragment != null)
                    m_fragment.setNextButton(false, getString(R.string.next_button_save));

                if (nPrevPage == 11) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_my_info));
                    setFragmentButtons(false, 0);
                    if (isModified)
                        ((MyInfoFragment) m_fragment).refreshMyProfile();
                    break;
                }
                if (nPrevPage == 3) {
                    if (m_fragment != null)
                        m_fragment.setTitle(m_fragment.getArguments().getString("user_name"));
                    setFragmentButtons(false, R.drawable.ic_back_arrow);
                    break;
                }
                if (nPrevPage == 7) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_payment));
                    setFragmentButtons(false, 0);
                }
                break;
            }
            case 16: {
                // Returns to interview page 15 and, when the answer changed, passes question_idx
                // to onAnswerModified.
                boolean isModified = ((InterviewAnswerModifyFragment) m_fragment).modified;
                if (!isModified && ((InterviewAnswerModifyFragment) m_fragment).confirmUnsavedChanges())
                    return;

                int questionIdx = m_fragment.getArguments().getInt("question_idx");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(15));
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_interview));
                if (isModified)
                    ((InterviewFragment) m_fragment).onAnswerModified(questionIdx);
                break;
            }
            // Pages 17, 23 and 25 share one return path. Sources 2 and 32 get their titles back,
            // and any other source falls back to page 11.
            case 17:
            case 23:
            case 25: {
                int nPrevPage;
                if (m_fragment.getArguments() != null) {
                    nPrevPage = m_fragment.getArguments().getInt("from");
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                } else
                    nPrevPage = -1;

                popBackStackSafely();
                if (nPrevPage == 2) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                if (nPrevPage == 32) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_ask_detail));
                    selectTab(4);
                    break;
                }
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(11));
                break;
            }
            case 18: {
                // canLeave false keeps the page. From page 32 the question detail comes back on
                // tab 4. Otherwise ideal-type setting page 17 is restored and refreshes its
                // summaries when saved is true.
                if (((IdealTypeFragment) m_fragment).canLeave()) {
                    boolean isModified = ((IdealTypeFragment) m_fragment).saved;
                    popBackStackSafely();
                    // from is read after the pop; m_fragment still refers to the popped page at
                    // this point.
                    int nPrevPage = m_fragment.getArguments().getInt("from");
                    if (nPrevPage == 32) {
                        m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                        if (m_fragment != null)
                            m_fragment.setTitle(getString(R.string.page_title_ask_detail));
                        selectTab(4);
                        break;
                    }
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(17));
                    if (isModified)
                        ((IdealTypeSettingFragment) m_fragment).refreshSummaryTexts();
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                }
                break;
            }
            // Sources 2, 32, 300, 15 and 7 each restore their own header; any other source falls
            // back to page 11.
            case 19: {
                int nPrevPage;
                if (m_fragment.getArguments() != null) {
                    nPrevPage = m_fragment.getArguments().getInt("from");
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                } else
                    nPrevPage = -1;

                popBackStackSafely();
                if (nPrevPage == 2) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                if (nPrevPage == 32) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_ask_detail));
                    selectTab(4);
                    break;
                }
                if (nPrevPage == 300) {
                    ProfileFragment profile = (ProfileFragment) fm.findFragmentByTag(String.valueOf(3));
                    m_fragment = profile;
                    if (profile != null && profile instanceof ProfileFragment)
                        profile.openReviewIfNeeded();
                    selectTab(0);
                    break;
                }
                if (nPrevPage == 15) {
                    if (m_fragment != null) {
                        m_fragment.setTitle(getString(R.string.page_title_interview));
                        m_fragment.setNextButton(true, getString(R.string.next_button_save));
                    }
                    break;
                }
                if (nPrevPage == 7) {
                    selectTab(1);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_payment));
                    break;
                }
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(11));
                break;
            }
            case 20:
            case 21:
            case 22:
                // The three certificate detail pages always return to certificate page 19.
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(19));
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_cert));
                break;
            case 24: {
                // Returns to the source. Page 11 gets its title back and page 5 reselects tab 1.
                int nPrevPage = m_fragment.getArguments().getInt("from");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                setFragmentButtons(false, 0);
                if (nPrevPage == 11) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_my_info));
                    break;
                }
                if (nPrevPage == 5) {
                    selectTab(1);
                }
                break;
            }
            case 26: {
                // chargePoint is set to -1 on the page being left before the pop. A captured value
                // of 0 or more refreshes charm page 25 with it; -1 skips the refresh.
                int chargePoint = ((CharmChargeFragment) m_fragment).chargePoint;
                ((CharmChargeFragment) m_fragment).chargePoint = -1;
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(25));
                if (chargePoint >= 0)
                    ((PhotoCharmFragment) m_fragment).refresh(1, chargePoint);
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_charm_point));
                break;
            }
            case 27: {
                // An invitation refreshes page 25 with 0 as the second argument.
                boolean isInvited = ((AddressBookInviteFragment) m_fragment).isInvited;
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(25));
                if (isInvited)
                    ((PhotoCharmFragment) m_fragment).refresh(1, 0);
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_charm_point));
                break;
            }
            case 28: {
                int chargePoint = ((CharmPointFragment) m_fragment).chargePoint;
                ((CharmPointFragment) m_fragment).chargePoint = -1;
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(25));
                if (chargePoint >= 0)
                    ((PhotoCharmFragment) m_fragment).refresh(1, chargePoint);
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_charm_point));
                break;
            }
            case 31: {
                // The unlock flag and first PIN are read, then clearState runs before the pop.
                // When unlocked, page 30 receives the PIN through setLockPassword.
                boolean modifiedSchedule = ((PinLockFragment) m_fragment).unlocked;
                String schedule = ((PinLockFragment) m_fragment).getFirstPin();
                ((PinLockFragment) m_fragment).clearState();
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(30));
                if (modifiedSchedule)
                    ((MoreViewFragment) m_fragment).setLockPassword(schedule);
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_more));
                break;
            }
            case 32:
            // Pages 32 and 47 return to their source without changing title or tabs.
            case 47: {
                int nPrevPage = m_fragment.getArguments().getInt("from");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                break;
            }
            case 33:
            case 35:
                // Pages 33 and 35 return to question detail page 32.
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(32));
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_ask_detail));
                break;
            case 34: {
                // Defaults to page 32 without arguments. Page 32 gets its detail title only when
                // it is found; other sources get the proposal title.
                int nPrevPage;
                if (m_fragment.getArguments() != null)
                    nPrevPage = m_fragment.getArguments().getInt("from");
                else
                    nPrevPage = 32;

                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (nPrevPage == 32) {
                    if (m_fragment != null) {
                        m_fragment.setTitle(getString(R.string.page_title_ask_detail));
                        break;
                    }
                } else if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_proposal));
                break;
            }
            case 36:
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(35));
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_proposal));
                break;
            case 37: {
                // The notice page returns to one of many sources, each restoring its own title or
                // tab. Source 6 also hides the tabs and shows the payment-history title.
                int nPrevPage = m_fragment.getArguments().getInt("from");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (nPrevPage == 41) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_notification));
                    break;
                }
                if (nPrevPage == 30) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_more));
                    setFragmentButtons(false, 0);
                    break;
                }
                if (nPrevPage == 38) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_faq));
                    break;
                }
                if (nPrevPage == 300) {
                    ProfileFragment profile = (ProfileFragment) fm.findFragmentByTag(String.valueOf(3));
                    m_fragment = profile;
                    if (profile != null)
                        profile.openReviewIfNeeded();
                    break;
                }
                if (nPrevPage == 11) {
                    selectTab(3);
                    break;
                }
                if (nPrevPage == 5) {
                    selectTab(1);
                    break;
                }
                if (nPrevPage == 6) {
                    selectTab(1);
                    if (m_fragment != null) {
                        m_fragment.setTabsVisible(false);
                        m_fragment.setTitle(getString(R.string.page_title_payment_history));
                    }
                    break;
                }
                if (nPrevPage == 2) {
                    selectTab(0);
                }
                break;
            }
            case 38: {
                // Defaults to page 30 without arguments. Returning to the store re-registers it
                // with labelProvider and calls openPendingRenviLin on it; returning to page 7
                // refreshes the heart tab.
                int nPrevPage;
                if (m_fragment.getArguments() != null)
                    nPrevPage = m_fragment.getArguments().getInt("from");
                else
                    nPrevPage = 30;

                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (nPrevPage == 30) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_more));
                    break;
                }
                if (nPrevPage == 37) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_notice));
                    break;
                }
                if (nPrevPage == 300) {
                    ProfileFragment profile = (ProfileFragment) fm.findFragmentByTag(String.valueOf(3));
                    m_fragment = profile;
                    if (profile != null)
                        profile.openReviewIfNeeded();
                    break;
                }
                if (nPrevPage == 5) {
                    selectTab(1);
                    setFragmentButtons(false, R.drawable.ic_back_arrow);
                    if (m_fragment != null && m_fragment instanceof StoreFragment) {
                        labelProvider.setCurrentFragment(m_fragment);
                        ((StoreFragment) m_fragment).openPendingRenviLin();
                    }
                    break;
                }
                if (nPrevPage == 7) {
                    if (m_fragment != null && m_fragment instanceof HeartTabFragment)
                        ((HeartTabFragment) m_fragment).refresh();
                    break;
                }
                if (nPrevPage == 15) {
                    selectTab(3);
                    if (m_fragment != null) {
                        m_fragment.setTitle(getString(R.string.page_title_interview));
                        m_fragment.setNextButton(true, getString(R.string.next_button_save));
                    }
                    break;
                }
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_my_interview));
                break;
            }
            case 39: {
                int nPrevPage;
                boolean completeButton;
                if (m_fragment.getArguments() != null) {
                    nPrevPage = m_fragment.getArguments().getInt("from");
                    // complete_btn, default false, decides whether interview page 15 gets its save
                    // button back.
                    completeButton = m_fragment.getArguments().getBoolean("complete_btn", false);
                } else {
                    nPrevPage = -1;
                    completeButton = false;
                }

                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (nPrevPage == 2) {
                    selectTab(0);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                if (nPrevPage == 3) {
                    selectTab(0);
                    if (m_fragment != null)
                        m_fragment.setTitle(m_fragment.getArguments().getString("user_name"));
                    setFragmentButtons(false, R.drawable.ic_back_arrow);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(false);
                    break;
                }
                if (nPrevPage == 5) {
                    selectTab(1);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_store));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    if (m_fragment != null && m_fragment instanceof StoreFragment)
                        labelProvider.setCurrentFragment(m_fragment);
                    break;
                }
                if (nPrevPage == 14) {
                    selectTab(3);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_photo_modify));
                    setFragmentButtons(true, R.drawable.ic_back_arrow);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                if (nPrevPage == 38) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_faq));
                    break;
                }
                if (nPrevPage == 37) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_notice));
                    break;
                }
                if (nPrevPage == 1) {
                    selectTab(0);
                    break;
                }
                if (nPrevPage == 12) {
                    selectTab(3);
                    break;
                }
                if (nPrevPage == 15) {
                    selectTab(3);
                    if (m_fragment != null) {
                        m_fragment.setTitle(getString(R.string.page_title_interview_edit));
                        if (completeButton)
                            m_fragment.setNextButton(true, getString(R.string.next_button_save));
                    }
                    break;
                }
                if (nPrevPage == 16) {
                    selectTab(3);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_interview));
                    break;
                }
                if (nPrevPage == 13) {
                    selectTab(3);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_phone_number));
                    setFragmentButtons(false, 0);
                    break;
                }
                if (nPrevPage == 23) {
                    selectTab(3);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_charm));
                    break;
                }
                if (nPrevPage == 18) {
                    selectTab(3);
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_ideal_type));
                }
                break;
            }
            case 41: {
                int nPrevPage = m_fragment.getArguments().getInt("from");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (nPrevPage == 2) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                // Pages 0, 1 and 50 are restored like page 2, but also clear the next button and
                // show the notification menu with the current count.
                if (nPrevPage == 1 || nPrevPage == 0) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    if (m_fragment != null)
                        m_fragment.setNextButton(false, "");
                    if (m_fragment != null)
                        m_fragment.setMenuButton(true, R.drawable.ic_header_noti, true,
                                labelProvider.notiCount > 0 ? "" + labelProvider.notiCount : emptyCount);
                    break;
                }
                if (nPrevPage == 50) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    m_fragment.setNextButton(false, "");
                    m_fragment.setMenuButton(true, R.drawable.ic_header_noti, true,
                            labelProvider.notiCount > 0 ? "" + labelProvider.notiCount : emptyCount);
                    break;
                }
                if (nPrevPage == 11) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_my_info));
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    if (m_fragment != null)
                        m_fragment.setMenuButton(true, R.drawable.ic_header_noti, true,
                                labelProvider.notiCount > 0 ? "" + labelProvider.notiCount : emptyCount);
                    setFragmentButtons(false, 0);
                    selectTab(3);
                    break;
                }
                // From a profile page the press is handled a second time, so one press leaves both
                // the notifications and the profile.
                if (nPrevPage == 3) {
                    Logger.debug("nPrevPage ::::::: " + nPrevPage);
                    onBackPressed();
                    break;
                }
                // From the report page, a fresh page 2 is opened instead of restoring the previous
                // one.
                if (nPrevPage == 4) {
                    openPage(2, null);
                    break;
                }
                if (nPrevPage == 30) {
                    selectTab(4);
                    break;
                }
                if (nPrevPage == 6) {
                    if (m_fragment != null)
                        m_fragment.setTitle("아이템 구매하기");
                    setFragmentButtons(false, R.drawable.ic_back_arrow);
                }
                break;
            }
            // On the rating page, when it allows leaving and at least one rating was made, the
            // press is held while the ranking is fetched. A which value of 2 from the choice
            // dialog restores the previous page, and any other value does nothing here. With no
            // ratings, or when canBackPressed is false, the previous page is restored at once.
            case 42: {
                Logger.debug("onBackPressed, m_fragment.getArguments().getInt(from) = " + m_fragment.getArguments().getInt("from"));
                PhotoCharmFragment rateFragment = (PhotoCharmFragment) m_fragment;
                if (rateFragment != null && rateFragment.canBackPressed() && AppConstants.rateCount != 0) {
                    ApiService apiService = ApiClient.getInstance().create(ApiService.class);
                    Call<JsonObject> call = apiService.getPhotoRateInfo("get_photo_rate_info", AppConstants.userNo);
                    showLoading();
                    call.enqueue(new ApiCallback(this, "get_photo_rate_info") {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            super.onFailure(call, t);
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            hideLoading();

                            String message = rateFragment.getStatsCountsMsg();
                            JSONObject charmInfo = response.optJSONObject("photo_charm_info");
                            JSONObject charmMoreInfo = response.optJSONObject("photo_charm_more_info");
                            if (charmInfo != null && charmMoreInfo != null) {
                                int totalCount = JsonUtil.getInt(charmInfo, "total_count");
                                int rank = JsonUtil.getInt(charmInfo, "rank");
                                int moreTotalCount = JsonUtil.getInt(charmMoreInfo, "total_count");
                                int moreRank = JsonUtil.getInt(charmMoreInfo, "rank");
                                String countText = TextUtil.formatNumber(String.valueOf(totalCount));
                                // The remaining count is the next rank's total minus the user's
                                // total: a total of 40 against a next total of 55 gives 15. The
                                // format fills its four %s slots in order: own total, own rank,
                                // remainder, next rank.
                                String remainText = TextUtil.formatNumber(String.valueOf(moreTotalCount - totalCount));
                                message = message + "\n\n"
                                        + String.format("\u2605 \ud68c\uc6d0\ub2d8 \ud604\ud669 : %s\uc7a5 / %s\uc704\n(%s\uc7a5\ub9cc \ub354\ud558\uba74 %s\uc704\ub85c \uc0c1\uc2b9)",
                                        countText, TextUtil.formatNumber(String.valueOf(rank)), remainText,
                                        TextUtil.formatNumber(String.valueOf(moreRank)));
                            }

                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.setOnClickListener(new DialogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.debug("which : " + which);
                                    if (which == 2) {
                                        restoreCurrentFragment();
                                    }
                                }
                            });
                            dialogHelper.showChoiceAlert(MainActivity.this, message, false, "조금 더 도와주기", "나가기");
                        }
                    });
                    // The return keeps the page open until the dialog is answered.
                    return;
                }
                restoreCurrentFragment();
                break;
            }
            case 44: {
                int nPrevPage;
                if (m_fragment.getArguments() != null) {
                    nPrevPage = m_fragment.getArguments().getInt("from");
                    m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                } else
                    nPrevPage = -1;

                // From page 2, the today-some header and tabs come back; any other source falls
                // back to page 30.
                popBackStackSafely();
                if (nPrevPage == 2) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                    break;
                }
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(30));
                if (m_fragment != null) {
                    m_fragment.setTitle(getString(R.string.page_title_more));
                    m_fragment.setTabsVisible(true);
                }
                break;
            }
            case 45:
                // Page 45 always returns to invite page 24.
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(24));
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_contacts));
                break;
            case 46:
                // Page 46 always returns to page 36 with the proposal title and back arrow.
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(36));
                if (m_fragment != null)
                    m_fragment.setTitle(getString(R.string.page_title_proposal));
                setFragmentButtons(false, R.drawable.ic_back_arrow);
                break;
            case 48: {
                // Only a return to page 2 restores the header; other sources are popped to with no
                // further setup.
                int nPrevPage = m_fragment.getArguments().getInt("from");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (nPrevPage == 2) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_today_some));
                    setFragmentButtons(false, 0);
                    if (m_fragment != null)
                        m_fragment.setTabsVisible(true);
                }
                break;
            }
            case 49: {
                // Returns to page 17 with title, tabs and back arrow, or to page 32 with the
                // detail title on tab 4.
                int nPrevPage = m_fragment.getArguments().getInt("from");
                popBackStackSafely();
                m_fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(nPrevPage));
                if (nPrevPage == 17) {
                    if (m_fragment != null) {
                        m_fragment.setTitle(getString(R.string.page_title_ideal_type));
                        m_fragment.setTabsVisible(true);
                        setFragmentButtons(true, R.drawable.ic_back_arrow);
                    }
                    break;
                }
                if (nPrevPage == 32) {
                    if (m_fragment != null)
                        m_fragment.setTitle(getString(R.string.page_title_ask_detail));
                    selectTab(4);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The header's next text and menu button both run onMenuButtonClick; the tabs map to indexes 0
     * to 4.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_next_text:
                onMenuButtonClick();
                break;
            case R.id.header_btn_prev:
                onPrevButtonClick();
                break;
            case R.id.header_btn_menu:
                onMenuButtonClick();
                break;
            case R.id.main_tab_1:
                onTabSelected(0);
                break;
            case R.id.main_tab_2:
                onTabSelected(1);
                break;
            case R.id.main_tab_3:
                onTabSelected(2);
                break;
            case R.id.main_tab_4:
                onTabSelected(3);
                break;
            case R.id.main_tab_5:
                onTabSelected(4);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: appContext and the layout come first because the later steps use both.
     * Billing is chosen by build type, and the launchers are registered before the activity
     * starts. With a lock enabled, LockActivity runs first, and onActivityResult opens the first
     * page only on RESULT_OK. The session clock starts and the service is bound last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;

        if (AppConfig.isMatchMode) {
            setContentView(R.layout.activity_main_match);
        } else
            setContentView(R.layout.activity_main);

        if (Logger.isDevBuild) {
            billingLifecycle = ((SomeDayApp) getApplication()).getBillingLifecycle();
            // Adding the billing lifecycle as an observer ties its connection to this activity's
            // lifecycle events.
            getLifecycle().addObserver(billingLifecycle);
        } else {
            iapHelper = new PurchaseHelper(this, this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        registerActivityLaunchers();
        currentInstance = this;

        m_prefs = new ContextHelper(this);
        m_prefs.putBoolean("no_noti", false);
        getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());
        if (AppConstants.lockOn) {
            Intent i = new Intent(this, LockActivity.class);
            i.putExtra("to", 40);
            startActivityForResult(i, REQ_LOCKOUT);
        } else
            handleIntentPage();

        sessionStartTime = System.currentTimeMillis();
        bindUserInOutService();
    }

    /**
     * Releases the store helper (non-dev builds only), fetches and releases the tracker, and
     * unregisters the token receiver. unbindService throws IllegalArgumentException when the
     * connection was never bound, and the catch absorbs it.
     */
    @Override
    public void onDestroy() {
        if (!Logger.isDevBuild)
            iapHelper.release();

        tracker = AnalyticsTracker.Holder.get(this);
        tracker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();

        try {
            unbindService(userInOutConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.info("Main : onPause");
    }

    /**
     * Each resume checks the session again: without a user number the app restarts at
     * IntroActivity; otherwise the server join state is compared with the cached one.
     */
    @Override
    protected void onResume() {
        Logger.info("MainAct onResume");
        super.onResume();

        if (AppConstants.userNo == 0) {
            if (tracker != null)
                tracker.track("error", "MainAct onResume : userNo is missing");

            Intent i = new Intent(this, IntroActivity.class);
            startActivity(i);
            finishAffinity();
        } else
            checkUserJoinState();
    }

    /**
     * Reports from the onCreate start time to now, so repeated stops report growing spans. Created
     * at 0 and stopped at 60 s and again at 120 s gives (0, 60 s), then (0, 120 s). Nothing is
     * reported until the service has connected.
     */
    @Override
    protected void onStop() {
        super.onStop();
        sessionEndTime = System.currentTimeMillis();

        if (userInOutService != null) {
            userInOutService.reportSession(AppPrefs.getUserNo(this), sessionStartTime, sessionEndTime);
        }
    }

    /**
     * Slides the bar down by its own height over animDurationMs. Before layout the height is 0, so
     * the bar does not move even though the flag is set.
     */
    public void hideBottomTabs(int animDurationMs) {
        if (isBottomTabsHidden) return; // 이미 숨겨져 있으면 아무것도 안 함

        isBottomTabsHidden = true;
        View bottomTabs = findViewById(R.id.main_bottom_tabs);

        if (bottomTabs != null) {
            bottomTabs.animate()
                    .translationY(bottomTabs.getHeight())
                    .setDuration(animDurationMs)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomTabs.clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
    }

    /**
     * Dev builds use the billing lifecycle. After two recorded store failures a help dialog is
     * shown, but the flow still launches. Other builds create in-app BillingParams with promotion
     * disabled and start PurchaseHelper's flow. Results arrive through the callbacks, not through
     * a return value.
     */
    public void launchPurchaseFlow(String productId) {
        if (Logger.isDevBuild) {
            if (AppConfig.googleStoreFailCount >= 2) {
                new MaterialDialog.Builder(appContext)
                        .contentColor(ContextCompat.getColor(this, R.color.dialog_content_text))
                        .content("혹시 지금 구글 결제창이 열리지 않나요?\n\n아래와 같은 방법으로 쉽게 해결될 수 있습니다.\n\n1. 썸데이 앱을 완전히 닫은 후에 다시 열기\n\n2. 위 방법이 안되면 휴대폰 전원을 끈 후에 다시 켜기")
                        .positiveText(R.string.dialog_btn_ok)
                        .show();
            }
            tracker.track("method", "launchPurchaseFlow : " + productId);
            purchaseInProgress = false;
            pendingProductId = productId;
            List skuList = new ArrayList();
            skuList.add(productId);
            billingLifecycle.launchPurchaseFlow(pendingProductId);
        } else {
            BillingParams params = BillingParams.builder().setSku(productId)
                    .setProductType("inapp").setDeveloperPayload("devPayload").setPromotionApplicable(false).build();
            iapHelper.launchPurchaseFlow(params);
        }
    }

    /**
     * Sends the same report as onStop and is open to other callers; the start time is not reset.
     */
    public void reportSessionEnd() {
        sessionEndTime = System.currentTimeMillis();
        if (userInOutService != null) {
            userInOutService.reportSession(AppPrefs.getUserNo(this), sessionStartTime, sessionEndTime);
        }
    }

    /**
     * Files a report with menu value "iap_fail", bug flag "N" and no images for the current user.
     * On success the server's msg is shown. Its OK opens notification page 41 on inner tab 3 with
     * from=6, which onBackPressed's page-41 branch maps to the item purchase title.
     */
    public void requestAskProposal() {
        MultipartBody.Part cumProposalImagePart1 = null;
        MultipartBody.Part cumProposalImagePart2 = null;
        MultipartBody.Part cumProposalImagePart3 = null;
        MultipartBody.Part cumProposalImagePart4 = null;
        MultipartBody.Part cumProposalImagePart5 = null;

        RequestBody MenuNo = RequestBody.create(MediaType.parse("text/plain"), "iap_fail");
        RequestBody isBug = RequestBody.create(MediaType.parse("text/plain"), "N");

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.askProposal(
                AppConstants.userNo,
                0,
                MenuNo,
                cumProposalImagePart1,
                cumProposalImagePart2,
                cumProposalImagePart3,
                cumProposalImagePart4,
                cumProposalImagePart5,
                isBug
        );
        showLoading();
        call.enqueue(new ApiCallback(this, "askProposal") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                hideLoading();

                String msg = response.optString("msg", "");
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle b = new Bundle();
                                b.putInt("from", 6);
                                b.putInt("tab", 3);
                                openPage(41, b);
                            }
                        });
                builder.show();
            }
        });
    }

    public void requestMatchSomePlus(int like_requested_cnt, String sku, String sku_gift_1) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The request is built before the throttle check; a throttled call never enqueues it.
        Call<JsonObject> call = apiService.matchSomePlus("matchSomePlus", AppConstants.userNo, "3", like_requested_cnt, -1);

        // Ignore repeated requests within 2 seconds
        if (AppConfig.lastMatchSomePlusTime == 0) {
            AppConfig.lastMatchSomePlusTime = System.currentTimeMillis();
        } else {
            // Example: a first call at time t stores t. A call at t + 1500 ms is tracked and
            // dropped without a dialog. A call at t + 2500 ms proceeds and stores the new time.
            // The timestamp lives in AppConfig, so the window is not tied to this activity
            // instance.
            long interval = System.currentTimeMillis() - AppConfig.lastMatchSomePlusTime;

            if (interval < 2000) {
                tracker.track("api", "matchSomePlus in 2sec again : MainActivity");
                return;
            } else
                AppConfig.lastMatchSomePlusTime = System.currentTimeMillis();
        }

        showLoading();

        call.enqueue(new ApiCallback(this, "matchSomePlus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                hideLoading();

                try {
                    // match_status 0 opens the completion dialog, and 1 shows match_msg when it is
                    // not empty; other values show nothing. A missing match_status throws
                    // JSONException, which is logged.
                    int match_status = response.getInt("match_status");

                    if (match_status == 0) {
                        showPaymentCompleteDialog(sku, sku_gift_1);
                    } else if (match_status == 1) {
                        String match_msg = response.optString("match_msg", "");
                        if (!match_msg.equals("")) {
                            new MaterialDialog.Builder(appContext).cancelable(false)
                                    .contentColor(ContextCompat.getColor(appContext, R.color.dialog_content_text)).content(match_msg)
                                    .positiveText(R.string.dialog_btn_ok)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs once fragments are resumed, when popBackStack is allowed again. Only one deferred pop
     * is replayed, however many were missed.
     */
    @Override
    protected void onResumeFragments() {
        try {
            super.onResumeFragments();
            if (pendingCommit) {
                pendingCommit = false;
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping a tab does not navigate directly. requestUserDetail asks the server first and
     * selects the tab and its root page only on success. Tabs 1 and 2 keep
     * labelProvider.pendingTitle.
     */
    public void onTabSelected(int index) {
        Log.i("SomeDay", "onTabSelected(int index) : " + index);

        if (index != 1 && index != 2) {
            labelProvider.pendingTitle = "";
        }

        requestUserDetail(AppConstants.userNo, index);
    }

    /**
     * Checks billing support through PurchaseHelper; the listener takes no action on either
     * outcome.
     */
    @Override
    public void queryPurchases() {
        iapHelper.checkBillingSupported(new ResponseListener() {
            @Override
            public void onResponse(IapResult result) {
                result.isSuccess();
            }
        });
    }
}
