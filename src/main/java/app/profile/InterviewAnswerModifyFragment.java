/*
 * Lets the user edit up to five short text answers and up to five photos for one interview
 * question, then validates the changes and uploads them. The starting answers, photo URLs and
 * question texts come from the fragment arguments, and hasUnsavedChanges compares the current
 * state against those same arguments. Five per-slot arrays (views, server URLs, local files,
 * bitmaps) share one index. photoCount is both the number of filled slots and the index where
 * onImageReady writes the next photo, and removePhoto shifts later slots forward. Saving runs
 * checkAndSave, submitAnswers, checkModifyAlert, validateAnswers and then sendModifyInterview,
 * whose success path either checks for an exam message or pops back. Sample answers are loaded
 * when the views are bound; the picker opens from its button and, when samples are allowed, from
 * the validation alert.
 */
package app.profile;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.callback.DialogCallback;
import app.callback.DialogClickListener;
import app.api.ApiResponse;
import com.afollestad.materialdialogs.MaterialDialog;
import retrofit2.Call;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PhotoPicker;
import app.util.StringUtil;
import app.util.TextUtil;
import app.validation.ValidationResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

/**
 * Implements View.OnClickListener for all the buttons and slots wired in onViewBound and
 * onCreateView. It also implements PhotoPicker.ImagePickerCallback, so the shared picker hands
 * images back through onImageReady and onImageError.
 */
public class InterviewAnswerModifyFragment extends BaseFragment implements View.OnClickListener, PhotoPicker.ImagePickerCallback {
    /**
     * Thumbnail view per photo slot; index i here matches index i in remotePhotoUrls,
     * uploadBitmaps, uploadFiles and photoSlotIds.
     */
    private ImageView[]   photoViews        = new ImageView[5];
    /**
     * Counted up in onCreateView and onImageReady and down in removePhoto. It is also the slot
     * onImageReady writes to, so it has to stay within 0..5 for that write to stay inside the
     * five-element arrays.
     */
    private int           photoCount;
    /**
     * The five answer fields in order; the watcher added in onViewBound keeps each at 40
     * characters or fewer.
     */
    private EditText[]    answerEdits       = new EditText[5];
    /**
     * Written by confirmDeletePhoto when the user confirms, and read by removePhoto, which takes
     * no argument. It must therefore be set before removePhoto runs.
     */
    private int           deletePhotoIndex;
    /**
     * Stays -1 until onViewBound reads the argument; loadAnswerSample reads the argument again if
     * the value is still below 1.
     */
    private int           questionNo        = -1;
    private ImageButton   answerPickerButton = null;
    /**
     * Filled from the sample-answer response. Only "Y" shows sampleView and lets the validation
     * alert's button open the answer picker.
     */
    private String        canSample         = "";
    /**
     * Sample answers from the server, passed unchanged to the picker dialog; it stays null until
     * the sample request succeeds.
     */
    private JSONArray     sampleList        = null;
    private View          sampleView        = null;
    /**
     * Minimum size in pixels for a picked photo. onImageReady rejects a photo when either its
     * width or its height is at or below this value. The default is 350, and values from channel 6
     * replace it when they parse as integers.
     */
    private int           maxImageWidth     = 350;
    /**
     * Starts as the photo_url arguments. removePhoto sets a removed slot to "", while a slot that
     * was never filled stays null. A non-empty value marks a server photo.
     */
    private String[]      remotePhotoUrls   = new String[] { null, null, null, null, null }; // 0~4 remote urls
    /**
     * Bitmaps handed back by the picker. A bitmap is recycled when its slot is overwritten by a
     * new pick or removed.
     */
    private Bitmap[]      uploadBitmaps     = new Bitmap[5]; // 0~4 local bitmaps
    /**
     * A non-null entry marks the slot as occupied. For server photos it is a File built from the
     * URL string, so exists() is what separates local uploads from server photos in
     * sendModifyInterview and onPhotoClick.
     */
    private File[]        uploadFiles       = new File[5];   // 0~4 local files
    /**
     * Server photo URLs the user removed, sent in order as the five photoString parts. After a
     * successful save, the list is rebuilt from the response's photo array.
     */
    public List           removedPhotoUrls  = new ArrayList();
    /**
     * Set true after a save succeeds and the response's photo array parses.
     */
    public boolean        modified          = false;
    /**
     * Set by the cancel button of the unsaved-changes dialog, after which every hasUnsavedChanges
     * call returns false without comparing anything.
     */
    public boolean        discardConfirmed  = false;
    /**
     * Delete-button ID per slot. Their visibility is how the screen shows which slots hold a
     * photo.
     */
    public int[]          photoSlotIds      = new int[] {
        R.id.btnDeletePhoto01, R.id.btnDeletePhoto02, R.id.btnDeletePhoto03,
        R.id.btnDeletePhoto04, R.id.btnDeletePhoto05
    };

    /**
     * The arguments carry question_no, question, question_detail, answer_sample, answer1..answer5,
     * photo_url1..photo_url5 and the flags read below. The from value is kept as screenIndex.
     */
    public static InterviewAnswerModifyFragment newInstance(int from, Bundle args) {
        InterviewAnswerModifyFragment f = new InterviewAnswerModifyFragment();
        f.setArguments(args);
        f.screenIndex = from;
        return f;
    }

    /**
     * Fills the static question texts, collects the answer and photo views, attaches the listeners
     * and then starts the sample-answer request.
     */
    @Override
    public void onViewBound(View v) {
        questionNo = getArgs().getInt("question_no");

        ((TextView) v.findViewById(R.id.txtQuestion)).setText("Q. " + getArgs().getString("question"));
        ((TextView) v.findViewById(R.id.txtQuestionDetail)).setText(getArgs().getString("question_detail"));

        ((TextView) v.findViewById(R.id.txtAnswerSample)).setText(getArgs().getString("answer_sample"));
        // The order of these assignments sets which argument each field is compared with (answer1
        // to field 0) and the order of answers sent to the server.
        answerEdits[0] = v.findViewById(R.id.edtAnswer01);
        answerEdits[1] = v.findViewById(R.id.edtAnswer02);
        answerEdits[2] = v.findViewById(R.id.edtAnswer03);
        answerEdits[3] = v.findViewById(R.id.edtAnswer04);
        answerEdits[4] = v.findViewById(R.id.edtAnswer05);

        // Answers are limited to 40 characters
        for (final EditText editText : answerEdits) {
            // setFilters replaces whatever filters the layout declared, so emojiFilter is the only
            // filter; the 40-character limit comes from the watcher below instead.
            editText.setFilters(new InputFilter[]{emojiFilter});
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int ii, int ii2, int ii3) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int ii2, int ii3) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // With over 40 characters, say a 45-character paste, the text is cut to its
                    // first 40 and the cursor placed at the end. That setText fires
                    // afterTextChanged again, but the length is then 40, so it does not recurse.
                    if (s.length() > 40) {
                        editText.setText(s.toString().substring(0, 40));
                        editText.setSelection(40);
                        // The notice's OK button only closes it; the cut text stays.
                        new AlertDialog.Builder(getHostActivity())
                            .setMessage(R.string.answer_max_length_notice)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {}
                            })
                            .show();
                    }
                }
            });
        }

        // Photo row height: (screen width - 40dp) / 5
        v.findViewById(R.id.rlytPhotoDetail).getLayoutParams().height =
                (TextUtil.getDisplaySize(getHostActivity()).x - TextUtil.dpToPx(requireContext(), 40)) / 5;

        // The row height set just above splits the width left after 40dp into five: on a
        // 1080-pixel screen where 40dp is 120 pixels, each slot row is (1080 - 120) / 5 = 192
        // pixels high.
        photoViews[0] = v.findViewById(R.id.imgPhotoUpload01);
        photoViews[1] = v.findViewById(R.id.imgPhotoUpload02);
        photoViews[2] = v.findViewById(R.id.imgPhotoUpload03);
        photoViews[3] = v.findViewById(R.id.imgPhotoUpload04);
        photoViews[4] = v.findViewById(R.id.imgPhotoUpload05);
        answerPickerButton = v.findViewById(R.id.btnAnswerPicker);
        sampleView = v.findViewById(R.id.view_sample);

        // onClick routes each of these controls by view ID. onCreateView attaches the listener to
        // btnAddPhoto a second time, which only replaces it with the same one.
        v.findViewById(R.id.btnAddPhoto).setOnClickListener(this);
        v.findViewById(R.id.rlytPhotoUpload01).setOnClickListener(this);
        v.findViewById(R.id.rlytPhotoUpload02).setOnClickListener(this);
        v.findViewById(R.id.rlytPhotoUpload03).setOnClickListener(this);
        v.findViewById(R.id.rlytPhotoUpload04).setOnClickListener(this);
        v.findViewById(R.id.rlytPhotoUpload05).setOnClickListener(this);
        v.findViewById(R.id.btnDeletePhoto01).setOnClickListener(this);
        v.findViewById(R.id.btnDeletePhoto02).setOnClickListener(this);
        v.findViewById(R.id.btnDeletePhoto03).setOnClickListener(this);
        v.findViewById(R.id.btnDeletePhoto04).setOnClickListener(this);
        v.findViewById(R.id.btnDeletePhoto05).setOnClickListener(this);
        v.findViewById(R.id.btnSave).setOnClickListener(this);
        answerPickerButton.setOnClickListener(this);

        // Starts the request asynchronously. Until it succeeds, sampleList stays null and
        // canSample stays "", so sampleView keeps its layout visibility.
        loadAnswerSample();
    }

    /**
     * Inflates the layout and has the base class bind it, then sets the title bar and loads the
     * answers and photo slots from the arguments. Finally it binds the help view when the
     * arguments ask for it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_modify_interview_new, container, false);
        // The loops below use answerEdits and photoViews, which onViewBound assigns, so that
        // binding has to have run before them.
        super.bindViews(v, inflater, container);

        super.setTitle(getStringRes(R.string.modify_appoint_title));
        super.setOverlayVisible(false);
        super.setLeftButton(true, R.drawable.icon_back);

        // Values on channel 6 set the minimum photo resolution used by onImageReady.
        EventHub.channel(6).observe(getLifecycleOwner(), data -> {
            // Each value posted on channel 6 goes to setMaxImageWidth; a null value or one that is
            // not numeric leaves the current minimum unchanged.
            setMaxImageWidth(data);
        });

        // Fields 0..4 get answer1..answer5. A missing key gives null, which TextView shows as
        // empty text.
        for (int i = 0; i < answerEdits.length; i++) {
            answerEdits[i].setText(getArgs().getString("answer" + (i + 1)));
        }

        // Without is_need_photo no slot is filled, so photoCount stays 0 and the photo row stays
        // hidden in onResume.
        if (getArgs().getBoolean("is_need_photo")) {
            v.findViewById(R.id.btnAddPhoto).setVisibility(View.VISIBLE);
            v.findViewById(R.id.btnAddPhoto).setOnClickListener(this);
            for (int i = 0; i < photoViews.length; i++) {
                String url = getArgs().getString("photo_url" + (i + 1));
                remotePhotoUrls[i] = url;
                // A non-empty URL fills the slot: the File marks it as occupied, Picasso loads the
                // image into the view asynchronously, and photoCount counts it. A null or empty
                // URL leaves the slot free and hides its delete button.
                if (url != null && url.length() > 0) {
                    uploadFiles[i] = new File(url);
                    Picasso.get().load(url).into(photoViews[i]);
                    photoCount++;
                } else {
                    v.findViewById(photoSlotIds[i]).setVisibility(View.GONE);
                }
            }
        }
        screenName = "ProfileInterviewAnswerModifyFragment";

        // getInt falls back to 0 when the key is absent, so the help view is bound only for an
        // explicit 1.
        if (getArgs().getInt("show_cs_view_in_edit_mode", 0) == 1) {
            bindCsView((LinearLayout) v.findViewById(R.id.include_cs_view));
        }

        return v;
    }

    /**
     * Rebuilds photo visibility from state on each resume, for example after returning from the
     * picker or the photo viewer. The row shows only when photoCount is above 0, and each delete
     * button is visible exactly when its slot's file is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (photoCount > 0) {
            rootView.findViewById(R.id.rlytPhotoDetail).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rlytPhotoDetail).setVisibility(View.GONE);
        }
        // Five is the slot count shared by all the per-slot arrays.
        for (int i = 0; i < 5; i++) {
            if (uploadFiles[i] == null) {
                Log.i("SomeDay", "onResume() 1.m_arrRemotePhotoUrl[i] = " + uploadFiles[i]);
                rootView.findViewById(photoSlotIds[i]).setVisibility(View.GONE);
            } else {
                Log.i("SomeDay", "onResume() 2.m_arrRemotePhotoUrl[i] = " + uploadFiles[i]);
                rootView.findViewById(photoSlotIds[i]).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. Request codes 2 and 69 go to the shared PhotoPicker,
     * which reports back through onImageReady or onImageError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 2 with no data URI shows the error message but still falls through to
            // the picker handling below.
            if (requestCode == 2 && data.getData() == null) {
                new MaterialDialog.Builder(activity)
                        .titleColor(ContextCompat.getColor(activity, R.color.color_191919))
                        .content("\uc0ac\uc9c4\uc744 \uac00\uc838\uc624\ub294 \ub3d9\uc548 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4. \uc571\uc744 \uc7ac\uc2dc\uc791 \ud6c4\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.")
                        .positiveText(R.string.dialog_ok)
                        .show();
            }

            if (requestCode == 69 || requestCode == 2) {
                // getInstance returns a shared picker, so attach binds it to this fragment and
                // activity again before each use.
                PhotoPicker picker = PhotoPicker.getInstance();
                picker.attach(this, activity);
                picker.handleResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Checks for changes with the save prompt enabled and returns true when there are any.
     */
    public boolean confirmUnsavedChanges() {
        return hasUnsavedChanges(true);
    }

    // Returns whether answers or photos differ from the arguments; optionally asks to save them
    public boolean hasUnsavedChanges(boolean showDialog) {
        // After the user has chosen to discard, no changes are reported and no dialog is shown.
        if (discardConfirmed)
            return false;

        boolean hasChanged = false;

        // Compares trimmed text, so edits that only add or remove surrounding spaces do not count.
        // Each answer1..answer5 argument has to be present, since its value is trimmed directly.
        for (int i = 0; i < answerEdits.length; i++) {
            if (!getArgs().getString("answer" + (i + 1)).trim().equals(
                    answerEdits[i].getText().toString().trim())) {
                hasChanged = true;
                break;
            }
        }

        // Photos are compared only when the answers match and the question takes photos.
        if (!hasChanged && getArgs().getBoolean("is_need_photo")) {
            int slotCount = 0;
            for (int photoIndex = 0; photoIndex < photoViews.length; photoIndex++) {
                String originalUrl       = getArgs().getString("photo_url" + (photoIndex + 1));
                String currentRelativeUrl = remotePhotoUrls[photoIndex];

                // Null-aware comparison per slot. A removed original photo becomes "" and differs
                // from its URL; a slot with no URL on either side stays null and matches.
                if (originalUrl != null ? !originalUrl.equals(currentRelativeUrl) : currentRelativeUrl != null) {
                    hasChanged = true;
                    break;
                }

                // Counts the original non-empty photo URLs so the total can be compared with
                // photoCount below.
                if (originalUrl != null && originalUrl.length() > 0) {
                    slotCount++;
                }
            }

            // This count catches new photos. A photo picked into an empty slot leaves that slot's
            // URL null, so the loop above sees no difference. However, two original photos plus
            // one new pick give slotCount 2 against a photoCount of 3.
            if (slotCount != photoCount) {
                hasChanged = true;
            }
        }

        // OK starts the save through checkAndSave. Cancel sets discardConfirmed and then calls the
        // activity's back press.
        if (hasChanged && showDialog) {
            new AlertDialog.Builder(getHostActivity())
                    .setMessage(R.string.modify_interview_notice)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            checkAndSave();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            discardConfirmed = true;
                            activity.onBackPressed();
                        }
                    })
                    .show();
        }

        return hasChanged;
    }

    /**
     * When AppConfig.photoPermission is null, it shows loading and makes a permission request with
     * code 2 instead of saving; otherwise the save chain starts at once.
     */
    private void checkAndSave() {

        if (AppConfig.photoPermission == null) {
            showLoading();
            StringUtil.requestPermission(app, null, this, 2);
        } else {
            submitAnswers();
        }
    }

    /**
     * Resets the base fragment's dismiss timer, then runs the alert check that leads to validation
     * and the upload.
     */
    public void submitAnswers() {
        restartDismissTimer();

        checkModifyAlert();
    }

    /**
     * Builds the multipart request from the current fields and slots. skipAlert comes from the
     * alert-check response and is passed on unchanged. With nothing changed, it only presses back
     * on the host.
     */
    private void sendModifyInterview(final int skipAlert) {
        // Checked again without a dialog, so a save with nothing changed sends no request.
        if (hasUnsavedChanges(false)) {
            // Each array has five positions matching the API's five fixed parameters of that kind;
            // positions left null are omitted from the Retrofit multipart request.
            MultipartBody.Part[] photoParts = new MultipartBody.Part[]{null, null, null, null, null};
            RequestBody[] photoOriginParts = new RequestBody[] {null, null, null, null, null};
            RequestBody[] photoStringParts = new RequestBody[] { null, null, null, null, null };
            RequestBody[] answerBodyParts = new RequestBody[]{null, null, null, null, null};

            // Non-empty answers are packed to the front
            int nAnswerBodyPartCnt = 0;
            // Empty answers are skipped and the rest packed to the front, so answers in fields 1
            // and 3 become parts 0 and 1.
            for (int i = 0 ; i < answerEdits.length ; i++) {
                String strAnswer = answerEdits[i].getText().toString().trim();
                if (strAnswer.length() != 0) {
                    answerBodyParts[nAnswerBodyPartCnt] = RequestBody.create(MediaType.parse("text/plain"), strAnswer);
                    nAnswerBodyPartCnt++;
                }
            }

            // Urls of removed remote photos
            for (int i = 0 ; i < removedPhotoUrls.size() ; i++) {
                // Removed URLs fill photoStringParts from position 0 in the order the user removed
                // them.
                String strPhotoUrl =  (String)removedPhotoUrls.get(i);
                photoStringParts[i] = RequestBody.create(MediaType.parse("text/plain"), strPhotoUrl);
            }

            // Local photos are uploaded as files, remote ones are sent as their urls
            for (int i = 0 ; i < photoCount ; i++) {
                // Visits filled slots 0..photoCount-1. For a local file, the slot index sets the
                // part name, so slot 0 is sent as "photo1".
                if (uploadFiles[i] != null) {
                    if (uploadFiles[i].exists()) {
                        Log.i("SomeDay", "m_uploadImageFile[" + i + "] = " + uploadFiles[i].toString());
                        try {
                            // The local file is decoded with a sample size taken from its byte
                            // length and written back over the same path as a quality-100 JPEG, so
                            // the attached file is the downsampled image. An IO failure is only
                            // logged, and the file is attached as it is.
                            BitmapFactory.Options options = computeSampleSize(uploadFiles[i].length());
                            Bitmap bitmap = BitmapFactory.decodeFile(uploadFiles[i].getAbsolutePath(), options);
                            try (FileOutputStream outputStream = new FileOutputStream(uploadFiles[i].getAbsolutePath())) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            }
                        } catch (FileNotFoundException e) {
                            DebugLog.error("exception", "interview modify photo file not found");
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        int nPhotoIndex = i + 1;
                        photoParts[i] = MultipartBody.Part.createFormData("photo" + nPhotoIndex, uploadFiles[i].getName(),
                                RequestBody.create(MediaType.parse("multipart/form-data"), uploadFiles[i]));
                        Log.i("SomeDay", "photo1 = " + nPhotoIndex + "picture.jpg");

                    }
                    else {
                        // A slot whose File does not exist holds a server photo. Its URL is sent
                        // as the photoOrigin part at the same index, keeping its position in the
                        // list.
                        int nPhotoIndex = i + 1;
                        if (remotePhotoUrls[i] != null && remotePhotoUrls[i].length() > 0) {
                            photoOriginParts[i] = RequestBody.create(MediaType.parse("text/plain"), remotePhotoUrls[i]);
                            Log.i("SomeDay", "photo2 = " + nPhotoIndex + "m_arrRemotePhotoUrl[" + i + "]");
                        }
                    }
                }
            }

            // modifyInterview gets the user number, question number, skipAlert and the twenty
            // fixed parts in the order removed URLs, answers, new files, kept URLs.
            ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            Call<JsonObject> call = apiService.modifyInterview(AppConstants.userNo, getArgs().getInt("question_no"),
                    skipAlert,
                    photoStringParts[0], photoStringParts[1], photoStringParts[2], photoStringParts[3], photoStringParts[4],
                    answerBodyParts[0], answerBodyParts[1], answerBodyParts[2], answerBodyParts[3], answerBodyParts[4],
                    photoParts[0], photoParts[1], photoParts[2], photoParts[3], photoParts[4],
                    photoOriginParts[0], photoOriginParts[1], photoOriginParts[2], photoOriginParts[3], photoOriginParts[4]
            );

            // The loading indicator stays until a callback resets the dismiss timer.
            showLoading();
            call.enqueue(new ApiCallback(activity, "modifyInterview") {
                // On failure the timer is reset and the local fields and slots are left as they
                // were.
                @Override public void onFailure(Call call, Throwable e) {
                    super.onFailure(call, e);
                    restartDismissTimer();
                }

                @Override public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    restartDismissTimer();
                    // Drops the interview cached in AppConfig, since the saved answers changed.
                    AppConfig.cachedInterview = null;

                    try {
                        if (json.has("heart_cnt")) {
                            AppConstants.heartCount = json.getInt("heart_cnt");
                        }

                        // The list is cleared first and then refilled from the response's photo
                        // array. If that key is missing, the JSONException skips the rest, leaving
                        // the list empty and modified false.
                        removedPhotoUrls.clear();
                        JSONArray photoArr = json.getJSONArray("photo");
                        for (int i = 0; i < photoArr.length(); i++) {
                            removedPhotoUrls.add(photoArr.getString(i));
                        }
                        modified = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Logger.info("joinState : " + AppConstants.joinState);
                    // With joinState 1, the exam-message check decides the next screen; any other
                    // state pops back if the fragment is still attached.
                    if (AppConstants.joinState == 1) {
                        requestCheckExamMsg();
                    } else {
                        Logger.info("1");
                        if (isAdded() && (MainActivity) getHostActivity() != null) {
                            Logger.info("2");
                            ((MainActivity) getHostActivity()).onBackPressed();
                        }
                    }
                }
            });
        } else { // nothing changed: go back without saving
            ((MainActivity) getHostActivity()).onBackPressed();
        }

    }

    /**
     * Sample size is ceil(sqrt(size / target)), because decoding at sample n cuts the pixel count
     * by about n squared. For example, a 1,800,000-byte file with a 200,000 target gives
     * ceil(sqrt(9)) = 3, which BitmapFactory rounds down to the power of two 2. Files at or under
     * the target keep 1.
     */
    private BitmapFactory.Options computeSampleSize(long size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        // Target file size comes from the server config, but never below 200000
        int targetSize = AppConfig.maxFileSize;
        // A configured maximum below 200,000, including 0, is raised to 200,000; this also keeps
        // the division below from using zero.
        if (targetSize < 200 * 1000) { targetSize = 200 * 1000; }

        if (size > targetSize) {
            options.inSampleSize = (int)Math.ceil(Math.sqrt(size*1.0/targetSize));
        }
        Logger.info("size, target_size " + size + ", " + targetSize + ", options.inSampleSize :" + options.inSampleSize);

        return options;
    }

    /**
     * A response whose value does not parse as an integer is ignored, and the previous minimum
     * stays in use.
     */
    private void setMaxImageWidth(ApiResponse response) {
        if (response != null) {
            try {
                maxImageWidth = Integer.parseInt(response.getValue());
            } catch (NumberFormatException ex) {
            }
        }
    }

    /**
     * Builds the help view from AppConfig.csConfig: the guide text with bold, coloured phrases,
     * the info text with bold phrases, the button title, and a click that opens page 39 with from
     * 16. Without a config, the view is hidden.
     */
    private void bindCsView(View v) {
        JSONObject csConfig = AppConfig.csConfig;
        if (csConfig != null) {
            // optString returns "" for missing keys, so absent texts show as empty instead of
            // failing.
            String guide        = csConfig.optString("text_cs1");
            String info         = csConfig.optString("text_cs2");
            String buttonTitle  = csConfig.optString("cs_btn_title");
            String highlightColorForGuide = csConfig.optString("text_cs1_bold_color");
            JSONArray boldColorArray = csConfig.optJSONArray("text_cs1_bold_arr");
            JSONArray boldArray = csConfig.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder guideSpannable = new SpannableStringBuilder(guide);
            // Each listed phrase is bolded and coloured in the guide, matched against the plain
            // guide string; a missing array leaves the text unstyled.
            if (boldColorArray != null) {
                for (int i = 0; i < boldColorArray.length(); i++) {
                    String bold = boldColorArray.optString(i);
                    TextUtil.applyBoldSpan(activity, guideSpannable, guide, bold, TextUtil.highlightSpan);
                    TextUtil.applyColorSpan(guideSpannable, guide, bold, highlightColorForGuide);
                }
            }

            TextView txtGuide = (AnyTextView) v.findViewById(R.id.txtGuide);
            TextView txtInfo = (AnyTextView) v.findViewById(R.id.txtInfo);
            TextView txtButton = (AnyTextView) v.findViewById(R.id.txtButton);
            RelativeLayout rlytCs = v.findViewById(R.id.rlytCs);

            txtGuide.setText(guideSpannable);

            // The info text gets bold phrases only, with no colour.
            SpannableStringBuilder infoSpannable = new SpannableStringBuilder(info);
            if (boldArray != null) {
                for (int i = 0; i < boldArray.length(); i++) {
                    String bold = boldArray.optString(i);
                    TextUtil.applyBoldSpan(activity, infoSpannable, info, bold, TextUtil.highlightSpan);
                }
            }
            txtInfo.setText(infoSpannable);
            txtButton.setText(buttonTitle);
            // The page opens only when the host is a MainActivity.
            rlytCs.setOnClickListener(view -> {
                Bundle params = new Bundle();
                params.putInt("from", 16);
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).openPage(39, params);
                }
            });
            v.setVisibility(View.VISIBLE);
        } else {
            // Hides the view when there is no config, checking it for null first.
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the server for sample answers to this question. The response fills sampleList and
     * canSample and shows or hides sampleView.
     */
    private void loadAnswerSample() {
        Logger.debug("m_question_no : " + questionNo);
        // Falls back to the argument when questionNo is still -1 or otherwise below 1.
        if (questionNo < 1)
            questionNo = getArgs().getInt("question_no");

        Logger.debug("m_question_no : " + questionNo);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getInterviewAnswerSample(
                "getInterviewAnswerSample",
                String.valueOf(AppConstants.userNo),
                String.valueOf(questionNo)
        );

        // Loading is shown only while attached; both callbacks reset the dismiss timer.
        if (isAdded()) {
            showLoading();
        }
        call.enqueue(new ApiCallback(activity, "getInterviewAnswerSample") {
            @Override public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                restartDismissTimer();
            }

            @Override public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();
                JSONObject info = JsonUtil.getObject(json, "info");
                sampleList = JsonUtil.getArray(json, "list");

                // Gender 1 reads f_man_myinfo and any other value reads f_woman_myinfo. Only "Y"
                // shows sampleView.
                String key = AppConstants.gender == 1 ? "f_man_myinfo" : "f_woman_myinfo";
                canSample = JsonUtil.getString(info, key);
                sampleView.setVisibility("Y".equals(canSample) ? View.VISIBLE : View.GONE);

                Logger.debug("key : " + key + ", m_can_sample : " + canSample);
            }
        });
    }

    /**
     * Sends the alert check with the number of non-empty fields among the first two, from 0 to 2.
     * If the response says available is true, its msg is shown as a toast and saving stops.
     * Otherwise the answers are validated, and if they pass they are sent with skip_alert,
     * defaulting to 0.
     */
    private void checkModifyAlert() {
        // Only the first two answers are counted
        int nCount = 0;
        // This test is not trimmed, so a field holding only spaces counts here even though
        // sendModifyInterview drops it.
        if (!answerEdits[0].getText().toString().equals("")) {
            nCount += 1;
        }
        if (!answerEdits[1].getText().toString().equals("")) {
            nCount += 1;
        }

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.checkAlert(
                "alert/check_alert",
                AppConstants.userNo,
                "modify_interview",
                nCount,
                0
        );

        // Only success is handled here; on failure the save goes no further than ApiCallback's own
        // handling.
        call.enqueue(new ApiCallback(activity, "alert/check_alert") {
            @Override public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                boolean isAvailableAnswer = json.optBoolean("available", false);
                if (isAvailableAnswer) {
                    String msg = json.optString("msg", "");
                    TextUtil.showToast(activity, msg);
                    return;
                }

                boolean isValid = validateAnswers();
                if (isValid) {
                    int skipAlert = json.optInt("skip_alert", 0);
                    sendModifyInterview(skipAlert);
                }
            }
        });
    }

    /**
     * Validates the answers in three steps and shows an alert listing the offending phrases.
     */
    private boolean validateAnswers() {
        // The alert's button cleans the fields in place and, when samples are allowed, opens the
        // picker. Validation itself never changes the fields.
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cleanAnswerTexts();
                if ("Y".equals(canSample)) {
                    showAnswerPicker();
                }
            }
        });

        // Holds only trimmed non-empty answers, so a position in answerList need not match a field
        // position.
        List<String> answerList = new ArrayList<>();
        for (int i = 0; i < answerEdits.length; i++) {
            final String temp = answerEdits[i].getText().toString().trim();
            if (temp.length() > 0) {
                answerList.add(temp);
            }
        }

        String alertString = "";
        // The code is "A" plus StringUtil's code for the question, and all three checks use it.
        String subCategoryCode = "A" + StringUtil.questionCode(questionNo);

        ValidationResult validationStep1 = StringUtil.validateFirstStep(
                activity,
                subCategoryCode,
                answerList
        );
        // A failed step 1 formats its message with the matched phrase; that message becomes the
        // whole alert text so far.
        if (!validationStep1.valid) {
            Logger.debug("checkValidate, step1(\ubd88\uc131\uc2e4), " + validationStep1.toString());
            String alertStringForStep1 = "";
            if (!StringUtil.isBlank(alertStringForStep1)) {
                alertStringForStep1 += '\n';
                alertStringForStep1 += '\n';
                alertStringForStep1 += '\n';
            }
            alertStringForStep1 += String.format(
                    "%s\n\n\u203b \uc0ad\uc81c \ubb38\uad6c : %s",
                    getStringRes(R.string.modify_unsincere),
                    validationStep1.matchedText
            );

            alertString = alertStringForStep1;
        }

        ValidationResult validationStep2 = StringUtil.validateSecondStep(
                activity,
                subCategoryCode,
                answerList
        );
        // If exactly two answers remain and they are identical, the step-1 text is dropped, so
        // this step's message leads the alert.
        if (!validationStep2.valid) {
            Logger.debug("checkValidate, step2(\uac74\uc804), " + validationStep2.matchedText);
            if (answerList.size() == 2 && answerList.get(0).equals(answerList.get(1))) {
                alertString = "";
            }

            // When earlier text exists, messages are separated by three newlines.
            if (!StringUtil.isBlank(alertString)) {
                alertString += '\n';
                alertString += '\n';
                alertString += '\n';
            }

            alertString += String.format(
                    "%s\n\n\u203b \uc0ad\uc81c \ubb38\uad6c : %s",
                    getStringRes(R.string.modify_unhealthy),
                    validationStep2.matchedText
            );
        }

        // Step 3 looks for contact details. The map's isContact value is unboxed directly, so
        // parseContact has to put a Boolean under that key.
        HashMap<String, Object> result = TextUtil.parseContact(
                activity,
                subCategoryCode,
                answerList,
                AppConstants.userName,
                AppConstants.userLevel
        );
        boolean isContact = (boolean) result.get("isContact");
        String  detectedContact  = (String) result.get("contact");
        String  detectedContent  = (String) result.get("content");
        if (isContact) {
            Logger.debug("checkValidate, step3(\uc5f0\ub77d\ucc98), " + detectedContact);
            // The same rule as step 2: two identical answers reset the alert text before this
            // step's message is added.
            if (answerList.size() == 2 && answerList.get(0).equals(answerList.get(1))) {
                alertString = "";
            }

            if (!StringUtil.isBlank(alertString)) {
                alertString += '\n';
                alertString += '\n';
                alertString += '\n';
            }

            alertString += String.format(
                    "%s\n\n\u203b \uc0ad\uc81c \ubb38\uad6c : %s",
                    getStringRes(R.string.modify_contact),
                    detectedContact
            );
        }

        // Any failing step shows one combined alert and returns false, which stops
        // sendModifyInterview; only when all three pass does this return true.
        if (!StringUtil.isBlank(alertString)) {
            dialogHelper.showAlert(getHostActivity(), alertString);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the sample answers and fills the selected ones into empty answer fields.
     */
    private void showAnswerPicker() {
        // Result which == 1 carries the chosen samples as arg, and they fill blank fields in field
        // order. For example, with fields 1 and 3 blank and picks [a, b, c], field 1 gets a, field
        // 3 gets b, and c is left over. The arg list is consumed as it goes.
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setResultListener(new DialogCallback() {
            @Override
            public void onResult(DialogInterface dialog, int which, Object arg) {
                // The dialog is dismissed before the result is applied, whatever button was
                // pressed.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (which == 1) {
                    ArrayList selectedAnswers = (ArrayList) arg;
                    if (selectedAnswers != null && selectedAnswers.size() > 0) {
                        ArrayList<EditText> targetEditTexts = new ArrayList<>();
                        for (int j = 0; j < answerEdits.length; j++) {
                            String strAnswer = answerEdits[j].getText().toString();
                            if (StringUtil.isBlank(strAnswer)) {
                                targetEditTexts.add(answerEdits[j]);

                                if (selectedAnswers.size() > 0) {
                                    String selectedAnswer = (String)selectedAnswers.get(0);
                                    selectedAnswers.remove(0);
                                    answerEdits[j].setText(selectedAnswer);
                                }
                            }
                        }
                    }
                }
            }
        });

        // The fields that are currently not blank are passed to the dialog along with sampleList,
        // which may still be null if the sample request has not succeeded.
        ArrayList<String> answers = new ArrayList<>();
        for (int i = 0; i < answerEdits.length; i++) {
            String answer = answerEdits[i].getText().toString();
            if (!StringUtil.isBlank(answer)) {
                answers.add(answer);
            }
        }
        dialogHelper.showAnswerSelectDialog(getAppContext(), answers, sampleList);
    }

    /**
     * Clears answers that contain forbidden content, keeps a single copy of identical answers
     * and strips banned phrases and contact details from the rest.
     */
    private void cleanAnswerTexts() {
        // First pass: clears any field containing a phone, account, email, URL or repeated
        // characters, or a short number of at most two characters. Fields that are blank after
        // trimming are skipped.
        for (int i = 0; i < answerEdits.length; i++) {
            String text = answerEdits[i].getText().toString();
            if(text.trim().length() == 0){
                continue;
            }

            boolean isReported = false;
            if (StringUtil.hasPhoneNumber(text) || StringUtil.hasAccountNumber(text)
                    || StringUtil.hasEmailAddress(text) || StringUtil.hasUrl(text)
                    || StringUtil.hasRepeatedChars(text) || StringUtil.isShortNumber(text) && text.length() <= 2) {
                isReported = true;
            }

            if (isReported) {
                answerEdits[i].setText("");
            }
        }
        // Second pass: if every non-empty trimmed field is the same, one copy goes into field 0
        // and the rest are cleared. A single answer in field 3 also moves to field 0, and with all
        // fields empty each field ends as "".
        boolean isAllSame  = true;
        String  prevString = "";
        for (int i = 0; i < answerEdits.length; i++) {
            String curString = answerEdits[i].getText().toString().trim();
            if ("".equals(curString)) {
                continue;
            }
            if ("".equals(prevString)) {
                prevString = curString;
            } else {
                // The first differing answer settles that they are not all the same, so the scan
                // stops.
                if (!prevString.equals(curString)) {
                    prevString = curString;
                    isAllSame  = false;
                    break;
                }
            }
        }
        if (isAllSame) {
            for (int i = 0; i < answerEdits.length; i++) {
                answerEdits[i].setText("");
            }
            answerEdits[0].setText(prevString);
        }

        // Third pass works on trimmed, lowercased text, so any field it rewrites ends up in lower
        // case. Empty fields are passed through the checks too.
        String subCategoryCode = "A" + StringUtil.questionCode(questionNo);
        for (int i = 0; i < answerEdits.length; i++) {
            String encodedInput = answerEdits[i].getText().toString().trim().toLowerCase();
            ValidationResult validation = StringUtil.validateInput(
                    activity,
                    subCategoryCode,
                    encodedInput
            );
            // Removes every occurrence of the matched phrase and writes back the trimmed rest; the
            // other checks are skipped for that field.
            if (!validation.valid) {
                String bannedWord = validation.matchedText;
                encodedInput =
                        encodedInput.replace(bannedWord.toLowerCase(), "").trim();
                answerEdits[i].setText(encodedInput);
            } else {
                // With no banned phrase, contact parsing runs next, and when it finds contact
                // details the field is set to the returned content.
                HashMap<String, Object> result2 = TextUtil.parseContactFlag(activity, subCategoryCode, encodedInput, AppConstants.userName, AppConstants.userLevel, false);
                boolean isContact2 = (boolean) result2.get("isContact");
                String  phone2     = (String) result2.get("contact");
                String  content2   = (String) result2.get("content");
                if (isContact2) {
                    answerEdits[i].setText(content2.trim());
                    Logger.debug("contact : " + phone2);
                    Logger.debug("content : " + content2);
                } else {
                    // The last check removes every occurrence of a matched phrase from the removal
                    // list.
                    ValidationResult validation2 = StringUtil.validateRemoved(activity, subCategoryCode, encodedInput);

                    if (!validation2.valid) {
                        String bannedWord2 = validation2.matchedText;
                        encodedInput = encodedInput.toLowerCase().replace(bannedWord2.toLowerCase(), "").trim();
                        answerEdits[i].setText(encodedInput);
                    }
                }
            }
        }
    }

    /**
     * A tap on an empty slot does nothing. The index is stored only when the user confirms with
     * OK, so cancel leaves every slot unchanged.
     */
    private void confirmDeletePhoto(final int ii) {
        if (uploadFiles[ii] == null)
            return;

        new AlertDialog.Builder(getHostActivity())
            .setMessage(R.string.record_modify_delete_photo)
            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deletePhotoIndex = ii;
                    removePhoto();
                }
            })
            .setNegativeButton(R.string.dialog_cancel, null)
            .show();
    }

    /**
     * Removes the photo at deletePhotoIndex and shifts the following photos one slot forward.
     */
    public void removePhoto() {
        // Only server photos are recorded for the request; a local pick is simply dropped.
        if (remotePhotoUrls[deletePhotoIndex] != null && remotePhotoUrls[deletePhotoIndex].length() > 0) {
            removedPhotoUrls.add(remotePhotoUrls[deletePhotoIndex]); 

            Log.i("SomeDay", "onDeleteImage() 3.m_arrRemotePhotoUrl[m_nDeletePhotoIndex] = " + remotePhotoUrls[deletePhotoIndex]);
            Log.i("SomeDay", "onDeleteImage() 3.m_arrRemotePhotoUrl[m_nDeletePhotoIndex] = " + deletePhotoIndex);
        }
        
        // Setting "" rather than null makes hasUnsavedChanges see a removed original photo as a
        // change.
        remotePhotoUrls[deletePhotoIndex] = "";
        photoViews[deletePhotoIndex].setImageBitmap(null);
        uploadFiles[deletePhotoIndex] = null;

        // The freed bitmap is recycled before the slot is cleared, since its view was reset just
        // above.
        if (uploadBitmaps[deletePhotoIndex] != null) {
            uploadBitmaps[deletePhotoIndex].recycle();
        }
        uploadBitmaps[deletePhotoIndex] = null;

        // Shifts later slots forward. With photoCount 3 and index 0, slot 1 moves to 0 and slot 2
        // to 1, then the loop stops at i = 2, the last filled slot, which is left empty. Deleting
        // the last filled slot skips the shifting.
        for (int i = deletePhotoIndex; i < photoCount; i++) {
            int next = i + 1;
            if (i == ( photoCount - 1 ))  {
                break;
            } else {
                remotePhotoUrls[i] = remotePhotoUrls[next];
                uploadFiles[i]     = uploadFiles[next];
                uploadBitmaps[i]   = uploadBitmaps[next];

                remotePhotoUrls[next] = "";
                uploadFiles[next]     = null;
                uploadBitmaps[next]   = null;
                photoViews[next].setImageBitmap(null);

                // The moved slot is redrawn from its URL when it is a server photo, and from its
                // bitmap otherwise.
                if (remotePhotoUrls[i] != null && remotePhotoUrls[i].length() > 0) {

                    Picasso.get().load(remotePhotoUrls[i]).into(photoViews[i]);
                    Log.i("SomeDay", "onDeleteImage() 4.m_arrRemotePhotoUrl[i] = " + remotePhotoUrls[i]);
                    rootView.findViewById(photoSlotIds[i]).setVisibility(View.VISIBLE);
                } else {
                    photoViews[i].setImageBitmap(uploadBitmaps[i]);
                    Log.i("SomeDay", "onDeleteImage() 5.m_uploadBitmap[i] = " + i);
                    rootView.findViewById(photoSlotIds[i]).setVisibility(View.VISIBLE);
                }
            }
        }

        // Delete buttons are then shown for slots 0..photoCount-1 and hidden for the rest.
        // photoCount 0 goes to the log branch and leaves the buttons as they were.
        photoCount--;
        if (photoCount > 0) {
            rootView.findViewById(R.id.rlytPhotoDetail).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rlytPhotoDetail).setVisibility(View.GONE);
        }
        if (photoCount == 1) {
            rootView.findViewById(photoSlotIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[1]).setVisibility(View.GONE);
            rootView.findViewById(photoSlotIds[2]).setVisibility(View.GONE);
            rootView.findViewById(photoSlotIds[3]).setVisibility(View.GONE);
            rootView.findViewById(photoSlotIds[4]).setVisibility(View.GONE);

        } else if (photoCount == 2) {
            rootView.findViewById(photoSlotIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[1]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[2]).setVisibility(View.GONE);
            rootView.findViewById(photoSlotIds[3]).setVisibility(View.GONE);
            rootView.findViewById(photoSlotIds[4]).setVisibility(View.GONE);

        } else if (photoCount == 3) {
            rootView.findViewById(photoSlotIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[1]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[2]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[3]).setVisibility(View.GONE);
            rootView.findViewById(photoSlotIds[4]).setVisibility(View.GONE);

        } else if (photoCount == 4) {
            rootView.findViewById(photoSlotIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[1]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[2]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[3]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[4]).setVisibility(View.GONE);

        } else if (photoCount == 5) {
            rootView.findViewById(photoSlotIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[1]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[2]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[3]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoSlotIds[4]).setVisibility(View.VISIBLE);
        } else {
            Log.i("SomeDay", "onDeleteImage() 6.m_nPhotoCnt = " + photoCount);
        }
    }

    /**
     * With no photos, the picker opens at once.
     */
    private void onAddPhotoClick() {
        if (photoCount == 0) {
            PhotoPicker picker = PhotoPicker.getInstance();
            picker.attach(this, activity);
            picker.openPicker(false, 0);
        } else if (photoCount != 0) {
            // The first tap only reveals the photo row; later taps open the picker
            if (rootView.findViewById(R.id.rlytPhotoDetail).getVisibility() == View.VISIBLE) {
                // Five slots are the limit; photoCount also indexes the next free slot in
                // onImageReady.
                if (photoCount == 5) {
                    new AlertDialog.Builder(this.getHostActivity())
                            .setMessage(R.string.modify_interview_max_photo)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                    return;
                }

                PhotoPicker picker = PhotoPicker.getInstance();
                picker.attach(this, activity);
                picker.openPicker(false, 0);
            } else {
                rootView.findViewById(R.id.rlytPhotoDetail).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A filled slot opens page 42 with the path of each filled slot (the local file if it exists,
     * else the URL) and the tapped index. An empty slot acts like the add button, including the
     * five-photo limit.
     */
    private void onPhotoClick(int index) {
        if (uploadFiles[index] != null && (uploadFiles[index].exists() || (remotePhotoUrls[index] != null && remotePhotoUrls[index].length() > 0))) {
            ArrayList<String> photoPaths = new ArrayList<>();
            Log.i("SomeDay", "m_nPhotoCnt = " + photoCount);
            // Walks slots 0..photoCount-1, so the viewer's list stays in slot order and the tapped
            // index points into it.
            for (int j = 0; j < photoCount; j++) {
                if (uploadFiles[j].exists()) {
                    photoPaths.add(uploadFiles[j].getPath());
                    Log.i("SomeDay", "photoPaths1 = " + photoPaths);
                } else {
                    photoPaths.add(remotePhotoUrls[j]);
                }
                Log.i("SomeDay", "photoPaths2 = " + photoPaths);
            }
            
            Bundle args  = new Bundle();
            args.putInt("from", 16);
            args.putStringArrayList("photo_paths", photoPaths);
            args.putInt("index", index);
            args.putString("is_can_charm", "N");

            ((MainActivity) getHostActivity()).openPage(42, args);

        } else {
            if (photoCount == 0) {
                PhotoPicker picker = PhotoPicker.getInstance();
                picker.attach(this, activity);
                picker.openPicker(false, 0);
            } else if (photoCount != 0) {
                if (rootView.findViewById(R.id.rlytPhotoDetail).getVisibility() == View.VISIBLE) {
                    if (photoCount == 5) {
                        new AlertDialog.Builder(this.getHostActivity())
                                .setMessage(R.string.modify_interview_max_photo)
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .show();
                        return;
                    }

                    PhotoPicker picker = PhotoPicker.getInstance();
                    picker.attach(this, activity);
                    picker.openPicker(false, 0);
                } else {
                    rootView.findViewById(R.id.rlytPhotoDetail).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Picker errors are ignored, and no slot changes.
     */
    @Override
    public void onImageError(int index) {
    }

    /**
     * Accepts a picked image into slot photoCount when the image and file are present and both
     * edges exceed maxImageWidth. With 350, a 400x300 image is rejected because its height is not
     * above 350. A null image or file clears slot photoCount instead.
     */
    @Override
    public void onImageReady(Bitmap bitmap, File uriFile) {
        if (bitmap != null && uriFile != null) {
            BitmapFactory.Options outOptions = TextUtil.readImageBounds(getAppContext(), Uri.fromFile(uriFile));

            Log.d("SomeDay", "options.outWidth : " + outOptions.outWidth);
            Log.d("SomeDay", "options.outHeight : " + outOptions.outHeight);
            if (outOptions.outWidth <= maxImageWidth || outOptions.outHeight <= maxImageWidth) {
                // Reject photos whose resolution is too low
                DialogHelper dialog = new DialogHelper();
                dialog.showAlert(getAppContext(), getStringRes(R.string.modify_limit_photo_resoltion));
            } else {
                // The add and slot handlers refuse to open the picker at photoCount 5, which keeps
                // this index inside the arrays; the delete buttons are updated by onResume.
                photoViews[photoCount].setImageBitmap(bitmap);
                uploadFiles[photoCount] = uriFile;
                if (uploadBitmaps[photoCount] != null) {
                    uploadBitmaps[photoCount].recycle();
                }
                uploadBitmaps[photoCount] = bitmap;
                photoCount++;
            }
        } else {
            // Clears slot photoCount without changing the count.
            photoViews[photoCount].setImageBitmap(null);
            uploadFiles[photoCount] = null;
            if (uploadBitmaps[photoCount] != null) {
                uploadBitmaps[photoCount].recycle();
            }
            uploadBitmaps[photoCount] = null;
        }
    }

    // For deciding whether exam msg alert exist
    private void requestCheckExamMsg() {
        // Runs after a save when joinState is 1. A blank msg just pops back. A msg with
        // next_page_id MYINFO_EDIT_INTERVIEW_FOR_MOVE switches to page 15 and passes the msg. Any
        // other msg is shown in an alert whose button routes by next_page_id.
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.checkExamMsg("check_exam_msg", AppConstants.userNo, "interview");

        showLoading();
        call.enqueue(new ApiCallback(activity, "check_exam_msg") {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();

                String msg = JsonUtil.getString(json, "msg");
                String next_page_id = JsonUtil.getString(json, "next_page_id");

                if (!StringUtil.isBlank(msg)) {
                    if ("MYINFO_EDIT_INTERVIEW_FOR_MOVE".equals(next_page_id)) {
                        // The page switch runs on the host activity's UI thread.
                        getHostActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Bundle params = new Bundle();
                                params.putInt("from", 11);
                                params.putString("exam_msg", msg);
                                ((MainActivity) getHostActivity()).removeFragmentById(16);
                                ((MainActivity) getHostActivity()).openPage(15, params);
                            }
                        });
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.setButtonListener(new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle params = new Bundle();
                                params.putInt("from", 11);

                                // ALRIM and MYINFO_EDIT_PHOTO remove pages 16 and 15 before
                                // opening 41 or 14; MYINFO_EDIT_INTERVIEW and any other value pop
                                // back if the fragment is still attached.
                                if ("ALRIM".equals(next_page_id)) {
                                    ((MainActivity) getHostActivity()).removeFragmentById(16);
                                    ((MainActivity) getHostActivity()).removeFragmentById(15);
                                    ((MainActivity) getHostActivity()).openPage(41, params);
                                } else if ("MYINFO_EDIT_INTERVIEW".equals(next_page_id)) {
                                    if (isAdded() && (MainActivity) getHostActivity() != null) {
                                        ((MainActivity) getHostActivity()).onBackPressed();
                                    }
                                } else if ("MYINFO_EDIT_PHOTO".equals(next_page_id)) {
                                    ((MainActivity) getHostActivity()).removeFragmentById(16);
                                    ((MainActivity) getHostActivity()).removeFragmentById(15);
                                    ((MainActivity) getHostActivity()).openPage(14, params);
                                } else {
                                    if (isAdded() && (MainActivity) getHostActivity() != null) {
                                        ((MainActivity) getHostActivity()).onBackPressed();
                                    }
                                }
                            }
                        });
                        dialogHelper.showAlert(getAppContext(), msg);
                    }
                } else {
                    if (isAdded() && (MainActivity) getHostActivity() != null) {
                        ((MainActivity) getHostActivity()).onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * The first switch handles actions that finish there: the picker and save buttons return, and
     * the delete buttons ask for confirmation. The add button and slot IDs pass through it to the
     * second switch, which sends them to onAddPhotoClick or to onPhotoClick with the slot index.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btnAnswerPicker:
                showAnswerPicker();
                return;

            case R.id.btnSave:
                checkAndSave();
                return;

            case R.id.btnAddPhoto:
                break;
            case R.id.rlytPhotoUpload01:
                break;
            case R.id.rlytPhotoUpload02:
                break;
            case R.id.rlytPhotoUpload03:
                break;
            case R.id.rlytPhotoUpload04:
                break;
            case R.id.rlytPhotoUpload05:
                break;
            case R.id.btnDeletePhoto01:
                confirmDeletePhoto(0);
                break;
            case R.id.btnDeletePhoto02:
                confirmDeletePhoto(1);
                break;
            case R.id.btnDeletePhoto03:
                confirmDeletePhoto(2);
                break;
            case R.id.btnDeletePhoto04:
                confirmDeletePhoto(3);
                break;
            case R.id.btnDeletePhoto05:
                confirmDeletePhoto(4);
                break;
        }

        switch (viewId) {
            case R.id.btnAddPhoto:
                onAddPhotoClick();
                break;

            case R.id.rlytPhotoUpload01:
                onPhotoClick(0);
                break;

            case R.id.rlytPhotoUpload02:
                onPhotoClick(1);
                break;

            case R.id.rlytPhotoUpload03:
                onPhotoClick(2);
                break;

            case R.id.rlytPhotoUpload04:
                onPhotoClick(3);
                break;

            case R.id.rlytPhotoUpload05:
                onPhotoClick(4);
                break;
        }
    }
}
