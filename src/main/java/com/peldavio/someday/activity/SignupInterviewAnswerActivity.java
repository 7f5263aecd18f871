/*
 * Lets the user write up to five short answers to one signup interview question and attach up to
 * five photos, then hands them back to the calling screen as result extras. Answers arrive as the
 * extras "answer1" to "answer5". Each is capped at 40 characters and checked on submit by
 * validateAnswers, and submitAnswers moves later answers into empty middle slots before returning.
 * Photos come from the PhotoPicker singleton through onActivityResult into onImageReady. They are
 * kept in three parallel slot arrays filled from index 0 and counted by photoCount, and
 * deletePhoto shifts later slots left to keep them packed. A per-question sample list fetched from
 * the server feeds showSampleChooser, which fills blank answer fields.
 */
package com.peldavio.someday.activity;

import com.peldavio.someday.R;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.callback.DialogCallback;
import app.callback.DialogClickListener;
import app.api.ApiResponse;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PhotoPicker;
import app.util.StringUtil;
import app.util.TextUtil;
import app.validation.ValidationResult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button in the layout, dispatched by view id in onClick,
 * and as the PhotoPicker callback that receives each chosen image in onImageReady.
 */
public class SignupInterviewAnswerActivity extends BaseActivity implements View.OnClickListener, PhotoPicker.ImagePickerCallback {

    /**
     * Index i holds the field whose text is sent as extra "answer" + (i + 1). submitAnswers may
     * swap entries or replace them with new, detached EditTexts so that answers are packed
     * forward.
     */
    private EditText[] answerFields = new EditText[5];
    /**
     * Thumbnail views, sharing slot indexes with photoFiles and photoBitmaps.
     */
    private ImageView[] photoViews = new ImageView[5];
    private ImageButton cameraButton = null;
    private View sampleView = null;
    /**
     * Server flag; only "Y" shows sampleView and lets the validation dialog's button open the
     * sample chooser.
     */
    private String canSample = "";
    /**
     * Sample answers from the server, passed as-is to the selection dialog; null until
     * loadInterviewSample succeeds.
     */
    private JSONArray sampleList = null;
    private LinearLayout layoutFourth;
    private LinearLayout layoutFifth;

    /**
     * Written by confirmDeletePhoto's OK handler just before deletePhoto reads it, so it must be
     * set before each delete.
     */
    private int selectedIndex;
    /**
     * Number of filled photo slots. Slots 0 to photoCount - 1 are filled, and the next accepted
     * image goes into slot photoCount. The add paths open the picker only while this is not 5.
     */
    private int photoCount;
    private Bitmap[] photoBitmaps = new Bitmap[5];
    private File[] photoFiles = new File[5];
    /**
     * Stays -1 until initViews reads "question_no"; loadInterviewSample reads it again if it is
     * still below 1.
     */
    private int questionNo = -1;
    /**
     * Pixel threshold for picked images: onImageReady rejects an image whose width or height is at
     * or below this value. applyMinImageSize can replace it.
     */
    private int minImageSize = 350;
    /**
     * Read only by openPhoto, as a second way for a slot to count as viewable.
     */
    private String[] savedPhotoUrls = {null, null, null, null, null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_signup_interview);

        // Updates the minimum image size from state 6.
        stateSource.get(6).observe(this, result -> {
            applyMinImageSize(result);
        });

        getIntent().getIntExtra("question_idx", 0);

        // Counts prefilled non-empty answers so that the optional fourth and fifth rows are
        // revealed when the caller already sent answers for them.
        int m_nCurSelectedExport = 0;

        for (int i = 0; i < answerFields.length; i++) {
            // A missing extra leaves the field empty, so it is not counted.
            answerFields[i].setText(getIntent().getStringExtra("answer" + (i + 1)));
            if (!answerFields[i].getText().toString().equals("")) {
                m_nCurSelectedExport++;
            }
        }

        // With 5 answers both rows are shown; with 4 only the fourth row appears; with 3 or fewer
        // both keep their layout default.
        if (m_nCurSelectedExport > 4) {
            layoutFifth.setVisibility(LinearLayout.VISIBLE);
        }

        if (m_nCurSelectedExport > 3) {
            layoutFourth.setVisibility(LinearLayout.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only successful results reach the picker; cancelled picks are ignored.
        if(resultCode == RESULT_OK) {
            // A gallery result (code 2) without a data URI shows an error dialog, but the result
            // is still passed to the picker below.
            if(requestCode == 2 && intent.getData() == null) {
                new MaterialDialog.Builder(this)
                        .contentColor(ContextCompat.getColor(this, R.color.dialog_text))
                        .content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.")
                        .positiveText(R.string.btn_ok)
                        .show();
            }
            // The picker is a singleton, so this activity is attached as host and callback again
            // before the result is handed over; chosen images then arrive in onImageReady.
            if(requestCode == 69 || requestCode == 2) {
                PhotoPicker picker = PhotoPicker.getInstance();
                picker.attach(this, this);
                picker.handleResult(requestCode, resultCode, intent);
            }
        }

        // A successful result for request code 1 goes through onBackPressed, so the
        // unsaved-changes prompt still applies.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }


    @Override
    public void onImageError(int nCurStep) {

    }

    @Override
    public void initViews() {

        super.initViews();

        Logger.logIntent("SomeDay, init", getIntent());

        // Read before loadInterviewSample runs at the end of this method, which sends it to the
        // server.
        questionNo = getIntent().getIntExtra("question_no", -1);

        TextView titleText = (TextView)findViewById(R.id.titlebar_title);
        titleText.setText(R.string.title_sign_up);

        findViewById(R.id.titlebar_back).setVisibility(View.GONE);
        findViewById(R.id.titlebar_logo).setVisibility(View.GONE);

        ImageButton buttonClose = (ImageButton)findViewById(R.id.titlebar_close);
        buttonClose.setImageResource(R.drawable.icon_back);
        buttonClose.setOnClickListener(this);

        ((TextView)findViewById(R.id.tv_question1)).setText("Q. " + getIntent().getStringExtra("question"));
        ((TextView)findViewById(R.id.tv_question_detile)).setText(getIntent().getStringExtra("question_detail"));
        ((TextView)findViewById(R.id.tv_sample_title1)).setText(getIntent().getStringExtra("answer_sample"));

        cameraButton = ((ImageButton)findViewById(R.id.ibtn_answer_camera));
        sampleView = findViewById(R.id.fl_answer_myinfo);
        layoutFourth = (LinearLayout)findViewById(R.id.ll_answer4);
        layoutFifth = (LinearLayout)findViewById(R.id.ll_answer5);

        answerFields[0] = (EditText)findViewById(R.id.et_answer1);
        answerFields[1] = (EditText)findViewById(R.id.et_answer2);
        answerFields[2] = (EditText)findViewById(R.id.et_answer3);
        answerFields[3] = (EditText)findViewById(R.id.et_answer4);
        answerFields[4] = (EditText)findViewById(R.id.et_answer5);

        // Every answer field shares one single-element filter array; the 40-character cap is
        // enforced separately by the watcher below.
        InputFilter[] answerFilters = new InputFilter[]{inputFilter};

        for(int nIndex=0; nIndex<answerFields.length; nIndex++) {
            final EditText field = answerFields[nIndex];
            field.setFilters(answerFilters);
            // One watcher per field; the captured final field lets the watcher rewrite its own
            // text.
            field.addTextChangedListener(new TextWatcher() {
                String previousText;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A paste of 45 characters keeps the first 40 and puts the cursor at the end.
                    // Setting the text calls this method again, but the length is then 40, so it
                    // does not loop.
                    if (s.length() > 40) {
                        field.setText(s.toString().substring(0, 40));
                        field.setSelection(40);

                        // The OK button only closes the dialog; the text is already truncated by
                        // the time it shows.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
                        builder.setMessage(R.string.str_max_length)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                }
            });
        }

        // Sizes the photo row: screen width minus 40dp, split into five equal cells. For example,
        // a 1080px-wide screen at 3x density gives (1080 - 120) / 5 = 192px, which becomes the
        // panel height.
        Point screenSize = TextUtil.getScreenSize(this);

        int nPadding = TextUtil.dpToPx(getResources(), 40);
        int nPhotoWidth = (screenSize.x - nPadding) / 5;

        findViewById(R.id.re_camera).getLayoutParams().height = nPhotoWidth;

        photoViews[0] = (ImageView)findViewById(R.id.iv_upload1_answer);
        photoViews[1] = (ImageView)findViewById(R.id.iv_upload2_answer);
        photoViews[2] = (ImageView)findViewById(R.id.iv_upload3_answer);
        photoViews[3] = (ImageView)findViewById(R.id.iv_upload4_answer);
        photoViews[4] = (ImageView)findViewById(R.id.iv_upload5_answer);

        // The add button, the five thumbnail buttons and the five delete buttons all route into
        // onClick, which maps each id to a slot index 0 to 4.
        findViewById(R.id.btn_image_add).setOnClickListener(this);

        findViewById(R.id.ibtn_photo1).setOnClickListener(this);
        findViewById(R.id.ibtn_photo2).setOnClickListener(this);
        findViewById(R.id.ibtn_photo3).setOnClickListener(this);
        findViewById(R.id.ibtn_photo4).setOnClickListener(this);
        findViewById(R.id.ibtn_photo5).setOnClickListener(this);

        findViewById(R.id.ibtn_delete_upload1).setOnClickListener(this);
        findViewById(R.id.ibtn_delete_upload2).setOnClickListener(this);
        findViewById(R.id.ibtn_delete_upload3).setOnClickListener(this);
        findViewById(R.id.ibtn_delete_upload4).setOnClickListener(this);
        findViewById(R.id.ibtn_delete_upload5).setOnClickListener(this);
        // The camera button opens the sample chooser, not the photo picker.
        cameraButton.setOnClickListener(this);

        findViewById(R.id.btn_self_introduce).setOnClickListener(this);

        // Runs after sampleView is found, because the success callback changes its visibility.
        loadInterviewSample();
    }

    /**
     * Fetches sample answers for questionNo. On success it stores the list for showSampleChooser
     * and reads the gender-specific "myinfo" flag from the "info" object into canSample.
     */
    private void loadInterviewSample() {

        Logger.debug("m_question_no : " + questionNo);
        // Values below 1, including the default -1, trigger one more read of the intent extra.
        if(questionNo < 1)
            questionNo = getIntent().getIntExtra("question_no", -1);

        Logger.debug("m_question_no : " + questionNo);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The user number and question number are sent as strings.
        apiService.fetchInterviewSample("getInterviewAnswerSample", String.valueOf(AppConstants.userNo), String.valueOf(questionNo))
                .enqueue(new ApiCallback(this, "getInterviewAnswerSample") {

            @Override
            public void onSuccess(JSONObject response) {

                // The base callback runs first, before any fields are read from the response.
                super.onSuccess(response);
                JSONObject info = JsonUtil.getObject(response, "info");
                sampleList = JsonUtil.getArray(response, "list");
                String key;

                // Gender 1 reads the man flag; every other value reads the woman flag.
                if(AppConstants.gender == 1)
                    key = "f_man_myinfo";
                else
                    key = "f_woman_myinfo";

                canSample = JsonUtil.getString(info, key);
                // Any value other than "Y", including a missing one, hides the sample panel.
                sampleView.setVisibility("Y".equals(canSample) ? View.VISIBLE : View.GONE);

                Logger.debug("key : " + key + ", m_can_sample : " + canSample);
            }
        });
    }

    /**
     * Returns false on the first blank required answer (fields 0 and 1). Otherwise it runs three
     * checks on the non-empty answers: step one, step two and the contact check. Each failing
     * check appends a policy message, and any message is shown in an alert and returns false.
     */
    private boolean validateAnswers() {

        if(StringUtil.isBlank(answerFields[0].getText().toString().trim())) {
            TextUtil.showMessage(this, R.string.error_no_question_answer);
            return false;
        }

        if(StringUtil.isBlank(answerFields[1].getText().toString().trim())) {
            TextUtil.showMessage(this, R.string.error_no_question_answer);
            return false;
        }

        DialogHelper dialogHelper = new DialogHelper();

        // Set up before the checks so that the alert shown below carries this listener. The
        // listener cleans the answers and, when samples are allowed, opens the chooser.
        dialogHelper.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                normalizeAnswers();

                if("Y".equals(canSample))
                    showSampleChooser();
            }
        });

        // Holds only non-empty trimmed answers, so list positions do not match field indexes. For
        // example, fields "a", "", "b" give ["a", "b"].
        List<String> resultList = new ArrayList<String>();

        for(int nIndex=0; nIndex<answerFields.length; nIndex++) {
            String answer = answerFields[nIndex].getText().toString().trim();
            if(answer.length() > 0) {
                resultList.add(answer);
            }
        }

        // The question key is "A" followed by questionNo as formatted by StringUtil.formatNo.
        String question = "A" + StringUtil.formatNo(questionNo);
        ValidationResult errorObj = StringUtil.validateStepOne(this, question, resultList);
        String msg = "";

        if(!errorObj.valid) {
            Logger.debug("checkValidate, step1(불성실), " + errorObj.toString());
            // msg is still empty at this point, so no separator is added before the step-one text.
            String linefeed = StringUtil.isBlank(msg) ? "" : "\n\n\n";
            msg += linefeed;
            msg += String.format("%s", getString(R.string.str_service_policy_RuleA1));
            msg += String.format("\n\n※ 삭제 문구 : %s", errorObj.item);
        }

        errorObj = StringUtil.validateStepTwo(this, question, resultList);

        if(!errorObj.valid) {

            // When exactly two answers remain and they are identical, earlier messages are
            // discarded so only this rule's message is shown. For example, ["hi", "hi"] drops the
            // step-one text.
            boolean isSame = (resultList.size() == 2) && resultList.get(0).equals(resultList.get(1));
            Logger.debug("checkValidate, step2(건전), " + errorObj.item);

            if(isSame)
                msg = "";

            // Messages from different rules are separated by three line breaks.
            String linefeed = StringUtil.isBlank(msg) ? "" : "\n\n\n";
            msg += linefeed;
            msg += String.format("%s", getString(R.string.str_service_policy_RuleA3));
            msg += String.format("\n\n※ 삭제 문구 : %s", errorObj.item);
        }

        // The returned map carries "isContact" (Boolean), "contact" (the text shown as the deleted
        // phrase) and "content".
        HashMap<String, Object> metrics = TextUtil.checkContact(this, question, resultList, AppConstants.contactMode, AppConstants.contactKey);
        boolean isContact = (Boolean)metrics.get("isContact");
        String formatter = (String)metrics.get("contact");
        String template = (String)metrics.get("content");

        if(isContact) {
            // Applies the same two-identical-answers reset as step two.
            boolean isSame = (resultList.size() == 2) && resultList.get(0).equals(resultList.get(1));
            Logger.debug("checkValidate, step3(연락처), " + formatter);

            if(isSame)
                msg = "";

            String linefeed = StringUtil.isBlank(msg) ? "" : "\n\n\n";
            msg += linefeed;
            msg += String.format("%s", getString(R.string.str_service_policy_RuleA2));
            msg += String.format("\n\n※ 삭제 문구 : %s", formatter);
        }

        // An empty msg means all three checks passed.
        if(!StringUtil.isBlank(msg)) {
            dialogHelper.showAlert(this, msg);
            return false;
        }

        return true;
    }

    /**
     * Without user info, the session is reloaded first and the submit then runs through request
     * code 4.
     */
    private void submitIfLoggedIn() {

        if(AppConfig.userInfo == null) {
            reloadSession();
            StringUtil.startLoginForResult(loginTarget, SignupInterviewAnswerActivity.this, null, 4);
        }
        else {
            submitAnswers();
        }
    }

    /**
     * A null response leaves the current value in place. A value of "500" raises the threshold to
     * 500 pixels.
     */
    private void applyMinImageSize(ApiResponse response) {

        if(response != null) {

            try {
                minImageSize = Integer.parseInt(response.getValue());
            }
            catch(NumberFormatException ex) {
                // keeps the current minimum size
            }
        }
    }

    /**
     * Used by the back key and the close button to decide whether to ask before leaving. Text is
     * compared untrimmed, so adding only a trailing space counts as a change. Any attached photo
     * also counts.
     */
    private boolean hasUnsavedChanges() {

        for(int nIndex=0; nIndex<answerFields.length; nIndex++) {

            String answer = answerFields[nIndex].getText().toString();
            String answerVal = getIntent().getStringExtra("answer" + (nIndex + 1));

            if(!answer.equals(answerVal))
                return true;
        }

        if(photoCount > 0) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing when the slot has no file or its file is gone from disk. The index is stored
     * only after the user confirms, so cancelling leaves selectedIndex unchanged.
     */
    private void confirmDeletePhoto(final int idx) {

        if(photoFiles[idx] == null || !photoFiles[idx].exists())
            return;

        new AlertDialog.Builder(this)
                .setMessage(R.string.str_delete_message)
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                selectedIndex = idx;
                                deletePhoto();
                            }
                        })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * The outer condition holds for both GONE and VISIBLE, so the panel is revealed without
     * opening the picker only when it is INVISIBLE.
     */
    private void toggleImagePanel() {

        if(findViewById(R.id.re_camera).getVisibility() == View.GONE || findViewById(R.id.re_camera).getVisibility() == View.VISIBLE) {
            // With five photos every slot is full, so only the limit message appears.
            if(photoCount == 5) {
                AlertDialog.Builder Builder = new AlertDialog.Builder(SignupInterviewAnswerActivity.this);
                Builder.setMessage(R.string.error_photo_count).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
            else {
                PhotoPicker picker = PhotoPicker.getInstance();
                picker.attach(this, this);
                picker.open(false, 0);
            }
        }
        else {
            findViewById(R.id.re_camera).setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the slot has a file, it opens GalleryActivity at that slot. Otherwise the thumbnail
     * acts as an add button: it opens the picker when there are no photos, reveals the panel if it
     * is hidden, or picks when the panel is shown and not full.
     */
    private void openPhoto(int idx) {

        boolean canUseServerImage = (photoFiles[idx] != null) && (photoFiles[idx].exists() || (savedPhotoUrls[idx] != null && savedPhotoUrls[idx].length() > 0));

        if (canUseServerImage) {
            ArrayList<String> imagePaths = new ArrayList<String>();

            // Only the first photoCount slots are gathered. An empty path is logged and skipped,
            // so the list can be shorter than "photo_count".
            for (int nIndex = 0; nIndex < photoCount; nIndex++) {
                if (TextUtils.isEmpty(photoFiles[nIndex].getPath())) {
                    android.util.Log.i("SomeDay", "m_uploadImageFile[i].getPath() = null");
                } else {
                    imagePaths.add(photoFiles[nIndex].getPath());
                }
            }

            Intent intent = new Intent(SignupInterviewAnswerActivity.this, GalleryActivity.class);
            intent.putStringArrayListExtra("photo_paths", imagePaths);
            intent.putExtra("photo_select", idx);                        //갤러리에서 보여주기 위함
            intent.putExtra("photo_count", photoCount);
            startActivity(intent);
        } else {
            if (photoCount == 0) {
                PhotoPicker picker = PhotoPicker.getInstance();
                picker.attach(this, this);
                picker.open(false, 0);
            } else {
                if (findViewById(R.id.re_camera).getVisibility() == View.VISIBLE) {
                    if (photoCount == 5) {
                        AlertDialog.Builder Builder = new AlertDialog.Builder
                                (SignupInterviewAnswerActivity.this);
                        Builder.setMessage(R.string.error_photo_count).
                                setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else {
                        PhotoPicker picker = PhotoPicker.getInstance();
                        picker.attach(this, this);
                        picker.open(false, 0);
                    }
                } else {
                    findViewById(R.id.re_camera).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Opens the sample selection dialog with the current non-blank answers and sampleList. On
     * result code 1, the chosen samples fill blank fields in order, and the optional rows are
     * revealed when enough fields are filled.
     */
    private void showSampleChooser() {

        DialogHelper dialogHelper = new DialogHelper();

        dialogHelper.setResultListener(new DialogCallback() {

            @Override
            public void onResult(DialogInterface dialog, int resultCode, Object data) {

                // Closes the dialog before checking the result code, so it also closes on cancel.
                if(dialog != null)
                    dialog.dismiss();

                if(resultCode != 1)
                    return;

                // The selected list is consumed from the front as fields are filled.
                ArrayList<String> selectedValues = (ArrayList<String>)data;
                if(selectedValues == null || selectedValues.size() < 1)
                    return;

                List<EditText> editList = new ArrayList<EditText>();

                int nEmpIndex = 0;

                // For example, fields "a", "", "", "", "" with picks ["x", "y"] give "a", "x",
                // "y", "", "". Leftover picks are dropped once the blank fields run out.
                for(int nIndex=0; nIndex<answerFields.length; nIndex++) {

                    if(StringUtil.isBlank(answerFields[nIndex].getText().toString())) {
                        editList.add(answerFields[nIndex]);

                        if(selectedValues.size() > 0) {
                            String sampleValue = selectedValues.get(0);
                            selectedValues.remove(0);
                            answerFields[nIndex].setText(sampleValue);
                        }
                    }

                    // Despite its name, nEmpIndex counts non-empty fields after filling.
                    String checkValue = answerFields[nIndex].getText().toString();
                    if(!checkValue.equals(""))
                        nEmpIndex++;
                }

                // The same row-reveal rule as onCreate: more than 4 shows the fifth row, more than
                // 3 shows the fourth.
                if(nEmpIndex > 4)
                    layoutFifth.setVisibility(LinearLayout.VISIBLE);

                if(nEmpIndex > 3)
                    layoutFourth.setVisibility(LinearLayout.VISIBLE);
            }
        });

        ArrayList<String> resultTexts = new ArrayList<String>();

        for(int nIndex=0; nIndex<answerFields.length; nIndex++) {

            String value = answerFields[nIndex].getText().toString();
            if(!StringUtil.isBlank(value)) {
                resultTexts.add(value);
            }
        }

        dialogHelper.showAnswerSelectDialog(this, resultTexts, sampleList);
    }

    /** 입력된 답변에서 금지 패턴과 연락처 문구를 자동 삭제한다. */
    private void normalizeAnswers() {

        // 특정 패턴이 포함된 답변은 사전에 자동삭제
        for(int idxItem=0; idxItem<answerFields.length; idxItem++) {

            String itemStr = answerFields[idxItem].getText().toString();

            if (itemStr.trim().length() != 0) {

                // && binds tighter than ||, so the limit of two characters applies only to the
                // simple-pattern check; the other patterns empty a field at any length.
                boolean patternFound = StringUtil.hasPhonePattern(itemStr) ||
                        StringUtil.hasEmailPattern(itemStr) ||
                        StringUtil.hasUrlPattern(itemStr) ||
                        StringUtil.hasRepeatPattern(itemStr) ||
                        StringUtil.hasSequencePattern(itemStr) ||
                        StringUtil.isSimplePattern(itemStr) && itemStr.length() <= 2;


                if (patternFound) {
                    answerFields[idxItem].setText("");
                }
            }
        }

        // 모두 같은 값이면 첫번째 값만 남기고 다 삭제
        boolean bsameFlg = true;
        // preStr tracks the last non-empty value, trimmed and lowercased; the flag is cleared at
        // the first value that differs. For example, "Hi" and "hi " count as the same, so every
        // field is cleared and field 0 gets "hi". When all fields are empty the flag stays true
        // and nothing visible changes.
        String preStr = "";
        for(int idxItem=0; idxItem<answerFields.length; idxItem++) {

            String itemStr = answerFields[idxItem].getText().toString().trim().toLowerCase();

            if(!"".equals(itemStr)) {
                if("".equals(preStr)) {
                    preStr = itemStr;
                }
                else if(!preStr.equals(itemStr)) {
                    bsameFlg = false;
                    preStr = itemStr;
                }
            }
        }
        if(bsameFlg) {
            for(int idxItem=0; idxItem<answerFields.length; idxItem++) {
                answerFields[idxItem].setText("");
            }
            answerFields[0].setText(preStr);
        }


        // 각 문구별로 건전성을 확인하여 해당 어구만 자동삭제를 수행한다.
        String question = "A" + StringUtil.formatNo(questionNo);

        // Each field receives at most one rewrite, because each branch continues to the next
        // field. A rewritten field keeps the lowercased text.
        for(int idxItem=0; idxItem<answerFields.length; idxItem++) {

            String itemStr = answerFields[idxItem].getText().toString().trim().toLowerCase();

            ValidationResult errorObj = StringUtil.validateEntry(this, question, itemStr);

            if(!errorObj.valid) {
                // Every occurrence of the flagged item is removed. For example, "abc xyz" with
                // item "XYZ" becomes "abc " and then "abc".
                String newStr = itemStr.replace(errorObj.item.toLowerCase(), "");
                answerFields[idxItem].setText(newStr.trim());
                continue;
            }

            HashMap<String, Object> metrics = TextUtil.checkContactQuiet(this, question, itemStr, AppConstants.contactMode, AppConstants.contactKey, false);
            boolean isContact = (Boolean)metrics.get("isContact");
            String formatter = (String)metrics.get("contact");
            String template = (String)metrics.get("content");

            // A contact hit replaces the whole field with the map's "content" text, trimmed.
            if(isContact) {
                answerFields[idxItem].setText(template.trim());
                continue;
            } else {
                // Runs only when the contact check passes.
                errorObj = StringUtil.validateEntryFallback(this, question, itemStr);

                if(!errorObj.valid) {
                    String newStr = itemStr.replace(errorObj.item.toLowerCase(), "").trim();
                    answerFields[idxItem].setText(newStr);
                    continue;
                }
            }
        }
    }

    /**
     * Returns the answers without policy validation or packing; only the two required fields are
     * checked. If either is blank, a message is shown and the activity stays open.
     */
    private void finishWithAnswers() {

        // 첫번째, 두번째 답변은 필수
        if(StringUtil.isBlank(answerFields[0].getText().toString().trim())) {
            TextUtil.showMessage(this, R.string.error_no_question_answer);
            return;
        }

        if(StringUtil.isBlank(answerFields[1].getText().toString().trim())) {
            TextUtil.showMessage(this, R.string.error_no_question_answer);
            return;
        }

        Intent dataIntent = new Intent();
        // The caller's "question_idx" is echoed back so it can match the result to its question.
        dataIntent.putExtra("question_idx", getIntent().getIntExtra("question_idx", 0));

        for(int nIndex=0; nIndex<answerFields.length; nIndex++) {
            dataIntent.putExtra("answer" + (nIndex+1), answerFields[nIndex].getText().toString().trim());
            // A slot with no file, or whose file is gone from disk, is returned as an empty path.
            if (photoFiles[nIndex] != null && photoFiles[nIndex].exists())
                dataIntent.putExtra("photo_path" + (nIndex + 1), photoFiles[nIndex].getPath());
            else
                dataIntent.putExtra("photo_path" + (nIndex + 1), "");
        }

        setResult(RESULT_OK, dataIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaves directly when nothing changed; otherwise asks first.
        if(hasUnsavedChanges()) {
            confirmExit();
        }
        else {
            finish();
        }
    }

    /**
     * OK keeps the edits through finishWithAnswers, which can leave the screen open if a required
     * answer is blank. Cancel finishes without setting a result, so the caller gets
     * RESULT_CANCELED.
     */
    private void confirmExit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SignupInterviewAnswerActivity.this);
        builder.setMessage(R.string.message_exit_tips);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finishWithAnswers();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View view) {

        // Each delete id maps to confirmDeletePhoto and each thumbnail id to openPhoto, using slot
        // indexes 0 to 4 in the same order.
        switch (view.getId()) {
            case R.id.titlebar_close: {

                // The same check as onBackPressed.
                if(hasUnsavedChanges()) {
                    confirmExit();
                }
                else {
                    finish();
                }

                break;
            }

            case R.id.btn_image_add:
                toggleImagePanel();
                break;

            case R.id.ibtn_delete_upload1:
                confirmDeletePhoto(0);
                break;

            case R.id.ibtn_delete_upload2:
                confirmDeletePhoto(1);
                break;

            case R.id.ibtn_delete_upload3:
                confirmDeletePhoto(2);
                break;

            case R.id.ibtn_delete_upload4:
                confirmDeletePhoto(3);
                break;

            case R.id.ibtn_delete_upload5:
                confirmDeletePhoto(4);
                break;

            case R.id.ibtn_answer_camera:
                showSampleChooser();
                break;

            case R.id.ibtn_photo1:
                openPhoto(0);
                break;

            case R.id.ibtn_photo2:
                openPhoto(1);
                break;

            case R.id.ibtn_photo3:
                openPhoto(2);
                break;

            case R.id.ibtn_photo4:
                openPhoto(3);
                break;

            case R.id.ibtn_photo5:
                openPhoto(4);
                break;

            case R.id.btn_self_introduce:
                // The submit button goes through the login check before submitAnswers.
                submitIfLoggedIn();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The photo panel is visible exactly when at least one photo is attached.
        if (photoCount > 0) {
            findViewById(R.id.re_camera).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.re_camera).setVisibility(View.GONE);
        }

        String photoPath = "";

        // Shows the delete button of each slot that holds a file and hides it for empty slots.
        for (int nIndex = 0; nIndex < 5; nIndex++) {

            if (photoFiles[nIndex] == null) {
                android.util.Log.i("SomeDay", "onResume() 1.m_uploadImageFile[i] = " + photoFiles[nIndex]);
                findViewById(photoViewIds[nIndex]).setVisibility(View.GONE);
            } else {
                photoPath = getIntent().getStringExtra("photo_path" + (nIndex + 1));
                android.util.Log.i("SomeDay", "onResume() 2.m_uploadImageFile[i] = " + photoFiles[nIndex]);
                findViewById(photoViewIds[nIndex]).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles each image from the picker. A null bitmap or file clears slot photoCount without
     * advancing the count. A valid image is size-checked against minImageSize, stored in slot
     * photoCount, and the count is incremented.
     */
    @Override
    public void onImageReady(Bitmap bitmap, File file) {

        if (bitmap == null || file == null) {
            photoViews[photoCount].setImageBitmap(null);
            photoFiles[photoCount] = null;

            if (photoBitmaps[photoCount] != null)
                photoBitmaps[photoCount].recycle();

            photoBitmaps[photoCount] = null;
        } else {

            // The image bounds are read from the file rather than from the bitmap.
            BitmapFactory.Options image = TextUtil.readImageOptions(this,
                    Uri.fromFile(file));

            Log.d("SomeDay", "options.outWidth : " + image.outWidth);
            Log.d("SomeDay", "options.outHeight : " + image.outHeight);

            // With the default 350, an 800x350 image is rejected because its height is not above
            // 350, while 351x351 is accepted. A rejected image leaves every slot and the count
            // unchanged.
            if (image.outWidth <= minImageSize || image.outHeight <= minImageSize) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showAlert(this, getString(R.string.error_result_size));
                return;
            }

            photoViews[photoCount].setImageBitmap(bitmap);
            photoFiles[photoCount] = file;

            // Any bitmap still held in the target slot is recycled before being replaced.
            if (photoBitmaps[photoCount] != null)
                photoBitmaps[photoCount].recycle();

            photoBitmaps[photoCount] = bitmap;
            photoCount++;

            findViewById(R.id.re_camera).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after login or from the submit button. It hides the keyboard, stops if validation
     * fails, packs answers 3 to 5 forward, and returns all five answers with photo paths as the
     * result.
     */
    public void submitAnswers() {

        hideKeyboard();

        if(!validateAnswers())
            return;

        // 비어 있는 세번째, 네번째 답변을 뒤의 답변으로 당겨 채움
        for(int nIndex=0; nIndex<answerFields.length; nIndex++)
        {
            // Fields 0 and 1 are required, so only slots 2 and 3 are packed. Array entries are
            // swapped rather than text, and each vacated slot gets a new, empty EditText that is
            // not in the layout.
            if(nIndex == 2)
            {
                if(answerFields[nIndex].getText().toString().trim().equals("") || answerFields[nIndex].getText().toString() == null)
                {
                    // When both slot 2 and slot 3 are empty, slot 4 moves straight to slot 2. For
                    // example, "", "", "c" becomes "c", "", "".
                    if(answerFields[nIndex + 1].getText().toString().trim().equals("") || answerFields[nIndex + 1].getText().toString() == null)
                    {
                        answerFields[nIndex] = answerFields[nIndex + 2];
                        answerFields[nIndex + 2] = new EditText(this);
                    }
                }

                // When only slot 2 is empty, slots 3 and 4 shift left. For example, "", "b", "c"
                // becomes "b", "c", "".
                if(answerFields[nIndex].getText().toString().trim().equals("") || answerFields[nIndex].getText().toString() == null)
                {
                    answerFields[nIndex] = answerFields[nIndex + 1];
                    answerFields[nIndex + 1] = answerFields[nIndex + 2];
                    answerFields[nIndex + 2] = new EditText(this);
                }
            }

            // A remaining gap at slot 3 takes slot 4. For example, "a", "", "c" becomes "a", "c",
            // "".
            if(nIndex == 3)
            {
                if(answerFields[nIndex].getText().toString().trim().equals("") || answerFields[nIndex].getText().toString() == null)
                {
                    answerFields[nIndex] = answerFields[nIndex + 1];
                    answerFields[nIndex + 1] = new EditText(this);
                }
            }
        }

        // The result has the same shape as finishWithAnswers: "question_idx", answer1 to answer5,
        // and photo_path1 to photo_path5.
        Intent intent = new Intent();
        intent.putExtra("question_idx", getIntent().getIntExtra("question_idx", 0));

        for(int nIndex=0; nIndex<answerFields.length; nIndex++)
        {
            intent.putExtra("answer" + (nIndex + 1), answerFields[nIndex].getText().toString().trim());
            if (photoFiles[nIndex] != null && photoFiles[nIndex].exists())
                intent.putExtra("photo_path" + (nIndex + 1), photoFiles[nIndex].getPath());
            else
                intent.putExtra("photo_path" + (nIndex + 1), "");
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Deletes the photo at selectedIndex and shifts every later photo left by one, so the filled
     * slots stay packed from 0. It then shows one delete button per remaining photo.
     */
    public void deletePhoto() {

        //현재 선택된 이미지 삭제
        photoViews[selectedIndex].setImageBitmap(null);
        photoFiles[selectedIndex] = null;
        if(photoBitmaps[selectedIndex] != null)
            photoBitmaps[selectedIndex].recycle();
        photoBitmaps[selectedIndex] = null;


        // For example, with 3 photos and selectedIndex 0, slot 1 moves to 0 and slot 2 moves to 1;
        // at nCur 2 the loop breaks, and the count becomes 2.
        int nNext = 0;
        int nCur = 0;

        // 뒤의 사진들을 한 칸씩 앞으로 이동
        for(nCur=selectedIndex; nCur<photoCount; nCur++)
        {
            // The last filled slot has no successor; it was already cleared by the move before it,
            // or above when it is the selected slot.
            if(nCur == photoCount - 1)
                break;

            nNext = nCur + 1;
            photoFiles[nCur] = photoFiles[nNext];
            photoBitmaps[nCur] = photoBitmaps[nNext];

            // The source slot is nulled rather than recycled, because its bitmap now lives in the
            // earlier slot.
            photoFiles[nNext] = null;
            photoBitmaps[nNext] = null;

            photoViews[nNext].setImageBitmap(null);
            photoViews[nCur].setImageBitmap(photoBitmaps[nCur]);
        }


        // Each delete must be preceded by a confirmed slot that holds a file, so the count drops
        // by exactly one.
        photoCount--;

        // The first photoCount delete buttons are shown and the rest hidden. At 0 the whole photo
        // panel is hidden too; any other value is only logged.
        if (photoCount == 1) {
            findViewById(photoViewIds[0]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[1]).setVisibility(View.GONE);
            findViewById(photoViewIds[2]).setVisibility(View.GONE);
            findViewById(photoViewIds[3]).setVisibility(View.GONE);
            findViewById(photoViewIds[4]).setVisibility(View.GONE);
        } else if (photoCount == 2) {
            findViewById(photoViewIds[0]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[1]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[2]).setVisibility(View.GONE);
            findViewById(photoViewIds[3]).setVisibility(View.GONE);
            findViewById(photoViewIds[4]).setVisibility(View.GONE);
        } else if (photoCount == 3) {
            findViewById(photoViewIds[0]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[1]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[2]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[3]).setVisibility(View.GONE);
            findViewById(photoViewIds[4]).setVisibility(View.GONE);
        } else if (photoCount == 4) {
            findViewById(photoViewIds[0]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[1]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[2]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[3]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[4]).setVisibility(View.GONE);
        } else if (photoCount == 5) {
            findViewById(photoViewIds[0]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[1]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[2]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[3]).setVisibility(View.VISIBLE);
            findViewById(photoViewIds[4]).setVisibility(View.VISIBLE);
        } else if (photoCount == 0) {
            for (int id : photoViewIds) findViewById(id).setVisibility(View.GONE);
            findViewById(R.id.re_camera).setVisibility(View.GONE);
        } else {
            android.util.Log.i("SomeDay", "onDeleteImage() 6.m_nPhotoCnt = "
                    + photoCount);
        }
    }

    /**
     * Delete-button ids in slot order. onResume and deletePhoto use them to show one delete button
     * per filled slot.
     */
    public int[] photoViewIds = {
            R.id.ibtn_delete_upload1, R.id.ibtn_delete_upload2,
            R.id.ibtn_delete_upload3, R.id.ibtn_delete_upload4,
            R.id.ibtn_delete_upload5
    };
}
