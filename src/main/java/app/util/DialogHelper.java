/*
 * Builds and shows the app's custom and stock dialogs, reporting button presses as small integer
 * codes through one shared DialogClickListener. The withdraw and answer-select flows also report
 * through a DialogCallback. Instance methods first store the Context they receive, which the
 * package-level listener classes read back through the static accessors; some methods also keep
 * views and selection lists in fields that later callbacks read. The withdraw flow shows its
 * dialog first, then fills it from an asynchronous server reply that also sets caseNo and msgNo.
 * Static helpers cover the connection-problem dialog, plain message dialogs, and zipping and
 * uploading the activity log on a background task.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.adroitandroid.chipcloud.ChipCloud;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import app.callback.DialogCallback;
import app.callback.DialogClickListener;
import app.model.SelectOption;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.text.TypefaceSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.adroitandroid.chipcloud.ChipListener;

public class DialogHelper {

    /**
     * Replaced by each show method that takes a Context. The Apply and Confirm listener classes
     * read it through getContext, so they see the Context of the most recent call on this
     * instance.
     */
    private Context context;
    /**
     * Set only by showWithdrawMessageDialog and showReviewGuideDialog; it is passed to the
     * withdraw API callbacks as their context.
     */
    private SomeDayApp app;

    private Dialog dialog = null;
    /**
     * Receives an int code for each button, and the meaning of a code differs between show
     * methods. Every handler checks for null, so a dialog still works when no listener is set.
     */
    protected DialogClickListener buttonListener = null;
    /**
     * Receives outcomes from the withdraw and answer-select flows rather than raw button codes: 1
     * with a payload on confirm, -1 on close or decline, and 4 when the withdraw dialog is
     * cancelled.
     */
    protected DialogCallback resultListener = null;

    ArrayList items = new ArrayList<>();
    private boolean shown = false;

    /**
     * 앱 접속 장애 안내 다이얼로그
     * 이미 표시 중이면 다시 띄우지 않는다.
     *
     * @param phoneError 버튼 구성과 문의 제목을 결정한다.
     */
    public static void showConnectionIssueDialog(final Context context, boolean phoneError) {

        // AppConfig.dialogShowing is a process-wide flag. While it is true, a second call returns
        // without showing anything, and only the button handlers below reset it.
        if (AppConfig.dialogShowing) {
            return;
        }

        String issueTitle = phoneError ? "썸데이 - 앱 접속이 안되는 현상 문의" : "썸데이 - 앱 접속이 안되는 현상 문의 (기기 관련)";

        String issueMsg = StringUtil.getIssueReportText(context, phoneError);

        // cancelable(false) means the dialog can only be left through a button, which is why every
        // button handler clears dialogShowing.
        MaterialDialog.Builder msgDlg = new MaterialDialog.Builder(context)
                .contentColor(ContextCompat.getColor(context, R.color.appColorPrimary))
                .content(issueMsg)
                .cancelable(false);

        if (phoneError) { //버튼 설정
            msgDlg.positiveText(R.string.action_ok)
                    .negativeText(R.string.cancel)
                    .neutralText(R.string.dialog_setting);
        } else {
            msgDlg.negativeText(R.string.cancel).positiveText(R.string.dialog_setting);
        }

        // With phoneError: positive runs onConnectionIssueConfirm, negative opens the inquiry form
        // and uploads the log, and neutral starts IntroActivity. Without it: negative does the
        // same inquiry and upload, and positive runs onIntroConfirm, which also starts
        // IntroActivity.
        if (phoneError) {
            msgDlg.onPositive((dialog, which) -> onConnectionIssueConfirm(context, dialog, which));
            msgDlg.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // The flag is cleared first so a later connection problem can show this dialog
                    // again even if the inquiry dialog or upload throws.
                    AppConfig.dialogShowing = false;
                    AlertHelper.Companion.showDialog(context, issueTitle, "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                    // Returns at once; zipping runs on a background task and the upload is
                    // enqueued after it finishes.
                    uploadActivityLog(context);
                }
            });
            msgDlg.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    AppConfig.dialogShowing = false;
                    Intent intro = new Intent(context, IntroActivity.class);
                    context.startActivity(intro);

                }
            });
        } else {
            msgDlg.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    AppConfig.dialogShowing = false;
                    String title = issueTitle;
                    AlertHelper.Companion.showDialog(context, title, "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                    uploadActivityLog(context);
                }
            });
            msgDlg.onPositive((dialog, which) -> onIntroConfirm(context, dialog, which));
        }
        // dialogShowing is set only after show() returns, so if show() throws the flag stays false
        // and the next call can try again.
        msgDlg.show();
        AppConfig.dialogShowing = true;
    }

    /**
     * 사용자 활동 로그 압축 파일을 서버로 업로드한다.
     */
    private static void uploadLogFile(final Context context, File file) {
        // Stays null when no file is given, and null is then passed to saveLogToCloud as the file
        // part.
        MultipartBody.Part body = null;

        if (file != null) {
            RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The part is sent under the form field name file_user_activity with the file's own
            // name, which is user_activity.zip when it comes from zipActivityLog.
            body = MultipartBody.Part.createFormData("file_user_activity", file.getName(), reqFile);
        }

        ApiService service = ApiClient.getRetrofit().create(ApiService.class);

        // enqueue sends the request asynchronously; the callback only defers to ApiCallback's
        // default handling.
        service.saveLogToCloud(AppConstants.userNo, body).enqueue(new ApiCallback(context, "Log/saveLogToCloud_v2") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
            }
        });
    }

    /**
     * Writes message as the single entry user_activity.txt inside user_activity.zip in the app's
     * external files folder. Returns that zip, or null when the folder is unavailable or writing
     * fails. Each call overwrites the previous zip.
     */
    private static File zipActivityLog(String message, final Context context) {
        final String TXT_FILE = "user_activity.txt";
        final String ZIP_FILE = "user_activity.zip";

        File logFolder = context.getExternalFilesDir("/UserActivity/");
        // getExternalFilesDir returns null when shared storage is not available, so there is
        // nowhere to write.
        if (logFolder == null) {
            return null;
        }
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }

        File zipFile = new File(logFolder, ZIP_FILE);
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zipFile))) {

            ZipEntry ze = new ZipEntry(TXT_FILE);
            zo.putNextEntry(ze);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] buf = message.getBytes();
            int buf_size = buf.length;
            zo.write(buf, 0, buf_size);
            zo.closeEntry();
            zo.close();

        } catch (IOException ioe) {
            // Returning null makes the caller skip the upload, because a null file is never
            // uploaded from onPostExecute.
            ioe.printStackTrace();
            return null;
        }
        return zipFile;
    }

    /**
     * Zips the log off the main thread in doInBackground, then starts the upload from
     * onPostExecute on the main thread. A null result means no upload happens.
     */
    private static class ActivityLogUploadTask extends AsyncTask<Void, Void, File> {
        private Context context;

        ActivityLogUploadTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(Void... voids) {
            File file = null;
            AnalyticsTracker tracker = AnalyticsTracker.Companion.getInstance(context);
            try {
                // The zipped text is the string returned by the tracker's getUserId.
                file = zipActivityLog(tracker.getUserId(), context);
            } catch (IllegalStateException e) {
                // An IllegalStateException from getUserId or zipping yields null, so no upload
                // follows.
                return null;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File activityFile) {
            super.onPostExecute(activityFile);
            if (activityFile != null) {
                uploadLogFile(context, activityFile);
            }
        }

    }

    /**
     * getMsgWithdraw api
     * 서버에서 로드한 메시지를 설정한다.
     */
    private void loadWithdrawMessage(final Context context) {
        // Fetches the withdraw message for the current user and, on success, fills the five views
        // that showWithdrawMessageDialog stored in fields. It must therefore run after those
        // fields are set, as it does at the end of that method.
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);

        service.getMsgWithdraw("getMsgWithdraw", AppConstants.userNo).enqueue(new ApiCallback(app, "getMsgWithdraw") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                // caseNo and msgNo stay -1 until this reply arrives. A confirm or close pressed
                // earlier therefore sends -1 values to the log and the result listener.
                setCaseNo(DialogHelper.this, JsonUtil.getInt(result, "case_no"));
                JSONObject info = JsonUtil.getObject(result, "info");

                String msgSubject = JsonUtil.getString(info, "f_subject");
                String msgTitle = JsonUtil.getString(info, "f_title");
                String msgContent = JsonUtil.getString(info, "f_content");
                String msgConfirm = JsonUtil.getString(info, "f_text_confirm");
                String msgCancel = JsonUtil.getString(info, "f_text_cancel");
                setMsgNo(DialogHelper.this, JsonUtil.getInt(info, "f_no"));

                // Replaces the placeholder '**님,' with the user name minus its first character,
                // followed by a line break; for example, a three-character name shows only its
                // last two characters. userName must be non-empty, or substring(1) throws.
                msgTitle = msgTitle.replace("**님,", AppConstants.userName.substring(1) + "님," + "\n");
                // Html.fromHtml collapses plain newlines like HTML whitespace, so they are turned
                // into <br> tags to keep the server's line breaks.
                msgContent = msgContent.replace("\n", "<br>");

                subjectView.setText(msgSubject);
                // Only the title gets the handwriting font loaded from assets; the other views
                // keep their layout fonts.
                Typeface handwriting = Typeface.createFromAsset(getContext(DialogHelper.this).getAssets(), "font/NanumPen.ttf");
                titleView.setTypeface(handwriting);
                titleView.setText(msgTitle);
                contentView.setText(Html.fromHtml(msgContent));
                confirmView.setText(msgConfirm);
                cancelView.setText(msgCancel);
            }
        });
    }

    // 분리된 리스너 클래스에서 사용하는 접근 메서드
    static Context getContext(DialogHelper helper) {
        return helper.context;
    }

    /**
     * ConfirmResultListener uses this as the payload of a confirmed withdraw; it is -1 if the
     * server reply has not arrived yet.
     */
    static int getCaseNo(DialogHelper helper) {
        return helper.caseNo;
    }

    private static void setCaseNo(DialogHelper helper, int caseNo) {
        helper.caseNo = caseNo;
    }

    private static void setMsgNo(DialogHelper helper, int msgNo) {
        helper.msgNo = msgNo;
    }

    /**
     * Lets ConfirmClickListener log the 'Y' answer through the private saveWithdrawLog.
     */
    static void saveWithdrawLogFor(DialogHelper helper, Context context, String answer) {
        helper.saveWithdrawLog(context, answer);
    }

    /**
     * setMsgWithdrawLog api
     * 로그를 설정한다.
     */
    private void saveWithdrawLog(Context context, String answer) {
        // Records the answer the user gave ('Y' from the confirm button, 'N' from close and
        // cancel) together with msgNo of the message shown.
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);

        service.setMsgWithdrawLog("setMsgWithdrawLog", AppConstants.userNo, msgNo, answer).enqueue(new ApiCallback(app, "setMsgWithdrawLog") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
            }
        });

    }

    /**
     * Positive button of the phoneError dialog: clears the flag, resets app state through TextUtil
     * and logs touch number "67".
     */
    private static void onConnectionIssueConfirm(final Context context, MaterialDialog dialog, DialogAction which) {
        AppConfig.dialogShowing = false;
        TextUtil.resetAppState(context);
        pushTouchLog(context, "67");
    }

    /**
     * Reached from the positive button when phoneError is false; it has the same effect as the
     * phoneError dialog's neutral button.
     */
    private static void onIntroConfirm(Context context, MaterialDialog dialog, DialogAction which) {
        AppConfig.dialogShowing = false;
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
    }

    /**
     * 터치 로그 서버 전송
     */
    private static void pushTouchLog(final Context context, String touchNo) {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        // The last argument is 0 here, and the callback adds nothing to ApiCallback's default
        // handling.
        service.pushTouchAction("Log/pushTouchAction", touchNo, AppConstants.userNo, 0).enqueue(new ApiCallback(context, "Log/pushTouchAction") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
            }

        });
    }

    /**
     * 사용자 활동 로그를 압축하여 업로드한다.
     *
     * @param context
     */
    public static void uploadActivityLog(final Context context) {
        // An AsyncTask instance can execute only once, so a new task is created for each upload.
        ActivityLogUploadTask task = new ActivityLogUploadTask(context);
        task.execute();
    }

    /**
     * Both stay -1 until the loadWithdrawMessage reply sets them from case_no and info.f_no.
     */
    private int caseNo = -1;
    private int msgNo = -1;

    /**
     * 회원 탈퇴 메시지
     * <p>
     * 1. getMsgWithdraw 로 case_no, subject, title, content, textConfirm, textCancel 을 로드한다.
     * 2. 버튼 선택 결과를 setMsgWithdrawLog 로 남긴다.
     */
    public void showWithdrawMessageDialog(final Context context, final SomeDayApp app) {

        // Stored first because the listener classes read context through getContext and the
        // withdraw API callbacks use app.
        this.context = context;
        this.app = app;

        Dialog dialog = new Dialog(context, R.style.Theme_Withdraw_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_withdraw);
        dialog.setCancelable(false);

        // The five text views are kept in fields so the asynchronous reply in loadWithdrawMessage
        // can fill them after the dialog is already showing.
        subjectView = (TextView) dialog.findViewById(R.id.txtSubject);
        titleView = (TextView) dialog.findViewById(R.id.txtMsgTitle);
        contentView = (TextView) dialog.findViewById(R.id.txtContent);
        confirmView = (TextView) dialog.findViewById(R.id.txtConfirm);
        cancelView = (TextView) dialog.findViewById(R.id.txtCancel);

        ImageButton close = dialog.findViewById(R.id.btnClose);
        ImageButton confirm = dialog.findViewById(R.id.confirm);
        ImageButton cancel = dialog.findViewById(R.id.cancel);

        // Cleared so the dialog shows no text until the server reply arrives.
        subjectView.setText("");
        titleView.setText("");
        contentView.setText("");

        // Close and cancel behave alike: they log 'N' and report -1. They do not dismiss the
        // dialog; it is handed to resultListener to close.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWithdrawLog(context, "N");
                if (resultListener != null) {
                    resultListener.onResult(dialog, -1, null);
                }
            }
        });
        // Confirm does not finish at once: ConfirmClickListener logs 'Y' and asks a second
        // question before resultListener hears 1 with caseNo.
        confirm.setOnClickListener(new ConfirmClickListener(DialogHelper.this, context, dialog));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWithdrawLog(context, "N");
                if (resultListener != null) {
                    resultListener.onResult(dialog, -1, null);
                }
            }
        });

        // This later setCancelable(true) overrides the earlier false. A back press therefore
        // cancels the dialog, and the cancel listener reports code 4 without logging any answer.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (resultListener != null) {
                    resultListener.onResult(dialogInterface, 4, null);
                }
            }
        });
        dialog.show();

        // Called after show() so the empty dialog appears immediately and its text fills in when
        // the reply arrives.
        loadWithdrawMessage(context);
    }

    /**
     * options holds the answer labels shown as chips. selectedOptions holds the chosen chip
     * indexes as decimal strings, so index 2 is stored as "2" and ApplyConfirmListener parses it
     * back to look up options.
     */
    ArrayList options;
    ArrayList selectedOptions;
    /**
     * Kept so refreshSelection can update its label with the current selection count.
     */
    private AnyButton applyButton;

    /**
     * Lets the user pick answers from messageList, skipping those already in selectItems. At most
     * count answers can be picked, where count is 5 minus the number already written. The choice
     * reaches resultListener through ApplyClickListener.
     */
    public void showAnswerSelectDialog(final Context context, final ArrayList selectItems, final JSONArray messageList) {

        this.context = context;

        final Dialog dialog = new Dialog(context, R.style.Theme_ButtonBarTransparent_NoActionBar_FullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_selecet_answer);
        dialog.setCancelable(false);

        final LinearLayout optionalArea = (LinearLayout) dialog.findViewById(R.id.optionalTalkArea);
        final TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        final TextView txtOptionalTalk = (TextView) dialog.findViewById(R.id.txtOptionalTalk);
        final ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
        final AnyButton cancel = (AnyButton) dialog.findViewById(R.id.button1);
        applyButton = (AnyButton) dialog.findViewById(R.id.button2);

        options = new ArrayList();

        optionalArea.setVisibility(View.GONE);
        int count = 5;

        if (selectItems != null && selectItems.size() > 0) {

            String message = "";

            for (Iterator iterator = selectItems.iterator(); iterator.hasNext(); ) {
                String item = (String) iterator.next();
                message = message + item + ", ";
            }

            // Joins the existing answers with ', ' and cuts the trailing separator: ['a','b']
            // builds 'a, b, ' and shows 'a, b'.
            txtOptionalTalk.setText(message.substring(0, message.length() - 2));
            optionalArea.setVisibility(View.VISIBLE);

            // For example, two existing answers leave count 3, which both appears in the title and
            // caps the selection.
            count = 5 - selectItems.size();
        }

        String title = String.format(this.context.getString(R.string.select_answer_title), count);
        // The formatted title is split into three runs, with characters 7 and 8 in red. It must be
        // at least 9 characters long, or substring throws.
        txtTitle.setText(TextUtil.buildStyledText(title.substring(0, 7), 0, Color.parseColor("#323232"), TextUtil.toPixelSize(this.context.getResources(), 14)));
        txtTitle.append(TextUtil.buildStyledText(title.substring(7, 9), 0, Color.parseColor("#ff1e1d"), TextUtil.toPixelSize(this.context.getResources(), 14)));
        txtTitle.append(TextUtil.buildStyledText(title.substring(9, title.length()), 0, Color.parseColor("#323232"), TextUtil.toPixelSize(this.context.getResources(), 14)));

        // A null messageList is treated as empty, which gives no chips.
        JSONArray subMsgList = messageList != null ? messageList : new JSONArray();
        for (int i = 0; i < subMsgList.length(); i++) {
            JSONObject msg = JsonUtil.getArrayItem(subMsgList, i);
            String answerTxt = JsonUtil.getString(msg, "f_answer");
            // Answers already in selectItems are left out, so chip positions index options, not
            // messageList.
            if (selectItems == null || !selectItems.contains(answerTxt)) {
                options.add(answerTxt);
            }
        }

        // labels follow the order of options, which is what lets a chip index be used directly as
        // an index into options.
        String[] labels = (String[]) options.toArray(new String[0]);
        // Reset on every call so a selection made earlier on this helper does not carry over.
        selectedOptions = new ArrayList();

        final ChipCloud chipCloud = (ChipCloud) dialog.findViewById(R.id.chip_cloud);

        final int maxSelect = count;

        new ChipCloud.Configure()
                .chipCloud(chipCloud)
                .selectedColor(ContextCompat.getColor(this.context, R.color.sky_blue))
                .selectedFontColor(ContextCompat.getColor(this.context, R.color.white))
                .deselectedColor(ContextCompat.getColor(this.context, R.color.sky_blue_light))
                .deselectedFontColor(ContextCompat.getColor(this.context, R.color.sky_blue_deep))

                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .labels(labels)
                .mode(ChipCloud.Mode.MULTI)
                .verticalSpacing(this.context.getResources().getDimensionPixelSize(R.dimen.margin_small))
                .minHorizontalSpacing(this.context.getResources().getDimensionPixelSize(R.dimen.margin_button_item))
                .typeface(Typeface.createFromAsset(this.context.getAssets(), "font/NotoSansKR-Regular-Hestia.otf"))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipDeselected(int index) {
                        // remove receives a String, so ArrayList.remove(Object) drops the matching
                        // value rather than the element at that position.
                        selectedOptions.remove("" + index);
                        refreshSelection();
                    }

                    @Override
                    public void chipSelected(int index) {
                        selectedOptions.add("" + index);
                        // The chip is added first, then removed if it pushed the count over
                        // maxSelect. For example, with maxSelect 3 a fourth tap is undone and an
                        // alert is shown; pressing the alert's button also deselects the chip in
                        // the cloud.
                        if (selectedOptions.size() > maxSelect) {
                            selectedOptions.remove("" + index); //remove over limit value

                            DialogHelper helper = new DialogHelper();
                            helper.setButtonListener(new DialogClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.debug("onClose");
                                    chipCloud.deselectIndex(index);
                                }
                            });
                            helper.showAlert(getContext(DialogHelper.this), "현재 미작성 답변 수 " + maxSelect + "개까지만 선택하실 수 있습니다.");
                        }
                        refreshSelection();
                    }

                }).build();

        // Close and cancel only dismiss the dialog; resultListener is not told.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Apply checks that something is selected and asks for confirmation before anything is
        // reported.
        applyButton.setOnClickListener(new ApplyClickListener(this, dialog));

        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Logs each selected index and updates the apply label: '적용' with nothing selected, '적용 (2개)'
     * with two.
     */
    private void refreshSelection() {

        for (Iterator iterator = selectedOptions.iterator(); iterator.hasNext(); ) {
            String selected = (String) iterator.next();
            Logger.debug("selected : " + selected);
        }

        int selected = selectedOptions.size();
        applyButton.setText(selected == 0 ? "적용" : ("적용 (" + selected + "개)"));
    }

    /**
     * 제목과 내용을 표시하는 메시지 다이얼로그
     */
    public static void showTitleMessageDialog(Context context, String title, String message) {
        MaterialDialog.Builder msgDlg = new MaterialDialog.Builder(context)
                .contentColor(ContextCompat.getColor(context, R.color.appColorPrimary))
                .title(title)
                .cancelable(false)
                .contentColor(ContextCompat.getColor(context, R.color.appColorPrimary))
                .content(message)
                .positiveText(R.string.dialog_setting);
        // BadTokenException is thrown when the Context's window is no longer valid, for example
        // after its activity has finished. The dialog is then simply not shown.
        try {
            msgDlg.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 내용만 표시하는 메시지 다이얼로그
     */
    public static void showMessageDialog(Context context, String message) {
        MaterialDialog.Builder msgDlg = new MaterialDialog.Builder(context)
                .cancelable(false)
                .contentColor(ContextCompat.getColor(context, R.color.appColorPrimary))
                .content(message)
                .positiveText(R.string.dialog_setting);
        try {
            msgDlg.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 문의 버튼이 있는 메시지 다이얼로그
     */
    public static void showInquiryDialog(final Context context, final String inquiryTitle, String message) {
        // Only the negative button has a handler, which opens the inquiry form with inquiryTitle
        // and an empty body.
        MaterialDialog.Builder msgDlg = new MaterialDialog.Builder(context)
                .contentColor(ContextCompat.getColor(context, R.color.appColorPrimary))
                .content(message)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AlertHelper.Companion.showDialog(context, inquiryTitle, "");
                    }
                })
                .cancelable(false)
                .positiveText("확인");
        try {
            msgDlg.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }


    /**
     * 좋아요! 아이템 가격 비교
     *
     * @param totalExpense 아이템별 가격 (1회권, 30일, 90일)
     */
    public void showCompareDialog(Context context, int[] totalExpense) {

        // Codes sent to buttonListener: close 1, confirm 2, cancel 3, and -1 for a back press or
        // outside tap. Every path dismisses the dialog before notifying. totalExpense needs at
        // least three entries.
        this.context = context;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.layout_salary);
        dialog.setCancelable(true);

        TextView title = dialog.findViewById(R.id.txtSubject);
        View contentHeader = dialog.findViewById(R.id.header);

        TextView labelFeatures = dialog.findViewById(R.id.labelFeatures);
        View item1 = dialog.findViewById(R.id.priceItem1);
        View item2 = dialog.findViewById(R.id.priceItem2);
        View item3 = dialog.findViewById(R.id.priceItem3);

        ImageButton close = dialog.findViewById(R.id.btnClose);
        ImageButton confirm = dialog.findViewById(R.id.confirm);
        ImageButton cancel = dialog.findViewById(R.id.cancel);

        final TextView price30 = dialog.findViewById(R.id.txtPrice30);
        final TextView price90 = dialog.findViewById(R.id.txtPrice90);
        AnyTextView comment2 = dialog.findViewById(R.id.comment2);

        SpannableStringBuilder mSpannableText = new SpannableStringBuilder(context.getString(R.string.compare_cotent_title));
        // Colours the first three characters of compare_cotent_title red.
        mSpannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        comment2.setText(mSpannableText);

        List<SelectOption> dataset = new ArrayList<>();
        dataset.add(new SelectOption("bold", "좋아요! (90일)\n"));
        dataset.add(new SelectOption("light", "구매하기"));
        TextUtil.setStyledText(context, dataset, price30);

        dataset = new ArrayList<>();
        dataset.add(new SelectOption("bold", "좋아요! (30일)\n"));
        dataset.add(new SelectOption("light", "구매하기"));
        TextUtil.setStyledText(context, dataset, price90);

        if (contentHeader != null) {
            contentHeader.setVisibility(View.GONE);
        }

        title.setText("좋아요! 아이템 비교");

        TextView buyTitle = item1.findViewById(R.id.txtItemTitle);
        TextView buyDesc = item1.findViewById(R.id.desc2);
        TextView buyPrice = item1.findViewById(R.id.txtPricePerpart);
        buyTitle.setText("좋아요! 1회권");
        buyDesc.setText("1회만 사용가능");
        // The single-use item shows its full price; the other two items show the price per use.
        buyPrice.setText(String.valueOf(totalExpense[0]));

        TextView distriTitle = item2.findViewById(R.id.txtItemTitle);
        TextView distriDesc = item2.findViewById(R.id.desc2);
        TextView distriPrice = item2.findViewById(R.id.txtPricePerpart);
        distriTitle.setText("좋아요! (30일)");
        distriDesc.setText("횟수 무제한,\n90회 사용시");
        int price = totalExpense[1];
        // Per-use price is the price over 90 uses, truncated (not rounded) to one decimal. 27000
        // gives 300 and 300.0, which are equal, so '300' is shown; 10000 gives 111 and 111.1, so
        // '111.1' is shown.
        int price1 = ((price / 90));
        double price2 = Math.floor((price / (double) 90) * 10) / 10;
        if (price1 == price2) {
            distriPrice.setText(String.valueOf(price1));
        } else {
            distriPrice.setText(String.format("%.1f", price2));
        }

        TextView youtubeTitle = item3.findViewById(R.id.txtItemTitle);
        TextView youtubeDesc = item3.findViewById(R.id.desc2);
        TextView youtubePrice = item3.findViewById(R.id.txtPricePerpart);
        youtubeTitle.setText("좋아요! (90일)");
        youtubeDesc.setText("횟수 무제한,\n270회 사용시");
        int price_youtube = totalExpense[2];
        // Same calculation over 270 uses: 68900 gives 255 and 255.1, so '255.1' is shown.
        int price1_youtube = ((price_youtube / 270));
        double price2_youtube = Math.floor((price_youtube / (double) 270) * 10) / 10;
        if (price1_youtube == price2_youtube) {
            youtubePrice.setText(String.valueOf(price1_youtube));
        } else {
            youtubePrice.setText(String.format("%.1f", price2_youtube));
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 1);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 2);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 3);
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialogInterface, -1);
                }
            }
        });

        dialog.show();
    }

    public void showChoiceDialog(Context context, boolean hasRecharge) {
        // Codes: cancel 1, recharge 2, and both dismiss first. No cancel listener is set, so
        // closing by back press or outside tap reports nothing. With hasRecharge false, the
        // quotaArea view is hidden.
        this.context = context;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.layout_feedback);
        dialog.setCancelable(true);
        ImageButton cancel = dialog.findViewById(R.id.btnFeedbackCancel);
        ImageButton recharge = dialog.findViewById(R.id.recharge);
        if (!hasRecharge) {

            View quotaArea = dialog.findViewById(R.id.quotaArea);
            quotaArea.setVisibility(View.GONE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 1);
                }
            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 2);
                }
            }
        });

        dialog.show();
    }

    /**
     * Set by showWithdrawMessageDialog and written later by the loadWithdrawMessage reply; null
     * until the withdraw dialog has been shown on this instance.
     */
    TextView subjectView = null;
    TextView titleView = null;
    TextView contentView = null;
    TextView confirmView = null;
    TextView cancelView = null;

    public void showFreeTrialDialog(Context context) {
        // Codes: close sends BUTTON_POSITIVE, which is -1 and so equals the cancel code other
        // dialogs use; the award button sends 1; the three links in the text send 2, 3 and 4. Each
        // dismisses the dialog first.
        this.context = context;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.layout_free);

        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);
        title.setText(Html.fromHtml("친구도 무료 사용할 수 있게 <b>초대해주세요!</b>"));
        content.setText(Html.fromHtml(" • 본 이벤트는 기업의 사회 공헌 측면에서 제공합니다. <br> • " + "<font color='#FF6969'><b><u>좋아요! (90일) 아이템</u></b></font>" + "의 현재 가격은 68,900원입니다.<br> • 해당 아이템을 1년간 지급시 28만원, " + "<font color='#FF6969'>4년간 112만원의 혜택!</font><br> • " + "<font color='#FF6969'><b><u>무료 하트 모으기</u></b></font>" + "를 해서도 각 아이템을 구매할 수 있습니다. <br> • 무료 사용하면서 커플연결까지 잘 되시면 더 좋겠습니다. <br> • 서비스 문의/제안/불만은 " + "<font color='#FF6969'><b><u>1:1 문의/제안</u></b></font>" + " 메뉴로 말해주세요.<br> • 커플연결이 잘 안될 시에도 1:1 문의하시면 도와드립니다.<br>"));
        View cancel = dialog.findViewById(R.id.btnClose);
        View award = dialog.findViewById(R.id.awardLike);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        award.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 1);
                }
            }
        });

        // The same HTML is parsed again into a SpannableString so clickable spans can be added to
        // it; this replaces the text set just above.
        SpannableString spannableString = new SpannableString(Html.fromHtml(" • 본 이벤트는 기업의 사회 공헌 측면에서 제공합니다. <br> • " + "<font color='#FF6969'><b><u>좋아요! (90일) 아이템</u></b></font>" + "의 현재 가격은 68,900원입니다.<br> • 해당 아이템을 1년간 지급시 28만원, " + "<font color='#FF6969'>4년간 112만원의 혜택!</font><br> • " + "<font color='#FF6969'><b><u>무료 하트 모으기</u></b></font>" + "를 해서도 각 아이템을 구매할 수 있습니다. <br> • 무료 사용하면서 커플연결까지 잘 되시면 더 좋겠습니다. <br> • 서비스 문의/제안/불만은 " + "<font color='#FF6969'><b><u>1:1 문의/제안</u></b></font>" + " 메뉴로 말해주세요.<br> • 커플연결이 잘 안될 시에도 1:1 문의하시면 도와드립니다.<br>"));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 2);
                }
            }
        };
        String product9 = "좋아요! (90일) 아이템";
        // Span positions come from searching the parsed text, where the HTML tags are gone. If the
        // phrase were absent, indexOf would return -1 and setSpan would throw.
        int product9Position = spannableString.toString().indexOf(product9);
        int endProduct9Position = product9Position + product9.length();
        spannableString.setSpan(clickableSpan, product9Position, endProduct9Position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6969")), product9Position, endProduct9Position, 0);
        // The text is set again after each span is added; the last setText shows all three links.
        // LinkMovementMethod is what makes the spans respond to taps.
        content.setText(spannableString, TextView.BufferType.SPANNABLE);
        content.setMovementMethod(LinkMovementMethod.getInstance());

        ClickableSpan productFreeHeart = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 3);
                }
            }
        };
        String productFree = "무료 하트 모으기";
        int productFreePosition = spannableString.toString().indexOf(productFree);
        int endFreePosition = productFreePosition + productFree.length();
        spannableString.setSpan(productFreeHeart, productFreePosition, endFreePosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6969")), productFreePosition, endFreePosition, 0);

        content.setText(spannableString, TextView.BufferType.SPANNABLE);
        content.setMovementMethod(LinkMovementMethod.getInstance());

        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 4);
                }
            }
        };
        String productService = "1:1 문의/제안";
        int productServicePostition = spannableString.toString().indexOf(productService);
        int endProductServicePosition = productServicePostition + productService.length();
        spannableString.setSpan(serviceSpan, productServicePostition, endProductServicePosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6969")), productServicePostition, endProductServicePosition, 0);

        content.setText(spannableString, TextView.BufferType.SPANNABLE);
        content.setMovementMethod(LinkMovementMethod.getInstance());

        // A back press or outside tap closes the dialog without any listener, so buttonListener
        // hears nothing in that case.
        dialog.setCancelable(true);
        dialog.show();
    }

    public void showItemGuideDialog(final Context context, JSONObject like90Guide) {
        // Fills up to four title and item pairs from like90Guide's text_array. text_array and each
        // entry's bold_arr must be present, since optJSONArray returns null for a missing key.
        // More than four entries would run past the four views.
        this.context = context;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.layout_like_90_guide);

        dialog.setCancelable(true);

        ImageButton close = dialog.findViewById(R.id.close);
        AnyTextView title = dialog.findViewById(R.id.txtTitle);

        AnyTextView title1 = dialog.findViewById(R.id.title1);
        AnyTextView title2 = dialog.findViewById(R.id.title2);
        AnyTextView title3 = dialog.findViewById(R.id.title3);
        AnyTextView title4 = dialog.findViewById(R.id.title4);
        ArrayList<AnyTextView> titleArr = new ArrayList<>();
        titleArr.add(title1);
        titleArr.add(title2);
        titleArr.add(title3);
        titleArr.add(title4);

        AnyTextView item1 = dialog.findViewById(R.id.item1);
        AnyTextView item2 = dialog.findViewById(R.id.item2);
        AnyTextView item3 = dialog.findViewById(R.id.item3);
        AnyTextView item4 = dialog.findViewById(R.id.item4);
        ArrayList<AnyTextView> itemArr = new ArrayList<>();
        itemArr.add(item1);
        itemArr.add(item2);
        itemArr.add(item3);
        itemArr.add(item4);

        AnyTextView bottom = dialog.findViewById(R.id.bottom);

        title.setText(like90Guide.optString("title", "이상형 설정 아이템 안내"));

        Typeface fontRobo = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

        JSONArray jsonArray = like90Guide.optJSONArray("text_array");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            titleArr.get(i).setText(jsonObject.optString("title"));
            String text = jsonObject.optString("text");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            JSONArray boldArr = jsonObject.optJSONArray("bold_arr");
            for (int j = 0; j < boldArr.length(); j++) {
                String boldText = boldArr.optString(j);
                // Bolds the first occurrence of each bold_arr string. A string that is not found
                // gives indexOf -1, and setSpan throws.
                spannableStringBuilder.setSpan(new TypefaceSpan("", fontRobo), text.indexOf(boldText), text.indexOf(boldText) + boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            itemArr.get(i).setText(spannableStringBuilder);

        }

        bottom.setText(like90Guide.optString("bottom"));

        // Codes: close and cancel send BUTTON_POSITIVE (-1); btnBuyLike and btnConfirm both send
        // the same code 1.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        dialog.findViewById(R.id.btnBuyLike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 1);
                }
            }
        });

        dialog.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 1);
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        dialog.show();
    }

    /**
     * 좋아요 아이템 가격 비교 안내
     *
     * @param context
     * @param priceInfo
     */
    public void showLikePriceDialog(Context context, final JSONObject priceInfo) {
        this.context = context;
        // Server values, defaulting to 300 won per use and 2.6 hearts when the keys are missing.
        int price1 = priceInfo.optInt("price_like_30_per_day", 300);
        double part = priceInfo.optDouble("heart_like_30_per_day", 2.6);
        JsonUtil.getString(priceInfo, "txt_man_etc_display");
        String contentText = JsonUtil.getString(priceInfo, "txt_man_etc");
        JSONArray contentArrFormat = JsonUtil.getArray(priceInfo, "txt_man_etc_info");
        boolean isDisplay = priceInfo.optBoolean("show_contact_us", false);
        // Whole heart counts drop the decimal: 3.0 shows '3', while 2.6 stays '2.6'.
        String partText = (part % 1 == 0) ? String.valueOf((long) part) : ("" + part);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_like_price_guide);
        dialog.setCancelable(false);

        TextView txtDesc = dialog.findViewById(R.id.desc);
        List<SelectOption> selectOptions = new ArrayList<>();
        selectOptions.add(new SelectOption("bold", "좋아요! 아이템", "#c20049"));
        selectOptions.add(new SelectOption("bold", "이 필요한 순간입니다.", ""));
        TextUtil.setStyledText(context, selectOptions, txtDesc);

        ImageButton close = dialog.findViewById(R.id.close);
        AnyTextView txtTitle = dialog.findViewById(R.id.desc1);
        ImageButton awardLikeNow = dialog.findViewById(R.id.btnAwardLikeNow);
        TextView content = dialog.findViewById(R.id.desc2);
        AnyTextView txtContent = dialog.findViewById(R.id.txtEtcContent);
        ImageButton cancel = dialog.findViewById(R.id.btnPriceCancel);
        AnyButton review = dialog.findViewById(R.id.review);

        Typeface fontRobo = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("커플 연결이 되신\n회원님들의 실제 리뷰를\n확인해 보세요");
        // Offsets 16 to 21 of the fixed sentence cover '실제 리뷰', which is drawn in the bold font.
        spannableStringBuilder.setSpan(new TypefaceSpan("", fontRobo), 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTitle.setText(spannableStringBuilder);


        String contentTitle = "좋아요! 한번 하는데\n" + price1 + "원(하트 " + partText + "개)이면 되는\n아이템을 알려드려요!";
        spannableStringBuilder = new SpannableStringBuilder(contentTitle);
        String priceText = price1 + "원(하트 " + partText + "개)";
        // The price phrase is located by searching the built title, so the bold span follows
        // whatever price and heart count came in; 300 and 2.6 give '300원(하트 2.6개)'.
        spannableStringBuilder.setSpan(new TypefaceSpan("", fontRobo), contentTitle.indexOf(priceText), contentTitle.indexOf(priceText) + priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spannableStringBuilder);

        // The styled extra text is built only when txt_man_etc has text and txt_man_etc_info has
        // entries; otherwise txtContent keeps its layout text.
        if (!StringUtil.isBlank(contentText) && contentArrFormat != null && contentArrFormat.length() > 0) {

            Typeface regular = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Regular-Hestia.otf");
            fontRobo = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
            Typeface light = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Light-Hestia.otf");

            spannableStringBuilder = new SpannableStringBuilder(contentText);
            int nStartIndex = 0;
            // Each format entry styles the next text.length() characters, consuming contentText in
            // order: entries of 4 and 6 characters style [0,4) and [4,10). Entry texts are never
            // matched against contentText, so their lengths must add up to no more than its
            // length.
            for (int i = 0; i < contentArrFormat.length(); i++) {
                JSONObject obj = JsonUtil.getArrayItem(contentArrFormat, i);
                String fontType = JsonUtil.getString(obj, "font");
                String color = JsonUtil.getString(obj, "color");
                String text = JsonUtil.getString(obj, "text");
                Typeface s;
                // A font value of 'Bold' or 'Light' picks that weight; anything else, including a
                // missing value, gets regular.
                if ("Bold".equals(fontType)) {
                    s = fontRobo;
                } else if ("Light".equals(fontType)) {
                    s = light;
                } else {
                    s = regular;
                }
                spannableStringBuilder.setSpan(new TypefaceSpan("", s), nStartIndex, nStartIndex + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A blank color keeps the default colour. Otherwise the value must be one
                // Color.parseColor accepts, such as '#c20049', or it throws.
                if (!StringUtil.isBlank(color)) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), nStartIndex, nStartIndex + text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                nStartIndex += text.length();
            }
            txtContent.setText(spannableStringBuilder);
            // The review button appears only when show_contact_us is true and the styled text was
            // built. It dismisses the dialog and opens page 39 with from=3, but only if context is
            // a MainActivity.
            if (isDisplay) {
                review.setVisibility(View.VISIBLE);
                review.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 3);
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).openPage(39, bundle);
                        }
                    }
                });
            }
        }
        txtContent.setVisibility(StringUtil.isBlank(contentText) ? View.GONE : View.VISIBLE);


        // None of these three buttons dismisses the dialog. The listener receives it with close
        // BUTTON_POSITIVE (-1), award 1 or cancel 2, and the non-cancelable dialog stays open
        // unless the listener dismisses it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        awardLikeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 1);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, 2);
                }
            }
        });


        dialog.setCancelable(false);
        dialog.show();

    }

    public void showReviewGuideDialog(Context context, SomeDayApp app, String guideType, JSONArray recommendDetail, JSONObject reviewAlertData) {

        // Each recommendDetail entry, up to the third, gets its heading and row area, and its
        // 'sub' rows are inflated into that area. Codes: close BUTTON_POSITIVE (-1), button1 4,
        // button2 1, inquiry links 2.
        this.context = context;
        this.app = app;

        final Dialog ph = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        ph.setContentView(R.layout.layout_review_guide);

        final TextView title = ph.findViewById(R.id.desc);
        final TextView message = ph.findViewById(R.id.txtSub);

        final TextView description1 = ph.findViewById(R.id.desc1);
        final TextView description2 = ph.findViewById(R.id.desc2);
        final TextView description3 = ph.findViewById(R.id.desc3);

        LinearLayout item1 = ph.findViewById(R.id.itemArea1);
        LinearLayout item2 = ph.findViewById(R.id.itemArea2);
        LinearLayout item3 = ph.findViewById(R.id.itemArea3);

        final TextView bottomText = ph.findViewById(R.id.bottomText);
        final TextView button1 = ph.findViewById(R.id.button1);
        RelativeLayout button1Wrap = ph.findViewById(R.id.button1Wrap);
        final TextView button2 = ph.findViewById(R.id.button2);

        title.setText(reviewAlertData.optString("title"));
        message.setText(reviewAlertData.optString("sub_title"));

        // Headings start hidden and are shown only for entries that are present, so fewer than
        // three entries leave the rest hidden.
        description1.setVisibility(View.GONE);
        description2.setVisibility(View.GONE);
        description3.setVisibility(View.GONE);

        // 이전 항목의 영역은 다음 반복에서도 유지된다
        ViewGroup item = null;
        for (int i = 0; i < recommendDetail.length(); i ++) {
            JSONObject jsonObject = JsonUtil.getArrayItem(recommendDetail, i);
            JSONArray itemArray = JsonUtil.getArray(jsonObject, "sub");
            switch (i) {
                case 0:
                    description1.setText(JsonUtil.getString(jsonObject, "title"));
                    description1.setVisibility(View.VISIBLE);
                    item = item1;
                    break;
                case 1:
                    description2.setText(JsonUtil.getString(jsonObject, "title"));
                    description2.setVisibility(View.VISIBLE);
                    item = item2;
                    break;
                case 2:
                    description3.setText(JsonUtil.getString(jsonObject, "title"));
                    description3.setVisibility(View.VISIBLE);
                    item = item3;
                    break;
                default:
                    break;
            }
            // For a fourth or later entry the switch keeps item3, so those rows are appended to
            // itemArea3 without a heading of their own.
            if (item != null) {
                for (int j = 0; j < itemArray.length(); j ++) {
                    LinearLayout itemInflate = (LinearLayout) View.inflate(this.context, R.layout.row_review_guide, null);
                    TextView itemText = itemInflate.findViewById(R.id.itemText);
                    JSONObject rowItem = JsonUtil.getArrayItem(itemArray, j);

                    String rowString = JsonUtil.getString(rowItem, "word");
                    // A row containing '1:1 문의/제안' is built in three parts: the text before it,
                    // the phrase as a red clickable span, and the rest. Only the first occurrence
                    // becomes a link, and such rows are not parsed as HTML.
                    if (rowString.contains("1:1 문의/제안")) {
                        int textIndexStart = rowString.indexOf("1:1 문의/제안");
                        itemText.setMovementMethod(new LinkMovementHandler());
                        itemText.setText(rowString.substring(0, textIndexStart));
                        final Dialog finalPh = ph;
                        ClickableColorSpan cs = new ClickableColorSpan(0xffff1e1d, 0xffff1e1d, 0) {

                            @Override
                            public void onClick(View widget) {
                                Logger.info("TouchableSpan click[1]");
                                finalPh.dismiss();
                                if (buttonListener != null) {
                                    buttonListener.onClick(finalPh, 2);
                                }
                            }
                        };
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(rowString.substring(textIndexStart, textIndexStart + "1:1 문의/제안".length()));
                        // The span covers the whole phrase, which sits at offset 0 of this fresh
                        // builder.
                        ssb.setSpan(cs, 0, "1:1 문의/제안".length(), 0);
                        itemText.append(ssb);
                        String tempString = rowString.substring(textIndexStart + "1:1 문의/제안".length(), rowString.length());
                        itemText.append(tempString);

                    } else {
                        itemText.setText(Html.fromHtml(rowString));
                    }

                    itemText.setVisibility(View.VISIBLE);
                    item.addView(itemInflate);
                }
            }
        }

        String text = reviewAlertData.optString("bottom_text");
        JSONArray boldArr = reviewAlertData.optJSONArray("bottom_text_bold_arr");

        Typeface fontRobo = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        // bottom_text_bold_arr must be present, since optJSONArray returns null otherwise. Each
        // bold string must occur in bottom_text, or setSpan throws on indexOf -1.
        for (int i = 0; i < boldArr.length(); i++) {
            String boldText = boldArr.optString(i);
            ssb.setSpan(new TypefaceSpan("", fontRobo), text.indexOf(boldText), text.indexOf(boldText) + boldText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        bottomText.setText(ssb);
        bottomText.setMovementMethod(new LinkMovementHandler());
        final Dialog finalPh1 = ph;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                Logger.info("TouchableSpan click[2]");
                finalPh1.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(finalPh1, 2);
                }
            }
        };
        // The inquiry link goes on the first occurrence in bottom_text. The phrase must be
        // present, or the -1 position makes setSpan throw.
        int product9Position = ssb.toString().indexOf("1:1 문의/제안");
        String product9 = "1:1 문의/제안";
        int endProduct9Position = product9Position + product9.length();
        ssb.setSpan(clickableSpan, product9Position, endProduct9Position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#c20049")), product9Position, endProduct9Position, 0);

        // This final setText and LinkMovementMethod replace the LinkMovementHandler set on the
        // bottom text above.
        bottomText.setText(ssb, TextView.BufferType.SPANNABLE);
        bottomText.setMovementMethod(LinkMovementMethod.getInstance());

        button1.setText(reviewAlertData.optString("button1"));
        button2.setText(reviewAlertData.optString("button2"));

        // button2_weight, default 1.0, is given to button1's wrapper together with zero width, so
        // its width comes from weight distribution in its LinearLayout parent.
        double weight = reviewAlertData.optDouble("button2_weight", 1.0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float) weight);
        button1Wrap.setLayoutParams(param);

        ph.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ph.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(ph, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        ph.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ph.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(ph, 4);
                }
            }
        });

        ph.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!guideType.equals("COUPLE_REVIEW")) {
                    guideType.equals("USE_REVIEW");
                }

                ph.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(ph, 1);
                }
            }
        });


        // The dialog is made non-cancelable just after this, so a back press or outside tap does
        // not reach this listener; a direct cancel() call still does.
        ph.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ph.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        ph.setCancelable(false);
        ph.show();
    }


    /**
     * 확인 버튼 하나짜리 메시지
     */
    public void showAlert(Context context, String message) {
        // Non-cancelable with a single button, so the listener only receives 1 from the user.
        buildAlert(context, null, message, false, "확인");
    }


    public void setButtonListener(DialogClickListener listener) {
        buttonListener = listener;
    }

    /**
     * Alias of setButtonListener.
     */
    public void setOnClickListener(DialogClickListener listener) {
        setButtonListener(listener);
    }

    public void setResultListener(DialogCallback listener) {
        resultListener = listener;
    }

    /**
     * 공통 AlertDialog
     * 버튼 순서대로 1, 2, 3 을, 취소 시 -1 을 리스너로 전달한다.
     */
    public AlertDialog.Builder buildAlert(Context context, String title, String message, boolean alertCancel, String... buttonTexts) {

        // A null context returns null without showing anything, so callers that use the result
        // must check it.
        if (context == null) {
            return null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // With alertCancel false the user can only leave through a button, so the -1 cancel code
        // is not sent by a back press or outside tap.
        alert.setCancelable(alertCancel);
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, -1);
                }
            }
        });

        // Two texts give positive and negative buttons, and three add a neutral one. Any other
        // count, including more than three, shows only the first as positive. An empty array fails
        // on buttonTexts[0].
        if (buttonTexts != null) {
            if (buttonTexts.length == 2) {
                alert.setPositiveButton(buttonTexts[0], new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (buttonListener != null) {
                            buttonListener.onClick(dialog, 1);
                        }
                    }
                });
                alert.setNegativeButton(buttonTexts[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (buttonListener != null) {
                            buttonListener.onClick(dialog, 2);
                        }
                    }
                });
            } else if (buttonTexts.length == 3) {

                alert.setPositiveButton(buttonTexts[0], new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (buttonListener != null) {
                            buttonListener.onClick(dialog, 1);
                        }
                    }
                });
                alert.setNegativeButton(buttonTexts[1], new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (buttonListener != null) {
                            buttonListener.onClick(dialog, 2);
                        }
                    }
                });
                alert.setNeutralButton(buttonTexts[2], new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (buttonListener != null) {
                            buttonListener.onClick(dialog, 3);
                        }
                    }
                });
            } else {
                alert.setPositiveButton(buttonTexts[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (buttonListener != null) {
                            buttonListener.onClick(dialog, 1);
                        }
                    }
                });

            }
        }

        // BadTokenException, thrown when the Context's window is gone, is ignored; the builder is
        // still returned.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
        }
        return alert;
    }


    /**
     * 메시지 출력
     */
    public AlertDialog.Builder showCancelableMessage(Context context, String message, boolean cancelable) {
        // One '확인' button; cancelable decides whether a back press or outside tap sends -1.
        return buildAlert(context, null, message, cancelable, "확인");
    }

    /**
     * 선택형 메시지
     * 리스너를 설정할 경우 선택 결과를 받을 수 있습니다.
     *
     * @param message       메시지 내용입니다.
     * @param cancelable    밖의 영역을 누를 경우 cancel 이벤트가 발생할 것인가?
     * @param buttonTexts 버튼 텍스트입니다.
     */
    public AlertDialog.Builder showChoiceAlert(Context context, String message, boolean cancelable, String... buttonTexts) {
        // The Apply and Confirm listener classes call this with '확인' and '취소', so their which == 1
        // check matches the first button.
        return buildAlert(context, null, message, cancelable, buttonTexts);
    }

}
