/*
 * Builds a screen for reporting another user, with a reason, a written description of up to 800
 * characters and up to five photos, and sends it as a multipart request. When the view is bound,
 * the reason codes are seeded, and a like-status request then replaces them with the server's list
 * and builds the quick-pick chips from it. Two LiveData channels supply the evidence prompt and
 * the reason labels and detail texts. The labels are then projected through the codes into
 * filteredLabels, whose positions match reasonCodes, so a picked position turns back into a code.
 * On submit the screen may first show an evidence prompt or send a preliminary report before the
 * final upload.
 */
package app.profile;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PhotoPicker;
import app.util.TextUtil;

import app.text.TypefaceSpan;
import com.afollestad.materialdialogs.MaterialDialog;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.adroitandroid.chipcloud.ChipCloud;
import com.peldavio.someday.widget.AnyTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiResponse;
import androidx.core.content.ContextCompat;
import com.adroitandroid.chipcloud.ChipListener;
import com.google.gson.JsonObject;

public class ReportFragment extends BaseFragment
    implements View.OnClickListener, PhotoPicker.ImagePickerCallback {

    /**
     * Shows the chosen reason label. checkReportable treats an empty text here as no reason
     * chosen.
     */
    private TextView reasonView;
    /**
     * Photo slots are parallel arrays of five: the view, its frame, the decoded bitmap and the
     * file. Only the first photoCount slots are filled, because photos are appended at photoCount
     * and removePhoto shifts later ones down.
     */
    private ImageView[] photoViews = new ImageView[5];
    private View[] photoFrames = new View[5];
    private EditText contentEdit;
    /**
     * Reason codes as numeric strings. Each one is an index into reasonLabels, and the order here
     * sets the order of the picker list.
     */
    private ArrayList reasonCodes = null;
    private ArrayList reasonLabels = null;
    /**
     * Rebuilt by refreshReasonTexts so that position i holds the label for reasonCodes[i].
     */
    private ArrayList filteredLabels = null;
    /**
     * Code of the chosen reason, sent with the report. It stays -1 until a reason is picked.
     */
    private int selectedCode = -1;
    private Bitmap[] photoBitmaps = new Bitmap[5];
    private File[] photoFiles = new File[5];
    private int photoCount = 0;
    /**
     * Slot that removePhoto clears. confirmRemovePhoto sets it just before the call.
     */
    private int pendingIndex = 0;
    /**
     * Set to 1 once the evidence prompt has been shown, so the prompt appears at most once for
     * this fragment.
     */
    private int evidenceShown = 0;
    /**
     * Replaced in onViewBound by the "selected_reason_code" argument (default -1). Only values
     * above -1 preselect a reason.
     */
    private int initialReasonCode = -2;
    private AnyTextView previewText;
    private int fromSearch = 0;
    private int userNo = 0;
    /**
     * The "count_like_each" value from the server, -1 until it arrives. Values of 1 or more unlock
     * codes 7 and 9 and the preliminary check for code 8.
     */
    private int reportCount = -1;
    /**
     * The custom two-button dialog, kept so that its button handlers can dismiss it.
     */
    private MaterialDialog dialog;
    private ChipCloud chipCloud;
    private ArrayList displayReasons;
    JSONObject reportEvidence;
    private JSONObject noMannerJson;
    private JSONObject blockJson;
    private String contentText;

    /**
     * Picks a power-free subsample factor so the decoded image is roughly at most the target size,
     * assuming pixel count scales with file size. The side factor is the square root of the size
     * ratio. For example, a 1,800,000-byte file with a 200,000 target gives a ratio of 9 and an
     * inSampleSize of 3.
     */
    private BitmapFactory.Options createDecodeOptions(long fileSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int target = AppConfig.targetImageSize;
        // The target is never below 200,000, so a small configured value cannot force heavy
        // downsampling.
        if (target < 200000) {
            target = 200000;
        }
        if (fileSize > (long) target) {
            double ratio = (double) fileSize / (double) target;
            options.inSampleSize = (int) Math.ceil(Math.sqrt(ratio));
        }
        Logger.debug("size, target_size " + fileSize + ", " + target + ", options.inSampleSize :" + options.inSampleSize);
        return options;
    }

    /**
     * Fetches the like status for the viewed user and rebuilds reasonCodes from the response. It
     * then optionally preselects the initial reason and always rebuilds the chips. A loading
     * indicator is shown until either callback runs restartDismissTimer.
     */
    private void loadLikeStatus() {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = service.checkUserLikeEach("checkUserLikeEach", AppConstants.userNo, this.getArguments().getInt("user_no"), fromSearch);
        showLoading();
        call.enqueue(new ApiCallback(activity, "checkUserLikeEach") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                ReportFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                ReportFragment.this.restartDismissTimer();
                reportCount = JsonUtil.getInt(result, "count_like_each");
                int contactYours = result.optInt("contact_type_yours");
                JSONArray codes = result.optJSONArray("reason_codes");
                // The defaults seeded in onViewBound are discarded, so the server list or the
                // fallback below fully replaces them.
                reasonCodes.clear();
                if (codes != null) {
                    for (int i = 0; i < codes.length(); i++) {
                        String code = codes.optString(i);
                        reasonCodes.add(code);
                    }
                } else {
                    // Fallback order when the server sends no codes. With a count of 2 and a
                    // contact type other than 1, this gives 0,1,2,3,4,5,7,9,8,6. With a count of 0
                    // it gives 0 to 5, then 8, 6.
                    reasonCodes.add("0");
                    reasonCodes.add("1");
                    reasonCodes.add("2");
                    reasonCodes.add("3");
                    reasonCodes.add("4");
                    reasonCodes.add("5");
                    if (reportCount >= 1) {
                        if (contactYours != 1) {
                            reasonCodes.add("7");
                        }
                        reasonCodes.add("9");
                    }
                    reasonCodes.add("8");
                    reasonCodes.add("6");
                }
                // Finds the position of the requested code in the new list. filteredLabels is
                // refreshed first because selectReason reads the label at that same position.
                if (initialReasonCode > -1) {
                    int selectedIndex = -1;
                    int idx = 0;
                    for (Object codeObj : reasonCodes) {
                        String codeStr = (String) codeObj;
                        int codeVal = Integer.parseInt(codeStr);
                        if (codeVal == initialReasonCode) {
                            selectedIndex = idx;
                            break;
                        }
                        idx++;
                    }
                    if (selectedIndex > -1) {
                        refreshReasonTexts();
                        selectReason(selectedIndex);
                    }
                }
                setupReasonChips();
            }
        });
    }

    /**
     * Stores the evidence prompt settings from the first non-null response. The observer is
     * removed then, so later emissions are ignored. A parse failure leaves reportEvidence
     * unchanged.
     */
    private void applyEvidence(LiveData liveData, ApiResponse response) {
        if (response == null) return;
        liveData.removeObservers(getViewLifecycleOwner());
        try {
            JSONObject json = new JSONObject(response.getJson());
            reportEvidence = json.optJSONObject("report_evidence");
        } catch (JSONException e) {}
    }

    /**
     * Takes the detail texts for codes 9 and 8 and the reason label list from the first non-null
     * response, then stops observing.
     */
    private void applyReportData(LiveData liveData, ApiResponse response) {
        if (response == null) return;
        liveData.removeObservers(getViewLifecycleOwner());
        try {
            JSONObject json = new JSONObject(response.getJson());
            noMannerJson = json.optJSONObject("report_no_manner");
            blockJson = json.optJSONObject("report_block");
            JSONArray reportArr = json.optJSONArray("report_arr");
            if (reportArr != null) {
                if (reasonLabels == null) {
                    reasonLabels = new ArrayList();
                }
                // An empty array keeps the labels loaded from resources. Only a non-empty one
                // replaces them, since every code must still index a label.
                if (reportArr.length() > 0) {
                    reasonLabels.clear();
                }
                for (int i = 0; i < reportArr.length(); i++) {
                    String label = reportArr.optString(i);
                    reasonLabels.add(label);
                }
            }
        } catch (JSONException e) {}
    }

    /**
     * Creates the fragment with the caller's arguments. The screen index is later passed to the
     * photo viewer as "from".
     */
    public static ReportFragment newInstance(int pageId, Bundle args) {
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(args);
        fragment.screenIndex = pageId;
        return fragment;
    }

    /**
     * Opens the shared photo picker, which reports back through onImageReady. The picker is
     * re-attached on every call because it is a shared instance.
     */
    private void openPhotoPicker() {
        View photoFrame = rootView.findViewById(R.id.reportPhotoFrame);
        // Five is the number of slots, so a sixth photo would overflow the arrays.
        if (photoFrame.getVisibility() == 0 && photoCount == 5) {
            new AlertDialog.Builder(getActivity())
                .setMessage(R.string.max_report_photo)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
            return;
        }
        PhotoPicker picker = PhotoPicker.getInstance();
        picker.attach(this, activity);
        picker.showPicker(false, 0);
    }

    /**
     * Validates the form and asks for confirmation before uploadReport runs. Text is checked after
     * trimming, so "ab " (two characters once trimmed) is rejected and three or more pass.
     */
    private void checkReportable() {
        if (reasonView.getText().toString().length() == 0) {
            TextUtil.showToast(activity, R.string.select_report_reason);
            return;
        }
        if (contentEdit.getText().toString().trim().length() <= 2) {
            TextUtil.showToast(activity, R.string.enter_report_reason);
            return;
        }
        new AlertDialog.Builder(activity)
            .setMessage(R.string.want_report)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadReport();
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show();
    }

    /**
     * Maps a chip tap to a reason. One branch opens the full list, and the other three pick the
     * entries for codes 8, 1 and 9 by finding their reasonLabels text in filteredLabels. Each
     * branch tests for a fixed substring of the tapped chip's label.
     */
    private void onReasonChipClicked(int chipIndex) {
        // Rebuilt on each tap because the reason codes can change after a list was built.
        refreshReasonTexts();
        String displayName = (String) displayReasons.get(chipIndex);
        if (displayName.contains("\uc804\uccb4\ubcf4\uae30")) {
            showReasonList();
        } else if (displayName.contains("\ucc28\ub2e8")) {
            int idx = filteredLabels.indexOf(reasonLabels.get(8));
            selectReason(idx);
        } else if (displayName.contains("\uc0ac\uc9c4")) {
            int idx = filteredLabels.indexOf(reasonLabels.get(1));
            selectReason(idx);
        } else if (displayName.contains("\ube44\ub9e4\ub108")) {
            int idx = filteredLabels.indexOf(reasonLabels.get(9));
            selectReason(idx);
        }
    }

    /**
     * Asks before removing a photo. Taps on empty slots are ignored because they have no existing
     * file.
     */
    private void confirmRemovePhoto(final int index) {
        File file = photoFiles[index];
        if (file == null || !file.exists()) return;
        new AlertDialog.Builder(getActivity())
            .setMessage(R.string.delete_the_photo_)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pendingIndex = index;
                    removePhoto();
                    // The outer photo area is hidden once the last photo is gone, which also turns
                    // off the five-photo check in openPhotoPicker.
                    if (photoCount == 0) {
                        rootView.findViewById(R.id.reportPhotoFrame).setVisibility(8);
                    }
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    /**
     * Opens the photo viewer page on the tapped photo, passing the paths of all filled slots in
     * order and the tapped index.
     */
    private void previewPhoto(int index) {
        File file = photoFiles[index];
        if (file == null || !file.exists()) {
            openPhotoPicker();
        }
        file = photoFiles[index];
        if (file != null && file.length() > 0L) {
            ArrayList<String> paths = new ArrayList();
            int i = 0;
            while (i < photoCount) {
                if (!TextUtils.isEmpty(photoFiles[i].getPath())) {
                    paths.add(photoFiles[i].getPath());
                    Log.i("SomeDay", "m_uploadImageFile[" + i + "].getPath()" + photoFiles[i].getPath());
                }
                i++;
            }
            Bundle args = new Bundle();
            args.putInt("from", screenIndex);
            args.putString("is_can_charm", "N");
            args.putStringArrayList("photo_paths", paths);
            args.putInt("index", index);
            ((MainActivity) getActivity()).openPage(42, args);
        }
    }

    /**
     * Shows every reason in reasonCodes order. The tapped position goes to selectReason, which
     * works because filteredLabels is refreshed just before.
     */
    private void showReasonList() {
        refreshReasonTexts();
        CharSequence[] items = (CharSequence[]) filteredLabels.toArray(new CharSequence[0]);
        new AlertDialog.Builder(getActivity())
            .setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectReason(which);
                }
            })
            .show();
    }

    /**
     * Downsamples each attached photo, overwrites its file as JPEG at quality 100, and then sends
     * the report with up to five file parts named photo1 to photo5. Unused parts stay null.
     * isFirst is 0 here, which marks this as the final report, unlike the preliminary call for
     * code 8.
     */
    private void uploadReport() {
        String content = contentEdit.getText().toString().trim();
        MultipartBody.Part[] parts = new MultipartBody.Part[5];
        int partIdx = 0;

        String paramName;
        File f;
        RequestBody fileBody;
        // Walks the filled slots in order and stops at the first missing file. Photos after that
        // are not attached.
        while (partIdx < photoCount && (f = photoFiles[partIdx]) != null && f.exists()) {
            int partIdx2 = 0;
            // Takes the first empty part slot. Slots fill in order, so photo i lands in part i and
            // is named "photo" plus i+1.
            while (partIdx2 < 5) {
                if (parts[partIdx2] == null) {
                    // Re-encode the photo in place, downsampled to the target size
                    try {
                        BitmapFactory.Options options = createDecodeOptions(photoFiles[partIdx].length());
                        Bitmap bmp = BitmapFactory.decodeFile(photoFiles[partIdx].getAbsolutePath(), options);
                        // If decoding fails, the file is sent as it is. If writing fails, the
                        // exception is logged and the file is still attached.
                        if (bmp != null) {
                            try (FileOutputStream fos = new FileOutputStream(photoFiles[partIdx].getAbsolutePath())) {
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        DebugLog.log("exception", "report photo file not found");
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    int n = partIdx2 + 1;
                    paramName = "photo" + n;
                    fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), photoFiles[partIdx]);
                    parts[partIdx2] = MultipartBody.Part.createFormData(paramName, photoFiles[partIdx].getName(), fileBody);
                    break;
                }
                partIdx2++;
            }
            partIdx++;
        }

        RequestBody actionType = RequestBody.create(MediaType.parse("text/plain"), "report_v2");
        // Reuses paramName to carry the reporting user's number as text.
        paramName = "" + AppConstants.userNo;
        int userId = getArguments().getInt("user_no");
        // Zero unless the screen was opened from a search result, because onCreateView resets it
        // otherwise.
        long roomId = AppConfig.searchResultNo;
        int isFirst = 0;
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = service.report(actionType, paramName, userId, selectedCode, RequestBody.create(MediaType.parse("text/plain"), content), roomId, isFirst, fromSearch, photoCount, parts[0], parts[1], parts[2], parts[3], parts[4]);
        showLoading();
        call.enqueue(new ApiCallback(activity, "report_v2") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                ReportFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                ReportFragment.this.restartDismissTimer();
                String msg = JsonUtil.getString(result, "result_msg", getString(R.string.netfailmessage));
                new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) activity).removeFragmentById(4);
                            // A code 8 report also records the user in the local blocked list and
                            // opens a different page. Other codes open page 41 on tab 2.
                            if (selectedCode == 8) {
                                AppPrefs.addBlockedUser(activity, "" + userNo);
                                Bundle args = new Bundle();
                                ((MainActivity) activity).openPage(2, args);
                            } else {
                                Bundle args = new Bundle();
                                args.putInt("from", 4);
                                args.putInt("tab", 2);
                                ((MainActivity) activity).openPage(41, args);
                            }
                        }
                    })
                    .show();
            }
        });
    }

    /**
     * Submit entry point. It can show the evidence prompt once, run a preliminary server check for
     * code 8 when reportCount is at least 1, or go straight to validation and confirmation.
     */
    private void checkReportableAndSubmit() {
        // The prompt applies only to codes 5 and 9 with no photo attached, and only if the server
        // set "available" to 1.
        boolean shownEvidence = (selectedCode == 5 || selectedCode == 9) && photoCount == 0;
        if (shownEvidence && evidenceShown == 0 && reportEvidence != null) {
            int available = reportEvidence.optInt("available", 0);
            if (available == 1) {
                String msg = reportEvidence.optString("text");
                new AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton("            \uc99d\uac70 \uc0ac\uc9c4 \ucca8\ubd80\ud558\uae30", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPhotoPicker();
                        }
                    })
                    .setPositiveButton("            \uc99d\uac70\ub294 \uc5c6\uc5b4\uc694", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
                // After the prompt the method returns without submitting. The next tap skips the
                // prompt and continues.
                evidenceShown = 1;
                return;
            }
        }
        if (reportCount >= 1 && selectedCode == 8) {
            String content = contentEdit.getText().toString().trim();
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), content);
            ApiService service = ApiClient.getRetrofit().create(ApiService.class);
            // Preliminary report with isFirst set to 1 and no photo parts. The reply says whether
            // the code 8 report can go ahead or which choices to offer.
            Call<JsonObject> call = service.report(RequestBody.create(MediaType.parse("text/plain"), "report_v2"),
                    "" + AppConstants.userNo, getArguments().getInt("user_no"), selectedCode, body,
                    AppConfig.searchResultNo, 1, fromSearch, photoCount,
                    null, null, null, null, null);
            showLoading();
            call.enqueue(new ApiCallback(activity, "report_v2") {

                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                    ReportFragment.this.restartDismissTimer();
                }

                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    ReportFragment.this.restartDismissTimer();
                    boolean reportable = result.optBoolean("reportable", false);
                    String msg = result.optString("msg");
                    if (reportable) {
                        checkReportable();
                        return;
                    }
                    String btn1 = result.optString("btn1", "");
                    String btn2 = result.optString("btn2", "");
                    // Without a "btn1" text, a standard dialog lets the user switch the reason to
                    // a label matching one of two fixed substrings, or just close it. No upload
                    // happens from this dialog.
                    if (btn1.equals("")) {
                        new AlertDialog.Builder(activity)
                            .setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.report_btn_yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    refreshReasonTexts();
                                    ArrayList labels = filteredLabels;
                                    int i = 0;
                                    // Label positions match reasonCodes positions after the
                                    // refresh, so the loop index can be passed to selectReason.
                                    for (String label : (ArrayList<String>) labels) {
                                        if (label.contains("\ube44\ub9e4\ub108")) {
                                            selectReason(i);
                                            break;
                                        }
                                        i++;
                                    }
                                }
                            })
                            .setNegativeButton(R.string.report_btn_no, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    refreshReasonTexts();
                                    ArrayList labels = filteredLabels;
                                    int i = 0;
                                    for (String label : (ArrayList<String>) labels) {
                                        if (label.contains("\uae30\ud0c0")) {
                                            selectReason(i);
                                            break;
                                        }
                                        i++;
                                    }
                                }
                            })
                            .setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    } else {
                        // With button texts, a custom dialog offers to upload as it is, or to
                        // switch to the label matching a fixed substring and then upload.
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                        builder.cancelable(false);
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View dialogView = inflater.inflate(R.layout.eto_dialog_button_2_1, null);
                        TextView msgView = (TextView) dialogView.findViewById(R.id.dialogTentaMsg);
                        Button btn1View = (Button) dialogView.findViewById(R.id.dialogTentaBtn1);
                        Button btn2View = (Button) dialogView.findViewById(R.id.dialogTentaBtn2);
                        msgView.setText(msg);
                        btn1View.setText(btn1);
                        btn2View.setText(btn2);
                        btn1View.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                uploadReport();
                            }
                        });
                        btn2View.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                refreshReasonTexts();
                                ArrayList labels = filteredLabels;
                                int i = 0;
                                for (String label : (ArrayList<String>) labels) {
                                    if (label.contains("\ube44\ub9e4\ub108")) {
                                        selectReason(i);
                                        break;
                                    }
                                    i++;
                                }
                                uploadReport();
                            }
                        });
                        builder.customView(dialogView, false);
                        dialog = builder.show();
                    }
                }
            });
        } else {
            checkReportable();
        }
    }

    /**
     * Shows the label at the given position and resolves the position to a code through
     * reasonCodes. For example, with codes 0 to 5, 8, 6, position 6 gives code 8. The detail
     * preview is shown for code 9, and for code 8 only when reportCount is at least 1.
     */
    private void selectReason(int index) {
        Logger.info("selectedReasonIndex , index : " + index);
        reasonView.setText((CharSequence) filteredLabels.get(index));
        // The position itself stays as the code if reasonCodes is shorter or the entry is not
        // numeric.
        selectedCode = index;
        if (reasonCodes.size() > index) {
            try {
                String codeStr = (String) reasonCodes.get(index);
                selectedCode = Integer.parseInt(codeStr);
                if (selectedCode == 9) {
                    showReasonDetail(9);
                    previewText.setVisibility(0);
                } else if (selectedCode == 8 && reportCount >= 1) {
                    showReasonDetail(8);
                    previewText.setVisibility(0);
                } else {
                    previewText.setVisibility(8);
                }
            } catch (NumberFormatException e) {}
        }
    }

    /**
     * Fills the preview with the detail text for code 9 or 8, bolding and coloring listed
     * keywords. It returns early if that text has not arrived. Only the first occurrence of each
     * keyword is styled, because the range comes from indexOf.
     */
    private void showReasonDetail(int type) {
        Typeface boldTypeface;
        if (type == 9) {
            if (noMannerJson == null) return;
            String text = noMannerJson.optString("text");
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            boldTypeface = TextUtil.getTypeface(activity, TextUtil.boldFont);

            JSONArray boldArr = noMannerJson.optJSONArray("text_bold_arr");
            for (int i = 0; boldArr != null && i < boldArr.length(); i++) {
                String keyword = boldArr.optString(i);
                if (text.contains(keyword)) {
                    // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE, so text typed at either edge would take
                    // the bold style.
                    spannable.setSpan(new TypefaceSpan("", boldTypeface), text.indexOf(keyword),
                                      text.indexOf(keyword) + keyword.length(), 18);
                }
            }

            JSONArray colorArr = noMannerJson.optJSONArray("color_arr");
            for (int i = 0; colorArr != null && i < colorArr.length(); i++) {
                String keyword = colorArr.optString(i);
                if (text.contains(keyword)) {
                    // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")),
                                      text.indexOf(keyword),
                                      text.indexOf(keyword) + keyword.length(), 33);
                }
            }

            // The size is in dp, because unit 1 is COMPLEX_UNIT_DIP. It defaults to 14.
            int fontSize = noMannerJson.optInt("font_size", 14);
            previewText.setTextSize(1, (float) fontSize);
            previewText.setText(spannable);
        } else if (type == 8) {
            if (blockJson == null) return;
            String text = blockJson.optString("text");
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            boldTypeface = TextUtil.getTypeface(activity, TextUtil.boldFont);

            JSONArray boldArr = blockJson.optJSONArray("text_bold_arr");
            for (int i = 0; boldArr != null && i < boldArr.length(); i++) {
                String keyword = boldArr.optString(i);
                if (text.contains(keyword)) {
                    spannable.setSpan(new TypefaceSpan("", boldTypeface), text.indexOf(keyword),
                                      text.indexOf(keyword) + keyword.length(), 18);
                }
            }

            JSONArray colorArr = blockJson.optJSONArray("color_arr");
            for (int i = 0; colorArr != null && i < colorArr.length(); i++) {
                String keyword = colorArr.optString(i);
                if (text.contains(keyword)) {
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")),
                                      text.indexOf(keyword),
                                      text.indexOf(keyword) + keyword.length(), 33);
                }
            }

            int fontSize = blockJson.optInt("font_size", 14);
            previewText.setTextSize(1, (float) fontSize);
            previewText.setText(spannable);
        }
    }

    /**
     * Builds the quick-pick chips: the code 8 label and fixed labels for codes 1 and 9 when those
     * codes are present, then a chip that always opens the full list. The order of displayReasons
     * is the order of chip indices that onReasonChipClicked receives.
     */
    private void setupReasonChips() {
        displayReasons = new ArrayList();
        if (reasonCodes.contains("8")) displayReasons.add((String) reasonLabels.get(8));
        if (reasonCodes.contains("1")) displayReasons.add("\uc0ac\uc9c4 \ub3c4\uc6a9");
        if (reasonCodes.contains("9")) displayReasons.add("\ube44\ub9e4\ub108");
        displayReasons.add("\uc2e0\uace0\uc0ac\uc720 \uc804\uccb4\ubcf4\uae30");

        String[] labels = (String[]) displayReasons.toArray(new String[0]);
        ChipCloud.Configure builder = new ChipCloud.Configure();
        builder.chipCloud(chipCloud)
               .selectedColor(ContextCompat.getColor(activity, R.color.everyday_pink))
               .selectedFontColor(Color.parseColor("#ffffff"))
               .deselectedColor(ContextCompat.getColor(activity, R.color.everyday_pink))
               .deselectedFontColor(Color.parseColor("#fffffe"))
               .labels(labels)
               .mode(ChipCloud.Mode.NONE)
               .allCaps(false)
               .textSize(DisplayUtil.dpToPx(activity, 12.0F))
               .borderWidth(activity.getResources().getDimensionPixelSize(R.dimen.chipViewBorder))
               .cornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.chipView_corner_radius))
               .typeface(Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Regular-Hestia.otf"))
               .chipListener(new ChipListener() {

                   // Both selection callbacks call the same handler, so every tap acts the same
                   // way whatever the chip's toggle state.
                   @Override
                   public void chipDeselected(int index) {
                       onReasonChipClicked(index);
                   }

                   @Override
                   public void chipSelected(int index) {
                       onReasonChipClicked(index);
                   }
               })
               .build();
    }

    /**
     * Rebuilds filteredLabels so position i holds reasonLabels[code at i]. Any code without a
     * matching label index throws, so reasonLabels must cover every code in use.
     */
    private void refreshReasonTexts() {
        filteredLabels.clear();
        for (Object obj : reasonCodes) {
            String codeStr = (String) obj;
            int code = Integer.parseInt(codeStr);
            filteredLabels.add((String) reasonLabels.get(code));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles RESULT_OK (-1). Gallery request 2 with no returned URI shows an error, and
        // the result is still passed to the picker.
        if (resultCode == -1) {
            if (requestCode == 2 && data.getData() == null) {
                new MaterialDialog.Builder(activity)
                    .contentColor(ContextCompat.getColor(getContext(), R.color.everyday_grey))
                    .content("\uc0ac\uc9c4\uc744 \uac00\uc838\uc624\ub294 \ub3d9\uc548 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4. " +
                       "\uc571\uc744 \uc7ac\uc2dc\uc791 \ud6c4\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.")
                    .positiveText(R.string.confirm)
                    .show();
            }
            if (requestCode == 69 || requestCode == 2) {
                PhotoPicker picker = PhotoPicker.getInstance();
                picker.attach(this, activity);
                picker.setFromResult(true);
                picker.handleResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Inflates the layout, reads the search flag and user number, and sets up the toolbar. It also
     * subscribes to the two LiveData channels, each of which removes its own observer after one
     * non-null value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_report_fragment, container, false);
        if (getArguments() != null) {
            fromSearch = getArguments().getInt("from_search_result", 0);
        }
        userNo = getArguments().getInt("user_no");
        bindViews(contentView, inflater, container);
        setTitle(getString(R.string.create_report));
        setLeftButton(true, R.drawable.ic_back);
        setOverlayVisible(false);
        // 32 is SOFT_INPUT_ADJUST_PAN, so the window pans rather than resizes when the keyboard
        // opens. onFragmentResumed sets it again.
        activity.getWindow().setSoftInputMode(32);
        screenName = "ReportFragment";
        if (fromSearch == 0) {
            AppConfig.searchResultNo = 0L;
        }

        LiveData evidenceLD = EventHub.getLiveData(70);
        evidenceLD.observe(getViewLifecycleOwner(), response -> {
            this.applyEvidence(evidenceLD, (ApiResponse) response);
        });

        LiveData reportLD = EventHub.getLiveData(71);
        reportLD.observe(getViewLifecycleOwner(), response -> {
            this.applyReportData(reportLD, (ApiResponse) response);
        });

        return contentView;
    }

    /**
     * Appends a picked image at slot photoCount and recycles any bitmap the slot held before. A
     * null image or file clears that slot without changing the count.
     */
    @Override
    public void onImageReady(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            photoViews[photoCount].setImageBitmap(null);
            photoFiles[photoCount] = null;
            if (photoBitmaps[photoCount] != null) photoBitmaps[photoCount].recycle();
            photoBitmaps[photoCount] = null;
            photoFrames[photoCount].setVisibility(8);
        } else {
            rootView.findViewById(R.id.reportPhotoFrame).setVisibility(0);
            photoViews[photoCount].setImageBitmap(bitmap);
            photoFiles[photoCount] = file;
            if (photoBitmaps[photoCount] != null) photoBitmaps[photoCount].recycle();
            photoBitmaps[photoCount] = bitmap;
            photoFrames[photoCount].setVisibility(0);
            photoCount++;
        }
    }

    /**
     * Removes the photo at pendingIndex and shifts later photos down one slot, then hides the last
     * visible frame. For example, with 3 photos and index 0, slots 1 and 2 move to 0 and 1, frame
     * 2 is hidden and the count drops to 2. The caller must make sure photoCount is at least 1.
     */
    public void removePhoto() {
        photoViews[pendingIndex].setImageBitmap(null);
        photoFiles[pendingIndex] = null;
        if (photoBitmaps[pendingIndex] != null) photoBitmaps[pendingIndex].recycle();
        photoBitmaps[pendingIndex] = null;

        // Shift the remaining photos down to fill the gap
        int idx = pendingIndex;
        while (idx < photoCount && idx != photoCount - 1) {
            int next = idx + 1;
            photoFiles[idx] = photoFiles[next];
            photoBitmaps[idx] = photoBitmaps[next];
            photoFiles[next] = null;
            photoBitmaps[next] = null;
            photoViews[next].setImageBitmap(null);
            photoViews[idx].setImageBitmap(photoBitmaps[idx]);
            idx++;
        }
        photoFrames[photoCount - 1].setVisibility(8);
        photoCount--;
    }

    @Override
    public void onImageError(int action) {
    }

    /**
     * Seeds the labels from resources and the codes with the same default as the fallback for a
     * count of 0. It binds the views, limits the description length, and starts the like-status
     * request.
     */
    @Override
    public void onViewBound(View contentView) {
        reasonLabels = new java.util.ArrayList(Arrays.asList(getResources().getStringArray(R.array.report_reason_list)));
        reasonCodes = new java.util.ArrayList();
        filteredLabels = new java.util.ArrayList();
        reasonCodes.add("0");
        reasonCodes.add("1");
        reasonCodes.add("2");
        reasonCodes.add("3");
        reasonCodes.add("4");
        reasonCodes.add("5");
        reasonCodes.add("8");
        reasonCodes.add("6");

        reasonView = (TextView) contentView.findViewById(R.id.reasonText);
        int[] photoViewIds = {R.id.reportPhotoView1, R.id.reportPhotoView2, R.id.reportPhotoView3, R.id.reportPhotoView4, R.id.reportPhotoView5};
        int[] photoFrameIds = {R.id.reportPhotoFrame1_layout, R.id.reportPhotoFrame2_layout, R.id.reportPhotoFrame3_layout, R.id.reportPhotoFrame4_layout, R.id.reportPhotoFrame5_layout};
        // Every frame starts hidden and becomes visible only when onImageReady fills its slot.
        for (int i = 0; i < 5; i++) {
            photoViews[i] = (ImageView) contentView.findViewById(photoViewIds[i]);
            photoFrames[i] = contentView.findViewById(photoFrameIds[i]);
            photoFrames[i].setOnClickListener(this);
            photoFrames[i].setVisibility(8);
        }

        contentEdit = (EditText) contentView.findViewById(R.id.contentForEdit);
        contentEdit.addTextChangedListener(new TextWatcher() {
            String previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A limit of 801 means at most 800 characters are kept.
                int limit = 801;
                // Characters from the 801st on are removed. The setText call re-enters this watcher at
                // length 800, so it does not loop.
                if (s.length() >= limit) {
                    contentText = s.toString().substring(0, limit - 1);
                    contentEdit.setText(contentText);
                    new AlertDialog.Builder(ReportFragment.this.getActivity())
                        .setMessage("\ub0b4\uc6a9\uc740 800\uc790\uae4c\uc9c0 \uc791\uc131\ud560 \uc218 \uc788\uc5b4\uc694.")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("SomeDay", "et.getText().length() = " + contentEdit.getText().toString().trim().length());
                                contentEdit.setSelection(contentEdit.getText().toString().trim().length());
                            }
                        })
                        .show();
                }
            }
        });

        // Must be read before loadLikeStatus, because the response handler uses it to preselect a
        // reason.
        initialReasonCode = getArguments().getInt("selected_reason_code", -1);
        contentView.findViewById(R.id.report_btn_reason).setOnClickListener(this);
        contentView.findViewById(R.id.report_btn_add_photo).setOnClickListener(this);
        contentView.findViewById(R.id.report_photo_1).setOnClickListener(this);
        contentView.findViewById(R.id.report_photo_2).setOnClickListener(this);
        contentView.findViewById(R.id.report_photo_3).setOnClickListener(this);
        contentView.findViewById(R.id.report_photo_4).setOnClickListener(this);
        contentView.findViewById(R.id.report_photo_5).setOnClickListener(this);
        contentView.findViewById(R.id.report_btn_submit).setOnClickListener(this);
        previewText = (AnyTextView) contentView.findViewById(R.id.reportPreviewText);
        loadLikeStatus();
        // setupReasonChips in the response handler reads chipCloud, so it must be assigned before
        // that response is handled.
        chipCloud = (ChipCloud) contentView.findViewById(R.id.chipCloud);
    }

    /**
     * Dispatches taps. Frame taps ask to remove a photo, photo taps open the viewer, and the other
     * buttons open the reason list, open the picker or submit.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reportPhotoFrame1_layout) {
            confirmRemovePhoto(0);
        } else if (id == R.id.reportPhotoFrame2_layout) {
            confirmRemovePhoto(1);
        } else if (id == R.id.reportPhotoFrame3_layout) {
            confirmRemovePhoto(2);
        } else if (id == R.id.reportPhotoFrame4_layout) {
            confirmRemovePhoto(3);
        } else if (id == R.id.reportPhotoFrame5_layout) {
            confirmRemovePhoto(4);
        } else if (id == R.id.report_btn_reason) {
            showReasonList();
        } else if (id == R.id.report_btn_add_photo) {
            openPhotoPicker();
        } else if (id == R.id.report_photo_1) {
            previewPhoto(0);
        } else if (id == R.id.report_photo_2) {
            previewPhoto(1);
        } else if (id == R.id.report_photo_3) {
            previewPhoto(2);
        } else if (id == R.id.report_photo_4) {
            previewPhoto(3);
        } else if (id == R.id.report_photo_5) {
            previewPhoto(4);
        } else if (id == R.id.report_btn_submit) {
            checkReportableAndSubmit();
        }
    }

    /**
     * Reapplies the title, back button, overlay and keyboard mode when the screen comes back into
     * view.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        setTitle(getString(R.string.create_report));
        setLeftButton(true, R.drawable.ic_back);
        setOverlayVisible(false);
        getActivity().getWindow().setSoftInputMode(32);
    }
}
