/*
 * Shows a two-page guide pager that leads a user into signup by email, by the social login buttons
 * or by a phone verification web page. It then sends the signup step requests and opens the next
 * screen. Page content arrives through EventHub LiveData: id 32 fills serviceInfo and subscribes
 * to id 71, which fills naverInfo and only then adds both pages to the adapter. Inflating page 1
 * subscribes to id 66, which may reveal passButton. Taps and the verification result feed
 * requestSignupStepB, checkPhoneExists or requestSignupStep0, whose responses choose the next
 * activity. deviceInfo is written by background threads under the activity's monitor, and
 * phoneCertResult carries the verified fields between the launcher callback, step B and
 * proceedToNextStep.
 */
package com.peldavio.someday.activity;

import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.ContextHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.StringUtil;
import app.util.TextUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.text.TypefaceSpan;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiResponse;
import app.profile.EventHub;

/**
 * onLoginTypeChosen is where step B of signup starts. The members email, tracker, currentInstance,
 * showProgress, hideProgress, startSnsLogin and checkPhoneExists are not declared in this class
 * and come from SnsLoginActivity or above.
 */
public class ServiceGuideActivity extends SnsLoginActivity implements SnsLoginActivity.LoginFlowListener {
    /**
     * Layouts for the two pager pages, in page order. handleServiceResponse turns each one into a
     * GuideItem, so page 0 is the first layout and page 1 is the second.
     */
    private final int[] dotResIds = {
            R.layout.signup_guide_pager_item01,
            R.layout.signup_guide_pager_item02};
    /**
     * Set to the activity itself at the very start of onCreate, so dialogs, prefs calls and
     * intents built later in callbacks use this activity as their Context.
     */
    private Context appContext;
    /**
     * The adapter starts empty, so until the id 71 response adds the pages, setCurrentItem has no
     * page to move to.
     */
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    /**
     * Two page indicator images, filled in initViews from dot01 and dot02. Their length drives the
     * loop in onPageSelected, so it must match the number of pages.
     */
    private ImageView[] dotViews = new ImageView[2];
    AnyTextView signupButton, loginButton, titleText, descriptionText;
    /**
     * True for two seconds after the first back press. uiHandler message 0 clears it, and a second
     * press while it is true exits the app.
     */
    private boolean backPressedOnce = false;
    /**
     * These views live inside page 1 and stay null until instantiateItem inflates that page.
     * showCompleteViews uses completeLayout being non-null as its sign that they exist.
     */
    private LinearLayout gmailButton, kakaoButton, naverButton, extraLayout, completeLayout, passButton;
    private ConstraintLayout rootLayout;
    private ImageView imageView;
    /**
     * deviceInfo collects the ad id and install referrer for the step B request. naverInfo and
     * serviceInfo hold the id 71 and id 32 payloads that page 1 uses to build its styled texts.
     */
    private JSONObject deviceInfo, naverInfo, serviceInfo;
    /**
     * Both flags are read once, on the first onResume, and stay fixed for the life of the
     * instance. passAppInstalled decides between the store dialog and the verification page.
     */
    private boolean passAppInstalled = false;
    private boolean naverAppInstalled = false;
    /**
     * Registered in onCreate before super.onCreate, because an activity result launcher has to be
     * registered before the activity reaches STARTED. It is re-registered once in
     * startPhoneVerification if a launch throws.
     */
    ActivityResultLauncher<Intent> phoneCertLauncher;
    /**
     * Set when the onCreate alert is confirmed, then consumed in the next onResume to open
     * RenviLinContainer exactly once.
     */
    private boolean pendingReview = false;
    /**
     * Parsed from the verification page's result. It is read by requestSignupStepB and
     * proceedToNextStep, and set back to null after a step B response that skips phone
     * certification.
     */
    private JSONObject phoneCertResult;
    private boolean unused = false;
    private InstallReferrerClient installReferrerClient;
    /**
     * Caps startPhoneVerification's re-register-and-retry path at one attempt per activity
     * instance.
     */
    private int launcherRetryCount = 0;
    /**
     * Makes the app-installed checks in onResume run only on the first resume.
     */
    private boolean resumeChecked = false;
    /**
     * Set when onCreate wants page 1 before any pages exist. The id 71 handler then repeats the
     * move once the adapter has items, and clears the flag.
     */
    private boolean signUpPagePending = false;

    /**
     * Runs on the main looper, so handleMessage may touch backPressedOnce without extra locking.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Posted by onBackPressed with a 2000 ms delay to close the double-press window.
                case 0:
                    backPressedOnce = false;
                    break;
            }
        }
    };

    /**
     * Required by LoginFlowListener; a dismissal needs no action here.
     */
    @Override
    public void onDismissed() {
    }

    /**
     * The chosen type is not used here; step B reads the login type from AppPrefs and AppConfig
     * instead.
     */
    @Override
    public void onLoginTypeChosen(int loginType) {
        requestSignupStepB();
    }

    /**
     * Holds only the layout resource inflated for one pager position.
     */
    private class GuideItem {
        public int layoutRes;
    }

    /**
     * Inflates the two guide pages and handles every click inside them. Page 1 also stores its
     * views in the activity's fields, so code outside the adapter can reach them only after that
     * page has been created.
     */
    private class GuidePagerAdapter extends PagerAdapter implements View.OnClickListener {
        private LayoutInflater inflater;
        private List items;
        private Context context;

        /**
         * items comes in empty from initViews and is filled only through addItem, after the id 71
         * response.
         */
        public GuidePagerAdapter(Context context, List items) {
            this.context = context;
            // The inflater comes from the given context's LAYOUT_INFLATER_SERVICE, so the views
            // are inflated with that context.
            this.inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            // position indexes items directly, so it must be below getCount(); with the two
            // layouts this is 0 or 1.
            int resId = getItem(position).layoutRes;
            // Inflated without attaching (false) and then added by hand, as PagerAdapter expects;
            // the same view is returned as the page key.
            View view = inflater.inflate(resId, pager, false);
            pager.addView(view, 0);
            // Page 0 only wires the review link and applies bold and light typefaces, in turn, to
            // the ten text views.
            if (position == 0) {
                AnyTextView moveReviewPage = view.findViewById(R.id.moveReviewPage);
                moveReviewPage.setOnClickListener(this);

                Typeface bold_otf = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                Typeface light_otf = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Light-Hestia.otf");
                ((AppCompatTextView) view.findViewById(R.id.textView01)).setTypeface(bold_otf);
                ((AppCompatTextView) view.findViewById(R.id.textView02)).setTypeface(light_otf);
                ((AppCompatTextView) view.findViewById(R.id.textView03)).setTypeface(bold_otf);
                ((AppCompatTextView) view.findViewById(R.id.textView04)).setTypeface(light_otf);
                ((AppCompatTextView) view.findViewById(R.id.textView05)).setTypeface(bold_otf);
                ((AppCompatTextView) view.findViewById(R.id.textView06)).setTypeface(light_otf);
                ((AppCompatTextView) view.findViewById(R.id.textView07)).setTypeface(bold_otf);
                ((AppCompatTextView) view.findViewById(R.id.textView08)).setTypeface(light_otf);
                ((AppCompatTextView) view.findViewById(R.id.textView09)).setTypeface(bold_otf);
                ((AppCompatTextView) view.findViewById(R.id.textView10)).setTypeface(light_otf);
            } else if (position == 1) {
                Typeface bold_otf = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                Typeface regular_otf = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Regular-Hestia.otf");

                // Each entry of bold_arr is found with indexOf, so only its first occurrence is
                // styled. For example, text "abc terms def" with key "terms" gives start 4 and end
                // 4 + 5 = 9.
                if (naverInfo != null) {
                    String naver_text = naverInfo.optString("text");
                    SpannableStringBuilder spn = new SpannableStringBuilder(naver_text);
                    JSONArray boldArr = naverInfo.optJSONArray("bold_arr");
                    for (int i = 0; i < boldArr.length(); i++) {
                        String key = boldArr.optString(i);
                        spn.setSpan(new TypefaceSpan("", bold_otf), naver_text.indexOf(key), naver_text.indexOf(key) + key.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    ((AnyTextView) view.findViewById(R.id.description)).setText(spn);
                }

                // The bottom notice gets bold keys, regular keys with the #ff444444 color, and up
                // to two link spans, all placed at the first occurrence of each key.
                if (serviceInfo != null) {
                    JSONObject bottom = serviceInfo.optJSONObject("bottom");
                    if (bottom != null) {
                        String naver_text = bottom.optString("text");
                        SpannableStringBuilder spn = new SpannableStringBuilder(naver_text);
                        JSONArray boldArr = bottom.optJSONArray("bold_arr");
                        for (int i = 0; i < boldArr.length(); i++) {
                            String key = boldArr.optString(i);
                            spn.setSpan(new TypefaceSpan("", bold_otf), naver_text.indexOf(key), naver_text.indexOf(key) + key.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        JSONArray regularArr = bottom.optJSONArray("regular_arr");
                        for (int i = 0; i < regularArr.length(); i++) {
                            String key = regularArr.optString(i);
                            spn.setSpan(new TypefaceSpan("", regular_otf), naver_text.indexOf(key), naver_text.indexOf(key) + key.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            TextUtil.applyColorSpan(spn, naver_text, key, "#ff444444");
                        }


                        // Opens the terms page and underlines its linked text; it is placed on the
                        // first click_arr entry.
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openTermsOfServicePage();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setUnderlineText(true);
                            }
                        };

                        // Opens the privacy policy page and underlines its text; it is placed on
                        // every click_arr entry after the first.
                        ClickableSpan clickableSpan2 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openPrivacyPolicyPage();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setUnderlineText(true);
                            }
                        };

                        // Entry 0 is linked to the terms page; entries 1 and above are linked to
                        // the privacy policy page.
                        JSONArray clickArr = bottom.optJSONArray("click_arr");
                        for (int i = 0; i < clickArr.length(); i++) {
                            if (i == 0) {
                                spn.setSpan(clickableSpan, naver_text.indexOf(clickArr.optString(i)), naver_text.indexOf(clickArr.optString(i)) + clickArr.optString(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                spn.setSpan(clickableSpan2, naver_text.indexOf(clickArr.optString(i)), naver_text.indexOf(clickArr.optString(i)) + clickArr.optString(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        ((AnyTextView) view.findViewById(R.id.noticeTextView)).setText(spn);
                        ((AnyTextView) view.findViewById(R.id.noticeTextView)).setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }

                // These views are kept in activity fields so that showCompleteViews and the id 66
                // handler, which runs later, can change their visibility.
                rootLayout = view.findViewById(R.id.rootLayout);
                titleText = view.findViewById(R.id.title);
                titleText.setOnClickListener(this);
                view.findViewById(R.id.login2).setOnClickListener(this);
                passButton = view.findViewById(R.id.passButton);
                descriptionText = view.findViewById(R.id.description);
                naverButton = view.findViewById(R.id.naverButton);
                kakaoButton = view.findViewById(R.id.kakaoButton);
                gmailButton = view.findViewById(R.id.gmailButton);
                passButton.setOnClickListener(this);
                naverButton.setOnClickListener(this);
                kakaoButton.setOnClickListener(this);
                gmailButton.setOnClickListener(this);
                imageView = view.findViewById(R.id.imageView);
                completeLayout = view.findViewById(R.id.completeLayout);
                extraLayout = view.findViewById(R.id.extraLayout);
                // Called only after completeLayout, extraLayout, rootLayout and passButton are
                // assigned. It both shows the layouts and subscribes to id 66, whose handler uses
                // passButton.
                showCompleteViews();
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a simple equality check
            // matches a page to its view.
            return view.equals(object);
        }

        /**
         * Pager state is neither saved nor restored, so the adapter rebuilds its pages from the
         * server data each time.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Callers must follow this with notifyDataSetChanged, as handleServiceResponse does, or
         * the pager will not show the new pages.
         */
        public void addItem(GuideItem item) {
            items.add(item);
        }

        public GuideItem getItem(int position) {
            return (GuideItem) items.get(position);
        }

        /**
         * The first chain sends a click log before any action, with key 0 for title, 1 for
         * naverButton, 2 for kakaoButton, 4 for gmailButton and 6 for passButton. The second chain
         * performs the action itself.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.title) {
                sendLogClick(0);
            } else if (view.getId() == R.id.naverButton) {
                sendLogClick(1);
            } else if (view.getId() == R.id.kakaoButton) {
                sendLogClick(2);
            } else if (view.getId() == R.id.gmailButton) {
                sendLogClick(4);
            } else if (view.getId() == R.id.passButton) {
                sendLogClick(6);
            }

            if (view.getId() == R.id.title) {
                openEmailSignUpScreen();
            } else if (view.getId() == R.id.login2) {
                openLoginWithEmail(null);
            } else if (view.getId() == R.id.naverButton || view.getId() == R.id.kakaoButton || view.getId() == R.id.gmailButton || view.getId() == R.id.passButton) {
                // A pending login type saved in prefs wins over the button tapped. It is read,
                // cleared to 0 so it is used only once, and passed to startSnsLogin. For example,
                // a stored 2 starts login type 2 even if gmailButton was tapped.
                if (AppPrefs.getPendingLoginType(appContext) > 0) {
                    AppConfig.loginType = AppPrefs.getPendingLoginType(appContext);
                    AppPrefs.setPendingLoginType(appContext, 0);
                    startSnsLogin(AppConfig.loginType);
                } else {
                    if (view.getId() == R.id.passButton) {
                        tracker.eventHub.logEvent("button_sign_pass", null);
                        // Without the app, the dialog's negative button opens the store page for
                        // one of three packages chosen from the carrier type; with the app, the
                        // verification web page opens through the launcher.
                        if (!passAppInstalled) {
                            MaterialDialog.Builder dialog = new MaterialDialog.Builder(appContext)
                                    .cancelable(false)
                                    .positiveColor(ContextCompat.getColor(appContext, R.color.colorBlackPrimary))
                                    .content("PASS로 가입하시려면 먼저 PASS 앱을 설치해주셔야 합니다.")
                                    .negativeText("PASS 앱 설치하기")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction action) {
                                            int carrierType = TextUtil.getCarrierType(appContext);
                                            String package_name = "";
                                            // Carrier types 1 and 5 choose the first package, 2
                                            // and 6 the second, and every other value, including
                                            // unknown ones, the third.
                                            if (carrierType == 1 || carrierType == 5) {
                                                package_name = "com.sktelecom.tauth";
                                            } else if (carrierType == 2 || carrierType == 6) {
                                                package_name = "com.kt.ktauth";
                                            } else {
                                                package_name = "com.lguplus.smartotp";
                                            }
                                            // The market: URI needs an app that can handle it; if
                                            // no activity resolves it, the https store URL for the
                                            // same package is opened instead.
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                                            }
                                        }
                                    })
                                    .positiveText(R.string.ok);
                            dialog.show();
                        } else {
                            startPhoneVerification();
                        }
                    } else if (view.getId() == R.id.naverButton) {
                        // The types set here, 1, 2 and 4, are the values that requestSignupStepB
                        // and the launcher callback later compare against through
                        // AppPrefs.getLoginType.
                        AppConfig.loginType = 1;
                        tracker.eventHub.logEvent("button_sign_naver", null);
                        startSnsLogin(AppConfig.loginType);
                    } else if (view.getId() == R.id.kakaoButton) {
                        AppConfig.loginType = 2;
                        tracker.eventHub.logEvent("button_sign_kakao", null);
                        startSnsLogin(AppConfig.loginType);
                    } else if (view.getId() == R.id.gmailButton) {
                        AppConfig.loginType = 4;
                        tracker.eventHub.logEvent("button_sign_gmail", null);
                        startSnsLogin(AppConfig.loginType);
                    }
                }
            } else if (view.getId() == R.id.moveReviewPage) {
                Intent intent = new Intent(appContext, RenviLinContainer.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Asks the server whether to show a popup for the SNS signup screen; it runs each time page 1
     * is selected.
     */
    private void checkAvailablePopup() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> proxyCall = apiService.checkAvailablePopup("check_available_popup_v11", 0, 0L, "signup_sns", 0, 0, 0, AppPrefs.getSessionId(this), 0, false, 0, -1, -1);
        proxyCall.enqueue(new ApiCallback(this, "check_available_popup_v11") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // getBoolean throws when "available" is missing or not a boolean; the catch
                    // below then skips the dialog.
                    if (result.getBoolean("available")) {
                        String message = result.optString("message");
                        // Not cancelable, so it closes only through OK or the inquiry button,
                        // which opens an inquiry mail through AlertHelper.
                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(appContext)
                                .cancelable(false)
                                .positiveColor(ContextCompat.getColor(appContext, R.color.colorBlackPrimary))
                                .content(message)
                                .positiveText(R.string.ok)
                                .negativeText("문의메일 보내기")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                        AlertHelper.instance.showInquiry(appContext, "썸데이 - 휴대폰 본인확인 실패 관련 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                                    }
                                });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the advertising id on a background thread, because
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread.
     */
    private void fetchAdId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //google advertising Id
                    String adId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                    // Locked on the activity because requestSignupStepB reads deviceInfo under the
                    // same monitor. If step B runs first, the request simply goes out without
                    // gps_adid.
                    synchronized (ServiceGuideActivity.this) { deviceInfo.put("gps_adid", adId); }
                    Logger.log("gps_adid" + adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Connects to the install referrer service once per onCreate and copies the referrer URL into
     * deviceInfo.
     */
    private void fetchInstallReferrer() {
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = installReferrerClient.getInstallReferrer();
                        // The return inside try still runs the finally block, so the connection is
                        // closed on this path as well.
                        if (response == null) {
                            return;
                        }
                        String referrerUrl = response.getInstallReferrer();
                        synchronized (ServiceGuideActivity.this) { deviceInfo.put("referrer", referrerUrl); }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        installReferrerClient.endConnection();
                    }
                } else {
                    installReferrerClient.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    /**
     * finish() after startActivity removes this screen, so going back from the login screen does
     * not return here. A null email adds no extra.
     */
    private void openLoginWithEmail(String email) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (email != null) {
            intent.putExtra("email", email);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Passes passAppInstalled along, then finishes this screen the same way openLoginWithEmail
     * does.
     */
    private void openEmailSignUpScreen() {
        Intent mIntent = new Intent(this, EmailSignUpActivity.class);
        mIntent.putExtra("isPassAppInstalled", passAppInstalled);
        startActivity(mIntent);
        finish();
    }

    /**
     * Handles the three LiveData ids in order: 32 stores serviceInfo and subscribes to 71, 71
     * stores naverInfo and creates the pages, and 66 may reveal passButton. A null response does
     * nothing.
     */
    private void handleServiceResponse(int reqId, ApiResponse response) {
        if (response != null) {
            try {
                if (reqId == 32) {
                    serviceInfo = new JSONObject(response.getBody());
                    // Subscribing to 71 only after 32 has arrived makes serviceInfo available by
                    // the time page 1 is inflated from the 71 handler.
                    requestService(71);
                } else if (reqId == 71) {
                    JSONObject info = new JSONObject(response.getBody());
                    naverInfo = info.optJSONObject("signup_naver_info");
                    // Pages are added only here, so the pager stays empty until id 71 delivers
                    // data.
                    for(int dotResId: dotResIds) {
                        GuideItem item = new GuideItem();
                        item.layoutRes = dotResId;
                        pagerAdapter.addItem(item);
                    }
                    pagerAdapter.notifyDataSetChanged();

                    // Moves to page 1 when the intent asks for it ("current" == 1) or when
                    // onCreate set signUpPagePending earlier, before any page existed.
                    if (1 == getIntent().getIntExtra("current", 0) || signUpPagePending) {
                        signUpPagePending = false;
                        moveToSignUpPage();
                    }
                } else if (reqId == 66) {
                    try {
                        JSONObject info = new JSONObject(response.getBody());
                        JSONObject visibilityValue = info.optJSONObject("visibility");
                        // passButton stays in its layout visibility unless visibility.signup_pass
                        // is exactly 1; a missing key counts as 0.
                        if (visibilityValue != null) {
                            if (visibilityValue.optInt("signup_pass", 0) == 1) {
                                passButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception exception) {
                        // any failure here leaves the PASS button hidden
                    }
                }
            } catch (JSONException exception) {
                // a malformed response is ignored
            }
        }
    }

    /**
     * Keeps the id 16 body in AppConfig.sessionData; the method is static because it uses no
     * instance state.
     */
    private static void storeSessionData(ApiResponse response) {
        if (response != null) {
            AppConfig.sessionData = response.getBody();
        }
    }

    /**
     * Does not send a request itself. It observes EventHub's LiveData for the id with this
     * activity as lifecycle owner, so the handler runs only while the activity is active, and each
     * call adds one more observer.
     */
    private void requestService(final int reqId) {
        EventHub.getLiveData(reqId).observe(this, (response) -> {
            handleServiceResponse(reqId, response);
        });
    }

    private void sendLogClick(int clickKey) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        long userId = AppPrefs.getUserId(this);
        // No click log is sent when no user id is stored, which is the case for a user who has not
        // signed up yet.
        if (userId == 0) {
            return;
        }

        Call<JsonObject> proxyCall = apiService.sendClickLog("Log/click", userId, 40, clickKey);
        proxyCall.enqueue(new ApiCallback(this, "Log/click") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
            }
        });
    }

    /**
     * Unlike sendLogClick, it uses getLogUserId and does not skip a zero id. It sends the same
     * screen value 40 that sendLogClick uses.
     */
    private void sendScreenAccessLog() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        long userId = AppPrefs.getLogUserId(this);
        Call<JsonObject> proxyCall = apiService.sendScreenLog("Log/screenAccess", 0, userId, 40);
        proxyCall.enqueue(new ApiCallback(this, "Log/screenAccess") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
            }
        });
    }

    /**
     * verifyType and seenNecessityScreen are passed through as extras, along with
     * naverAppInstalled. This screen stays open underneath.
     */
    private void startPhoneCert(String verifyType, boolean seenNecessityScreen) {
        Intent intent = new Intent(this, SignupPhoneCertActivity.class);
        intent.putExtra("type", verifyType);
        intent.putExtra("seen_necessity_screen", seenNecessityScreen);
        intent.putExtra("isNaverAppInstalled", naverAppInstalled);
        startActivity(intent);
    }

    /**
     * With animation, and with no effect while the adapter has fewer than two pages.
     */
    private void moveToSignUpPage() {
        viewPager.setCurrentItem(1, true);
    }

    private void startPhoneVerification() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("phone", true);
        // If launch fails with IllegalStateException, registering the launcher again is attempted
        // and the launch is retried once. launcherRetryCount stays at 1 afterwards, so a second
        // failure in this instance is dropped and nothing opens.
        try {
            phoneCertLauncher.launch(intent);
        } catch (IllegalStateException e) {
            if (launcherRetryCount == 0) {
                launcherRetryCount = 1;
                try {
                    registerPhoneCertLauncher();
                    startPhoneVerification();
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    /**
     * The callback handles only RESULT_OK with data. A "result" extra equal to "1" opens the phone
     * cert screen as already seen; any other value is parsed as the JSON of verified fields.
     */
    private void registerPhoneCertLauncher() {
        phoneCertLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        String phoneCertResultValue = intent.getStringExtra("result");
                        if (phoneCertResultValue.equals("1")) {
                            startPhoneCert("sign_up", true);
                        } else {
                            try {
                                // Kept in the field, not a local, so that proceedToNextStep and
                                // requestSignupStepB can later read the same verified fields.
                                phoneCertResult = new JSONObject(phoneCertResultValue);
                                String phone = phoneCertResult.optString("TEL_NO");
                                String gender = phoneCertResult.optString("RSLT_SEX_CD");
                                int loginType = AppPrefs.getLoginType(appContext);
                                // login types other than 1, 2 and 4 are sent as 6
                                if (loginType != 2 && loginType != 4 && loginType != 1) {
                                    loginType = 6;
                                }
                                // The empty last argument is passed unchanged to checkPhoneExists.
                                checkPhoneExists(phone, gender, loginType, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing until page 1 has been inflated; instantiateItem calls it again at that point.
     */
    private void showCompleteViews() {
        if (completeLayout != null) {
            completeLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.VISIBLE);
            requestService(66);
        }
    }

    /**
     * Both pages open WebViewActivity, and the use_rule extra chooses the content: false here and
     * true for the terms page.
     */
    private void openPrivacyPolicyPage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("use_rule", false);
        startActivity(intent);
    }

    private void openTermsOfServicePage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("use_rule", true);
        startActivity(intent);
    }

    /**
     * Sends the verified identity from AppConstants, which proceedToNextStep fills just before
     * calling this, with the dashes removed from the phone number. For example, "12-34-56" becomes
     * "123456".
     */
    private void requestSignupStep0(int userNo, String telComCode, String rsltNtvFrnrCd) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> proxyCall = apiService.requestSignupStep0("register/signup_step0_v4", userNo, AppConstants.birthday, AppConstants.gender, AppConstants.userName, AppConstants.phoneNumber.replaceAll("-", ""), 0, telComCode, rsltNtvFrnrCd);
        showProgress();
        proxyCall.enqueue(new ApiCallback(this, "register/signup_step0_v4") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // Each outcome hides the progress shown before enqueue, so the spinner never stays
                // up after a failure.
                hideProgress();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                hideProgress();
                int code = result.optInt("code", 0);
                // Code 10 shows the server's message with an inquiry option and logs an event, and
                // the user stays on this screen. Any other code continues the signup.
                if (code == 10) {
                    String message = result.optString("message");
                    MaterialDialog.Builder dialog = new MaterialDialog.Builder(appContext)
                            .cancelable(false)
                            .positiveColor(ContextCompat.getColor(appContext, R.color.colorBlackPrimary))
                            .content(message)
                            .negativeText("문의메일 보내기")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    AlertHelper.instance.showInquiry(appContext, "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                                }
                            })
                            .positiveText("확인");
                    dialog.show();
                    tracker.eventHub.logEvent("event_cert_age_not_allowed", null);
                } else {
                    AppConstants.signupStatus = 0;
                    int loginType = AppPrefs.getLoginType(appContext);
                    // Type 4 takes the email field declared above this class, while type 1 takes
                    // the profile email only when it is non-empty.
                    if (loginType == 4) {
                        AppConstants.email = ServiceGuideActivity.this.email;
                    } else if (loginType == 1) {
                        String email = AppConfig.naverProfile.optString("email");
                        if (!email.equals("")) {
                            AppConstants.email = email;
                        }
                    }

                    Intent intent = new Intent(appContext, SignupMainInfoInputActivity.class);
                    startActivity(intent);

                    // finishAffinity closes this activity and the ones below it in the task, so
                    // back from the info input screen leaves the app rather than returning to
                    // signup.
                    finishAffinity();
                }
            }
        });
    }

    /**
     * Step B sends one of three requests. With a certification result it sends the certified
     * fields. Otherwise, with a social profile in AppConfig.naverProfile, it sends the profile fields.
     * Otherwise it sends only device data. deviceInfo is sent as an empty string when null.
     */
    private void requestSignupStepB() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        String appVersion = "4.4.1";
        String deviceKey = AppPrefs.getDeviceKey(this);
        // Sent as 0 when Logger.debugEnabled is true, and 1 otherwise.
        int isDebugMode = Logger.debugEnabled ? 0 : 1;
        Call<JsonObject> proxyCall;
        long userId = AppPrefs.getUserId(this);
        String deviceInfoText;
        // Same lock as the ad id and referrer writers. The JSON is turned into a string inside the
        // lock, so a background put cannot change it midway.
        synchronized (this) {
            deviceInfoText = deviceInfo != null ? deviceInfo.toString() : "";
        }
        if (phoneCertResult != null) {
            String phone = phoneCertResult.optString("TEL_NO");
            String gender = phoneCertResult.optString("RSLT_SEX_CD");
            String birthday = phoneCertResult.optString("RSLT_BIRTHDAY");
            String tel_com_cd = phoneCertResult.optString("TEL_COM_CD");
            String rslt_ntv_frnr_cd = phoneCertResult.optString("RSLT_NTV_FRNR_CD");
            String name = phoneCertResult.optString("RSLT_NAME");
            // Uses the last verification result, together with AppConfig.snsId and the inherited
            // email field.
            proxyCall = apiService.requestSignupStepBWithCert("register/signup_step_b_v3", AppPrefs.getLoginType(appContext), AppConfig.snsId, "", email, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, appVersion, deviceKey, phone, name, gender, birthday, rslt_ntv_frnr_cd, tel_com_cd, userId, deviceInfoText, isDebugMode);
        } else {
            if (AppConfig.naverProfile != null) {
                // AppConfig.snsId is overwritten from the profile id before it is sent.
                AppConfig.snsId = AppConfig.naverProfile.optString("id");
                String name = AppConfig.naverProfile.optString("name");
                String gender = AppConfig.naverProfile.optString("gender");
                String birthyear = AppConfig.naverProfile.optString("birthyear");
                String mobile = AppConfig.naverProfile.optString("mobile");
                String birthday = AppConfig.naverProfile.optString("birthday");
                String email = AppConfig.naverProfile.optString("email");
                proxyCall = apiService.requestSignupStepBWithEmail("register/signup_step_b_v3", AppPrefs.getLoginType(appContext), AppConfig.snsId, "", email, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, appVersion, deviceKey, mobile, name, gender, birthyear, birthday, userId, deviceInfoText, isDebugMode);
            } else {
                // The 0 before isDebugMode is a fixed argument of the default request.
                proxyCall = apiService.requestSignupStepBDefault("register/signup_step_b_v3", AppPrefs.getLoginType(appContext), AppConfig.snsId, "", email, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, appVersion, deviceKey, userId, deviceInfoText, 0, isDebugMode);
            }
        }
        showProgress();
        proxyCall.enqueue(new ApiCallback(this, "register/signup_step_b_v3") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideProgress();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                hideProgress();
                // user_no is stored both in AppConstants and in prefs. proceedToNextStep reads the
                // prefs copy, and a missing value is stored as 0.
                int userNo = response.optInt("user_no");
                AppConstants.userNo = userNo;
                AppPrefs.setUserNo(appContext, userNo);

                boolean skipPhoneCert = response.optBoolean("skip_phone_cert", false);
                // When the server skips phone certification, this screen prepares the gender,
                // birthday and email and opens the info input screen. Otherwise the user is sent
                // on to phone verification.
                if (skipPhoneCert) {
                    int code = response.optInt("code", 0);
                    if (code == 10) {
                        String message = response.optString("message");
                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(appContext)
                                .cancelable(false)
                                .positiveColor(ContextCompat.getColor(appContext, R.color.colorBlackPrimary))
                                .content(message)
                                .negativeText("문의메일 보내기")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                        AlertHelper.instance.showInquiry(appContext, "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                                    }
                                })
                                .positiveText("확인");
                        dialog.show();
                        tracker.eventHub.logEvent("event_cert_age_not_allowed", null);
                    } else {
                        // Gender defaults to 1 and becomes 2 only for "F". For example, a result
                        // code of "M" or an empty string stays 1.
                        int gender = 1;
                        if (phoneCertResult != null) {
                            String rsltSex = phoneCertResult.optString("RSLT_SEX_CD");
                            if (rsltSex.equals("F")) {
                                gender = 2;
                            }
                            AppConstants.gender = gender;

                            int loginType = AppPrefs.getLoginType(appContext);
                            // For login type 6, the server's "pass" value is saved under
                            // "password" in prefs and the saved flag is reset to false.
                            if (loginType == 6) {
                                String pass = response.optString("pass");
                                PrefsHelper prefsHelper = new PrefsHelper(appContext);
                                prefsHelper.putString("password", pass);
                                AppPrefs.setPassSaved(appContext, false);
                            }
                            // Cleared so that a later step B call sends the device-only or profile
                            // request instead of reusing the same verified fields.
                            phoneCertResult = null;
                        } else {
                            int loginType = AppPrefs.getLoginType(appContext);
                            if (loginType == 1) {
                                // Assumes AppConfig.naverProfile is non-null whenever the login type
                                // is 1.
                                String sex = AppConfig.naverProfile.optString("gender");
                                if (sex.equals("F")) {
                                    gender = 2;
                                }
                                AppConstants.gender = gender;
                                String email = AppConfig.naverProfile.optString("email");
                                if (!email.equals("")) {
                                    AppConstants.email = email;
                                }
                            }
                        }

                        // A non-empty birthday from the response replaces AppConstants.birthday;
                        // an empty one keeps the current value.
                        String birthday = response.optString("birthday");
                        if (!birthday.equals("")) {
                            AppConstants.birthday = birthday;
                        }
                        AppConstants.signupStatus = 0;
                        Intent intent = new Intent(appContext, SignupMainInfoInputActivity.class);
                        intent.putExtra("SignupUncomplete", 1);
                        startActivity(intent);
                    }
                } else {
                    // -1 marks signup as waiting for phone certification. Types 1, 2 and 4 use the
                    // verification page when its app is installed; every other type, or a missing
                    // app, goes to SignupPhoneCertActivity.
                    AppConstants.signupStatus = -1;
                    int loginType = AppPrefs.getLoginType(appContext);
                    if (loginType == 2 || loginType == 4 || loginType == 1) {
                        if (passAppInstalled) {
                            startPhoneVerification();
                        } else {
                            startPhoneCert("sign_up", false);
                        }
                    } else {
                        startPhoneCert("sign_up", false);
                    }
                }
            }
        });
    }

    /**
     * Sets up the pager and indicator and starts the server data chain with id 32. If a user
     * number already exists, it sends the user straight to the phone cert screen.
     */
    @Override
    public void initViews() {
        super.initViews();

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new GuidePagerAdapter(this, new ArrayList<>());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.log("onPageSelected : " + position);
                // Page 1 checks for the server popup and logs screen access each time it is
                // selected, not only the first time.
                if (position == 1) {
                    checkAvailablePopup();
                    sendScreenAccessLog();
                }

                // The event name carries the page index, for example screen_service_guide_1.
                tracker.eventHub.logEvent("screen_service_guide_" + position, null);

                // Page 1 hides controllLayout and info_layout; page 0 shows them. bottomLayout is
                // hidden on both.
                if (position == 1) {
                    findViewById(R.id.controllLayout).setVisibility(View.GONE);
                    findViewById(R.id.info_layout).setVisibility(View.GONE);
                    findViewById(R.id.bottomLayout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.controllLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottomLayout).setVisibility(View.GONE);
                }

                // Both branches do the same thing: the dot at the selected index gets the rec
                // shape and the other dot gets the normal shape.
                for (int i = 0; i < dotViews.length; i++) {
                    if (position == 1) {
                        if (i == position) {
                            dotViews[i].setImageResource(R.drawable.shape_guide_normal_rec);
                        } else {
                            dotViews[i].setImageResource(R.drawable.shape_guide_normal);
                        }
                    } else {
                        if (i == position) {
                            dotViews[i].setImageResource(R.drawable.shape_guide_normal_rec);
                        } else {
                            dotViews[i].setImageResource(R.drawable.shape_guide_normal);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Only the first id is observed here; the id 71 subscription follows from the 32 handler.
        requestService(32);

        //indicator 관련 처리
        dotViews[0] = findViewById(R.id.dot01);
        dotViews[1] = findViewById(R.id.dot02);

        signupButton = findViewById(R.id.signupButton);
        loginButton = findViewById(R.id.loginButton);
        // A failure while setting these backgrounds only prints the stack trace, so the rest of
        // initViews still runs.
        try {
            signupButton.setBackgroundResource(R.drawable.shape_signup_btn);
            loginButton.setBackgroundResource(R.drawable.shape_login_btn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A positive AppConstants.userNo means an earlier step B has already assigned a user
        // number, so the phone cert screen is opened on top of this one.
        if (tracker != null && AppConstants.userNo > 0) {
            Intent phoneintent = new Intent(this, SignupPhoneCertActivity.class);
            phoneintent.putExtra("type", "sign_up");
            phoneintent.putExtra("email", AppConstants.email);
            Log.e("ssh", "get = " + phoneintent);
            startActivity(phoneintent);
        }
    }

    /**
     * Opens an inquiry mail through AlertHelper with a fixed subject and body.
     */
    public void onCustomer(View view) {
        String subject = "썸데이 - 회원가입 관련 문의";
        String message = "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.";
        AlertHelper.instance.showInquiry(this, subject, message);
    }

    /**
     * Like openLoginWithEmail without an email: it opens the login screen and finishes this one.
     */
    public void onLogin(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 0 s shows the toast and a press at 1.5 s exits. If the second
        // press comes at 2.5 s, the flag has been reset and the toast shows again.
        if (!backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
            uiHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            TextUtil.exitApp(this);
        }
    }

    /**
     * The order matters: the launcher is registered before super.onCreate, and deviceInfo is
     * created before the two fetches that write into it. The "link" pref is read and then reset to
     * "-1", so a pending link is handled only once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = this;
        registerPhoneCertLauncher();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_guide_layout);

        deviceInfo = new JSONObject();
        fetchInstallReferrer();
        fetchAdId();

        // Id 16 responses are copied into AppConfig.sessionData for as long as this activity
        // observes them.
        EventHub.getLiveData(16).observe(this, (response) -> {
            storeSessionData(response);
        });

        ContextHelper contextHelper = new ContextHelper(this);
        String link = contextHelper.getString("link", "-1");
        contextHelper.putString("link", "-1");

        // With "current" == 1 and the alert extras set, a confirmed dialog starts login type 1 and
        // sets pendingReview, so the next onResume opens the review screen.
        if (1 == getIntent().getIntExtra("current", 0)) {
            boolean needShowAlert = getIntent().getBooleanExtra("show_naver_login_alert", false);
            if (needShowAlert) {
                String alert_msg = getIntent().getStringExtra("try_naver_msg");
                if (alert_msg != null) {
                    MaterialDialog.Builder dialog = new MaterialDialog.Builder(appContext)
                            .cancelable(false)
                            .positiveColor(ContextCompat.getColor(appContext, R.color.colorBlackPrimary))
                            .content(alert_msg)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    pendingReview = true;
                                    AppConfig.loginType = 1;
                                    startSnsLogin(1);
                                }
                            });
                    dialog.show();
                }
            }
        } else if (link.equals("12")) {
            String phone_value = new PrefsHelper(this).getPrefs().getString("phone_number", "");
            Logger.log("phone : " + phone_value);
            if (StringUtil.isNotEmpty(phone_value)) {
                int user_no = AppPrefs.getUserNo(this);
                Logger.log("user_no : " + user_no);
                if (user_no == 0) {
                    // The pager has no pages yet at this point, so the move below has no effect.
                    // The flag makes the id 71 handler move to page 1 once the pages exist.
                    signUpPagePending = true;
                    moveToSignUpPage();
                    // The show_review pref is cleared before the review screen opens, so it is
                    // shown at most once.
                    boolean show_review = contextHelper.getBoolean("show_review", false);
                    Logger.log("show_review : " + show_review);
                    if (show_review) {
                        contextHelper.putBoolean("show_review", false);
                        Intent intent = new Intent(this, RenviLinContainer.class);
                        startActivity(intent);
                    }
                }
            }
        }

        // The field comes from outside this class; it points at this instance once onCreate has
        // finished.
        currentInstance = this;
    }

    public void onSignUp(View view) {
        moveToSignUpPage();
    }

    /**
     * Runs after onCreate's alert and after returning from other screens, so pendingReview set by
     * the dialog is handled here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (pendingReview) {
            pendingReview = false;
            Intent intent = new Intent(this, RenviLinContainer.class);
            startActivity(intent);
        }

        if (!resumeChecked) {
            resumeChecked = true;
            // Checked only once per instance, so an app installed while this screen is open is not
            // seen until the activity is created again.
            passAppInstalled = TextUtil.isPassAppInstalled(this);
            naverAppInstalled = TextUtil.isNaverAppInstalled(this);
        }

        // On API 33 and later, POST_NOTIFICATIONS is a runtime permission. It is requested with
        // code 13 only when notifications are off, the permission is not granted and no rationale
        // needs to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled() && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 13);
            }
        }
    }

    /**
     * Requires phoneCertResult to be set. It copies the verified fields into AppConstants, which
     * requestSignupStep0 then sends.
     */
    @Override
    public void proceedToNextStep() {
        AppConstants.phoneNumber = phoneCertResult.optString("TEL_NO");
        // Only "M" gives 1; any other value, including an empty one, gives 2.
        if (phoneCertResult.optString("RSLT_SEX_CD").equals("M")) {
            AppConstants.gender = 1;
        } else {
            AppConstants.gender = 2;
        }

        AppConstants.birthday = phoneCertResult.optString("RSLT_BIRTHDAY");
        AppConstants.userName = phoneCertResult.optString("RSLT_NAME");
        String tel_com_cd = phoneCertResult.optString("TEL_COM_CD");
        String rslt_ntv_frnr_cd = phoneCertResult.optString("RSLT_NTV_FRNR_CD");
        PrefsHelper prefsHelper = new PrefsHelper(appContext);
        // The saved number is what onCreate checks in the link "12" path.
        prefsHelper.putString("phone_number", AppConstants.phoneNumber);

        int userNo = AppPrefs.getUserNo(this);
        // Without a user number from step B, nothing is sent and the flow stops with only a log
        // line.
        if (userNo == 0) {
            Logger.log("userNo is 0 SignupPhoneCertActivity");
        } else {
            requestSignupStep0(userNo, tel_com_cd, rslt_ntv_frnr_cd);
        }
    }
}
