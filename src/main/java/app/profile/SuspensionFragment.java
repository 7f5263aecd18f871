/*
 * Shows the dormant-account notice screen and lets the user leave that state, either from the menu
 * button or through a popup the server controls. Creating the view sets up the toolbar and
 * requests the user status; that request's success handler may turn on screen capture and then
 * asks the server whether the reactivation popup should appear. Accepting that popup claims a
 * reward and then unsuspends with type 19. Binding the views loads the profile detail, which fills
 * the texts and sets actionMode. The menu button reads actionMode to choose between a confirmation
 * dialog that unsuspends with type 0 and opening page 39, and every server result takes effect
 * only inside its ApiCallback.
 */
package app.profile;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.CaptureManager;
import app.util.DisplayUtil;
import app.util.Logger;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

/**
 * 휴면 상태 안내 화면
 */
public class SuspensionFragment extends BaseFragment implements View.OnClickListener {
    private AnyTextView dateText;
    private AnyTextView contentText;
    private AnyTextView titleText;
    private AnyTextView infoText;
    private ImageButton menuButton;
    private AnyTextView buttonText;
    /**
     * Copied from the "type" field of the user_detail response. 3 makes the menu button ask to
     * unsuspend, 1 makes it open page 39, and any other value, including the 0 it holds before the
     * response arrives, makes the button do nothing.
     */
    private int actionMode;
    /**
     * Hidden when the views are bound and made visible only when user_detail returns
     * show_couple_review as true.
     */
    private LinearLayout renviLinLayout;

    /**
     * screenIndex is set on the field rather than put in the arguments bundle. It is later sent as
     * "from" whenever this screen opens another page.
     */
    public static SuspensionFragment newInstance(int screenIndex, Bundle arguments) {
        SuspensionFragment fragment = new SuspensionFragment();
        fragment.setArguments(arguments);
        fragment.screenIndex = screenIndex;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loadedView = inflater.inflate(R.layout.profile_suspension_page, container, false);
        bindViews(loadedView, inflater, container);

        //toolbar 설정
        setTitle(getString(R.string.s_onboarding_15));
        setLeftButton(false, 0);
        app.pendingTitle = "";
        // The badge text is the notification count only when it is above zero, and an empty string
        // otherwise.
        setHeader(true, R.drawable.home_d_13, true, app.notiCount > 0 ? app.notiCount + "" : "");
        setOverlayVisible(true);


        screenName = "ProfileApprovalStopFragment";


        // setPadding replaces all four paddings, so the content keeps only a 50dp bottom inset,
        // converted to pixels for the current display.
        if (AppConfig.useBottomPadding) {
            View contentLayoutView = loadedView.findViewById(R.id.content);
            contentLayoutView.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50.0F));
        }

        // Starts the chain of status request, then popup check, then the optional reward and
        // unsuspend.
        loadUserStatus();
        return loadedView;
    }

    @Override
    public void onViewBound(View view) {
        dateText = (AnyTextView) view.findViewById(R.id.sus_app_date);
        contentText = (AnyTextView) view.findViewById(R.id.sus_app_content);
        titleText = (AnyTextView) view.findViewById(R.id.sus_app_title);
        infoText = (AnyTextView) view.findViewById(R.id.sus_app_info);


        menuButton = (ImageButton) view.findViewById(R.id.user_more_action);
        // What this button does depends on actionMode, which is only known once the user_detail
        // response has arrived.
        menuButton.setOnClickListener(this);

        buttonText = (AnyTextView) view.findViewById(R.id.sus_app_profile_edit);
        renviLinLayout = (LinearLayout) view.findViewById(R.id.couple_review_layout);


        TextView openPageBtn = (TextView) view.findViewById(R.id.profile_thumbnail_approval_btn);
        openPageBtn.setOnClickListener(this);
        // Stays hidden unless the detail response asks for it.
        renviLinLayout.setVisibility(View.GONE);


        // Uses AppConstants.userNo, while the status request in onCreateView reads the id from
        // AppPrefs.
        loadUserDetail(AppConstants.userNo);

        Logger.debug("UserInfoBox.joinState : " + AppConstants.joinState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.user_more_action) {
            // Type 3 asks for confirmation first. The dialog cannot be dismissed by tapping
            // outside, so the user must press one of its two buttons.
            if (this.actionMode == 3) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("정말 휴면을 해제하시겠습니까?")
                        .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Action type 0 makes the success dialog in unsuspendUser take its
                                // else branch and open page 2.
                                unsuspendUser(0);
                            }
                        })
                        .setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                            // Choosing No only closes the dialog and sends no request.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            } else if (this.actionMode == 1) {
                // The current screenIndex is passed as "from" to page 39.
                Bundle b = new Bundle();
                b.putInt("from", this.screenIndex);
                ((MainActivity) activity).openPage(39, b);
            }
        } else if (view.getId() == R.id.profile_thumbnail_approval_btn) {

            // Opens RenviLinContainer as a new activity with no extras.
            Intent intent = new Intent(activity, RenviLinContainer.class);
            startActivity(intent);


        }
    }

    @Override
    public void clearTitleAndInput() {
        // Opens page 41 with this screen's index as "from", the same way the type 1 menu action
        // opens page 39.
        Bundle b = new Bundle();
        b.putInt("from", this.screenIndex);
        ((MainActivity) this.activity).openPage(41, b);
    }



    /********************************* 휴면 해제 팝업 확인 ************************************/
    private void checkAvailablePopup() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Logger.info("joinjoin : " + AppConstants.joinState+ " - " + AppConstants.suspendType);

        // The flag stays -1 unless joinState is 4 and suspendType is 1, and only that pair sends
        // 1.
        int joinTypeFlag = -1;
        if(AppConstants.joinState == 4) {
            if(AppConstants.suspendType == 1) {
                joinTypeFlag = 1;
            }
        }


        // The request is tagged "user_sleep" with the user id from AppPrefs, and joinTypeFlag is
        // the only argument that changes between calls.
        apiService.getPopup("check_available_popup_v11", AppPrefs.getUserId(activity),
                0L,
                "user_sleep",
                0,
                0,
                0,
                0L,
                0,
                Boolean.FALSE,
                0,
                joinTypeFlag,
                -1
        ).enqueue(new ApiCallback(activity, "check_available_popup_v11") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                try {
                    // getBoolean throws when "available" is missing or not a boolean. The catch
                    // below then prints the trace and no popup is shown.
                    boolean available = result.getBoolean("available");
                    if (available) {
                        String title = result.optString("title");
                        String alertMessage = result.optString("message");
                        final String btn1Title = result.optString("btn1_title", "확인");
                        final boolean reactivate = result.optBoolean("reactivate", false);
                        final boolean cancellable = result.optBoolean("cancellable", true);

                        // An available popup without reactivate set to true is ignored, so nothing
                        // is displayed.
                        if (reactivate) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            // optString returns an empty string for a missing title, so in that
                            // case the dialog shows only the message.
                            if (title.length() > 0) {
                                builder.setTitle(title);
                            }

                            builder.setMessage(alertMessage);
                            builder.setPositiveButton(btn1Title, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int where) {
                                    // The dialog has a single button, so confirming always starts
                                    // the reward claim, which then unsuspends the user.
                                    claimReward();
                                }
                            });


                            // cancellable defaults to true, so the user can dismiss the dialog
                            // without claiming unless the server sends false.
                            builder.setCancelable(cancellable);
                            builder.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /********************************* 사용자 상태 정보 가져오기 *********************************/
    private void loadUserStatus() {
        int myId = AppPrefs.getUserId(activity);
        // With no stored user id the status request is skipped, and so are the capture setup and
        // the popup check that depend on it.
        if (myId == 0) {
            return;
        }

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.getUserStatus("user/user_status_v2", myId, 0, 0).enqueue(new ApiCallback(app, "user/user_status_v2") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                //캡쳐 활성화 설정
                AppConfig.captureOn = result.optBoolean("capture_on", false);
                // Capture is only switched on here. When the flag is false, captureOn is stored as
                // false but CaptureManager is not called.
                if (AppConfig.captureOn) {
                    CaptureManager.enable(activity);
                }

                // The popup check runs only after the status succeeds, so the capture setting is
                // applied before any reactivation dialog can appear.
                checkAvailablePopup();
            }
        });
    }

    private void unsuspendUser(final int actionType) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        final Call<JsonObject> unsuspendCall = apiService.unsuspend("unsuspend", AppConstants.userNo, actionType);
        // The loading indicator is shown before the call is queued. Both callbacks call
        // restartDismissTimer, whether the request fails or succeeds.
        showLoading();
        unsuspendCall.enqueue(new ApiCallback(activity, "unsuspend") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartDismissTimer();
                // Marks the user as active locally before the result dialog is shown, so later
                // reads of joinState see 2 without a new request.
                AppConstants.joinState = 2;

                // The message names the day the service starts again, using formatTomorrowDate.
                // The dialog cannot be cancelled, so its Yes button is the only way on.
                new AlertDialog.Builder(getActivity())
                    .setMessage("새로운 오늘의 썸은 " + formatTomorrowDate() + " 낮 12시부터 다시 시작됩니다.\n썸데이에서 회원님의 원하시는 인연을 꼭 찾으시면 좋겠습니다. 화이팅!!")
                    .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Type 19 comes only from claimReward and opens page 5 on tab 1. Any other
                    // type opens page 2 with an empty bundle.
                    if (actionType == 19) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("tab", 1);
                        // The cast is guarded here; the else branch casts getActivity() without
                        // this check.
                        if(activity instanceof MainActivity) {
                            ((MainActivity) activity).openPage(5, bundle);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        ((MainActivity) getActivity()).openPage(2, bundle);
                    }
                }
            }).setCancelable(false).create().show();
            }
        });
    }

    // 익일날짜 확인
    private String formatTomorrowDate(){
        // Reads the current hour and minute in Seoul time and returns month/day(weekday). MONTH is
        // zero-based, hence the +1, and the weekday name uses the device's default locale.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")); //시간대 아시아서울로 설정
        //현재시간
        int hour = calendar.get(Calendar.HOUR_OF_DAY); //현재 시각 시
        int minute = calendar.get(Calendar.MINUTE);     //현재 시각 분

        // At 00:10 the current day is returned, because that window still counts as the same start
        // day.
        if (hour == 0 && minute <= 29) {
            // 00:00 - 00:29 시간대 → 당일 정보
            String formatDate = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "(" + calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT,Locale.getDefault()) +")";
            return formatDate;
        } else {
            // 00:30 - 23:59 → 익일로 보냄
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // At 00:30 or later one day is added first. At 23:45 on the last day of a month, add
            // rolls over into day 1 of the next month, and the month number moves with it.
            String formatDate = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "(" + calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT,Locale.getDefault()) +")";
            return formatDate;
        }
    }

    /********************************* 본인 프로필 정보 로딩 **************************************/
    private void loadUserDetail(int myId) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> userAprovalCall = apiService.getUserDetail("user_detail", myId, 50);

        // As in unsuspendUser, the loading indicator is shown here and both callbacks call
        // restartDismissTimer.
        showLoading();
        userAprovalCall.enqueue(new ApiCallback(activity, "user_detail") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartDismissTimer();
                // Every text falls back to an empty string, so a missing field clears its view
                // instead of keeping the text from the layout.
                String title = result.optString("title", "");
                titleText.setText(title);

                String date = result.optString("date_msg", "");
                // An empty date_msg hides the date line entirely instead of leaving a blank row.
                if (date.equals("")) {
                    dateText.setVisibility(View.GONE);
                } else {
                    dateText.setText(date);
                    dateText.setVisibility(View.VISIBLE);
                }


                String approvalBoxTitle = result.optString("content", "");
                contentText.setText(approvalBoxTitle);

                String placeholder = result.optString("info", "");
                infoText.setText(placeholder);

                String btnTitle = result.optString("btn_title", "");
                buttonText.setText(btnTitle);

                boolean showRenviLin = result.optBoolean("show_couple_review", false);
                // This only ever makes the layout visible. A later false response does not hide it
                // again.
                if (showRenviLin) {
                    renviLinLayout.setVisibility(View.VISIBLE);
                }


                // A missing "type" gives 0, which leaves the menu button inactive.
                actionMode = result.optInt("type", 0x0);


            }
        });
    }

    @Override
    public void onFragmentResumed() {
        // Resuming repeats the toolbar setup from onCreateView but does not clear app.pendingTitle
        // again.
        super.onFragmentResumed();
        // toolbar 설정


        setTitle(getString(R.string.s_onboarding_15));
        setLeftButton(false, 0);
        setHeader(true, R.drawable.home_d_13, true, app.notiCount > 0 ? app.notiCount + "" : "");
        setOverlayVisible(true);
    }

    /**
     * Reached only from the reactivation popup. It claims reward 19, refreshes the user's items,
     * and then unsuspends with type 19 so the result dialog opens page 5 on tab 1.
     */
    public void claimReward( ) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<JsonObject> getRewardCall = apiService.getReward("store/get_reward", AppPrefs.getUserId(activity), 19);
        showLoading();
        getRewardCall.enqueue(new ApiCallback(activity, "store/get_reward") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartDismissTimer();
                // Items are reloaded before the unsuspend request is sent. A failed reward call
                // stops here and never unsuspends.
                app.loadUserItems(activity);
                unsuspendUser(19);
            }
        });
    }

}
