/*
 * Runs a job certification screen that offers two routes. In the code route, requestCertCode
 * stores and checks the phone number and asks the server to send a code, revealing the code input;
 * verifyCertCode then sends the entered code with that stored number. In the photo route,
 * openPhotoPicker starts PhotoPicker, onActivityResult hands picked or cropped results back to it,
 * and its onImageReady callback downsamples the image, overwrites the file and uploads it with the
 * number currently in the field. A successful verification or upload closes the screen through
 * onBackPressed.
 */
package app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.afollestad.materialdialogs.MaterialDialog;
import retrofit2.Call;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PhotoPicker;
import app.util.ResponseParser;
import app.util.TextUtil;
import com.google.gson.JsonObject;

public class JobCertFragment extends BaseFragment implements View.OnClickListener, PhotoPicker.ImagePickerCallback {

    private AnyTextView noticeText;
    private EditText phoneField, certCodeField;
    /**
     * Number captured by the last requestCertCode call; empty until then, and verifyCertCode sends
     * it as is.
     */
    private String phoneNumber = "";

    /**
     * Picks a decode sample size from the file's byte length. The target is 200000 bytes unless
     * AppConfig.targetImageSize is at least that. Sampling by n divides each side by n and the
     * pixel count by n squared, hence the square root: 1800000 bytes against 200000 gives sqrt(9)
     * = 3. Files at or below the target keep inSampleSize 1.
     */
    private BitmapFactory.Options computeSampleOptions(long version) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        long target_size = 200000;

        if (AppConfig.targetImageSize >= 200000) {
            target_size = AppConfig.targetImageSize;
        }

        if (version > target_size) {
            options.inSampleSize = (int) Math.ceil(Math.sqrt(version * 1.0d / target_size));
        }
        Logger.log("size, target_size " + version + ", " + target_size + ", options.inSampleSize :" + options.inSampleSize);
        return options;
    }

    public static JobCertFragment newInstance(int pageIndex, Bundle bundle) {
        JobCertFragment frag = new JobCertFragment();
        frag.setArguments(bundle);

        frag.screenIndex = pageIndex;
        return frag;
    }

    /**
     * Saves the entered number to phoneNumber, which the code check sends; the photo upload reads
     * the field, as a code need not be requested first.
     */
    private void requestCertCode() {
        phoneNumber = phoneField.getText().toString();
        // The number is stored before validation, so a rejected entry still replaces phoneNumber;
        // an empty and an invalid number each get their own toast and nothing is sent.
        if (phoneNumber.equals("")) {
            TextUtil.showToast(getContext(), R.string.profile_mobile_number_plz);
            return;
        }

        if (!TextUtil.isValidPhone(phoneNumber)) {
            TextUtil.showToast(getContext(), R.string.mobile_drop_down_error_msg);
            return;
        }

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .callActionWithPhone("requestCertCode", AppConstants.userNo, phoneNumber, 0);
        this.showLoading();

        call.enqueue(new ApiCallback(activity, "requestCertCode") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartDismissTimer();

                String message = result.optString("message");
                new MaterialDialog.Builder(activity)
                        .contentColor(ContextCompat.getColor(activity, R.color.dialog_content_text))
                        .content(message)
                        .cancelable(false)
                        .positiveText(R.string.dialog_btn_ok).show();

                // The code input stays hidden until a request succeeds; the server's message is
                // shown first in a dialog that cannot be dismissed without the button.
                rootView.findViewById(R.id.job_cert_code_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }
        });
    }

    private void verifyCertCode() {

        String certCode = certCodeField.getText().toString();
        // An empty code shows a toast and sends nothing.
        if (certCode.equals("")) {
            Toast.makeText(app, R.string.toast_empty_cert_code, Toast.LENGTH_SHORT).show();
            return;
        }

        // The phone number sent is the one stored by requestCertCode, not the current field text,
        // so editing the field after requesting a code has no effect here.
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .callValidateCode("certCodeValidCheck", AppConstants.userNo,
                        certCode, 0, phoneNumber);
        this.showLoading();

        call.enqueue(new ApiCallback(app, "certCodeValidCheck") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartDismissTimer();

                // Result code 0 confirms and leaves the screen once the dialog is acknowledged; 2
                // shows a duplicate warning; any other code gets no dialog in this method.
                int errorCode = ResponseParser.parse(result).code;
                if (errorCode == 0) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.toast_cert_code_verified)
                            .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.onBackPressed();
                                }
                            }).show();
                } else if (errorCode == 2) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.dup_warning_msg)
                            .setPositiveButton(R.string.dialog_btn_ok, null).show();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }
        });
    }

    private void openPhotoPicker() {
        // Binds the shared PhotoPicker to this fragment and opens it; its results come back
        // through onActivityResult.
        PhotoPicker pp = PhotoPicker.getInstance();
        pp.init(this, activity);
        pp.open(false, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK continues. For request code 2 with no data URI an error dialog is shown,
        // and the result is still passed to the picker below.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2 && data.getData() == null) {
                new MaterialDialog.Builder(getActivity())
                        .contentColor(ContextCompat.getColor(getActivity(), R.color.dialog_content_text))
                        .content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.")
                        .positiveText(R.string.dialog_btn_ok).show();
            }
        } else {
            return;
        }

        // picked image or crop result
        if (requestCode == 69 || requestCode
                == 2) {
            // The shared picker is bound to this fragment and activity again, with crop switched
            // on, before it is handed the result.
            PhotoPicker photoPicker = PhotoPicker.getInstance();
            photoPicker.init(this, activity);
            photoPicker.setCropEnabled(true);

            photoPicker.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.job_cert_view, container, false);
        super.bindViews(v, inflater, container);

        super.setTitle(getString(R.string.header_job_cert));
        super.setLeftButton(true, R.drawable.ic_back_btn);

        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens, so the form
        // layout keeps its size.
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        screenName = "JobCertificationFragment";

        return v;
    }

    @Override
    public void onViewBound(View v) {
        phoneField = (EditText) v.findViewById(R.id.phone_edit_text);
        certCodeField = (EditText) v.findViewById(R.id.code);

        (v.findViewById(R.id.btn_auth)).setOnClickListener(this);
        (v.findViewById(R.id.btn_verify)).setOnClickListener(this);
        (v.findViewById(R.id.btn_job)).setOnClickListener(this);

        this.noticeText = (AnyTextView) v.findViewById(R.id.error_text);
        String noticeMessage = getString(R.string.profile_job_detail);
        SpannableStringBuilder ssb = new SpannableStringBuilder(noticeMessage);

        final StyleSpan typefaceSpan = new StyleSpan(Typeface.BOLD);
        // The first eight characters of the notice are bold; the string resource needs at least
        // eight characters or setSpan throws.
        ssb.setSpan(typefaceSpan, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.noticeText.setText(ssb);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_job) {
            openPhotoPicker();
        } else if (id == R.id.btn_auth) {
            requestCertCode();
        } else if (id == R.id.btn_verify) {
            verifyCertCode();
        }
    }

    /**
     * Does nothing when the file is missing. The number sent is the one in the field.
     */
    @Override
    public void onImageReady(Bitmap bitmap, File file) {
        if (file != null && file.exists()) {
            MediaType textType = MediaType.parse("text/plain");
            RequestBody phone = RequestBody.create(textType, phoneField.getText().toString());

            try {
                // downsample the picked photo and overwrite the file before upload
                BitmapFactory.Options options = computeSampleOptions(file.length());
                Bitmap earBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // Opening the output stream truncates the source file, so decoding has to finish
                // first; the stream is closed in finally even if compress fails.
                FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsolutePath());
                try {
                    earBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                } finally {
                    fileOutputStream.close();
                }
            } catch (FileNotFoundException e) {
                DebugLog.error("exception", "job cert photo file not found");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The photo part is named photo and keeps the file's name; the phone travels as a
            // separate plain-text part.
            MultipartBody.Part photo = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);

            Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                    .uploadCertFile(AppConstants.userNo, 1, phone, photo);

            this.showLoading();
            call.enqueue(new ApiCallback(activity, "publishCertFile") {
                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    restartDismissTimer();

                    // Falls back to a generic retry message when result_msg is absent, and the
                    // dialog's OK button leaves the screen.
                    String resultMsg = JsonUtil.getStringOr(result, "result_msg", getString(R.string.payment_result_error_tryagain));
                    AlertDialog.Builder popup = new AlertDialog.Builder(getContext());
                    popup.setMessage(resultMsg);
                    popup.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) activity).onBackPressed();
                        }
                    });

                    popup.show();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                    restartDismissTimer();
                }
            });
        }
    }

    @Override
    public void onImageError(int i) {

    }
}
