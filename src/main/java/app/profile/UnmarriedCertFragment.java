/*
 * Lets the user pick a photo of a certificate and upload it, and offers a link that opens a court
 * website in a browser. The PhotoPicker singleton is attached to this fragment both when picking
 * starts and when activity results come back, and it hands the chosen file to onImageReady. There
 * the image is downsampled by file size, re-encoded as JPEG over the same file and posted as a
 * multipart upload. On success a dialog shows the server's message, and OK goes back.
 */
package app.profile;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PhotoPicker;
import app.util.TextUtil;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import com.google.gson.JsonObject;

public class UnmarriedCertFragment extends BaseFragment implements View.OnClickListener, PhotoPicker.ImagePickerCallback {
    /**
     * Chooses inSampleSize from the file's byte length against the limit. Sampling shrinks both
     * width and height, so the divisor is the square root of the ratio. For 1800000 bytes and a
     * 200000 limit, the ratio is 9 and its root is 3, so inSampleSize is 3. Files at or under the
     * limit keep 1.
     */
    private BitmapFactory.Options createSampleOptions(long target_size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int limit = AppConfig.imageTargetSize;
        // The configured target is raised to at least 200000, so a small or zero setting cannot
        // produce a huge divisor.
        if (limit < 200000) {
            limit = 200000;
        }
        if (target_size > ((long) limit)) {
            options.inSampleSize = (int) Math.ceil(Math.sqrt((target_size * 1.0d) / ((double) limit)));
        }
        Logger.info("size, target_size " + target_size + ", " + limit + ", options.inSampleSize :" + options.inSampleSize);
        return options;
    }

    public static UnmarriedCertFragment newInstance(int screenIndex, Bundle savedInstanceState) {
        UnmarriedCertFragment fragment = new UnmarriedCertFragment();
        fragment.setArguments(savedInstanceState);
        fragment.screenIndex = screenIndex;
        return fragment;
    }

    private void openWebsite() {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse("http://efamily.scourt.go.kr"));
        startActivity(i);
    }

    private void pickPhoto() {
        PhotoPicker picker = PhotoPicker.getInstance();
        // The picker is a shared instance, so it is re-attached to this fragment before each pick.
        picker.attach(this, this.activity);
        picker.pick(false, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
        if (resultCode == -1) {
            // Request 2 without a data URI shows an error dialog, yet the result is still passed
            // to the picker below.
            if (requestCode == 2 && data.getData() == null) {
                new MaterialDialog.Builder(getContext()).backgroundColor(ContextCompat.getColor(getContext(), R.color.twee_green)).content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.").positiveText(R.string.ok).show();
            }
            if (requestCode == 69 || requestCode == 2) {
                PhotoPicker picker = PhotoPicker.getInstance();
                picker.attach(this, this.activity);
                // The picker is re-attached and flagged as handling a result before it processes
                // one.
                picker.setHandlingResult(true);
                picker.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unmarried_certificate, container, false);
        super.bindViews(view, inflater, container);
        super.setTitle(getString(R.string.label_cert_unmarried));
        super.setLeftButton(true, R.drawable.nav_back);
        this.screenName = "UnmarriedCertificationFragment";
        return view;
    }

    @Override
    public void onImageReady(Bitmap bitmap, File image) {
        // Nothing is uploaded when the file is null or does not exist.
        if (image != null && image.exists()) {
            RequestBody gender = RequestBody.create(MediaType.parse("text/plain"), "");
            try {
                // Decoding with the sample size and writing back at quality 100 replaces the file
                // with a smaller JPEG. A null decode returns without uploading, while I/O
                // exceptions are only logged and the upload still goes ahead.
                BitmapFactory.Options options = createSampleOptions(image.length());
                Bitmap decodedbitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
                if (decodedbitmap == null) {
                    return;
                }
                FileOutputStream out = new FileOutputStream(image.getAbsolutePath());
                decodedbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (FileNotFoundException e) {
                DebugLog.log("exception", "single cert photo file not found");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The upload reads the file from disk, so it sends the contents written above.
            MultipartBody.Part body = MultipartBody.Part.createFormData("photo", image.getName(), RequestBody.create(image, MediaType.parse("multipart/form-data")));
            ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            String str = "" + AppConstants.userNo;
            // userNo is sent as a string, alongside 0, the text part and the photo part.
            Call<JsonObject> call = apiService.publishCertFile(str, 0, gender, body);
            showLoading();
            call.enqueue(new ApiCallback(activity, "publishCertFile") {
                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                    UnmarriedCertFragment.this.restartDismissTimer();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    UnmarriedCertFragment.this.restartDismissTimer();
                    AlertDialog.Builder dlg = new AlertDialog.Builder(UnmarriedCertFragment.this.getActivity());
                    // result_msg is shown when present; image_upload_complete is the fallback
                    // text.
                    dlg.setMessage(JsonUtil.optString(response, "result_msg", UnmarriedCertFragment.this.getString(R.string.image_upload_complete)));
                    dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // OK leaves this screen through the activity's back handling.
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                            ((MainActivity) UnmarriedCertFragment.this.getActivity()).onBackPressed();
                        }
                    });
                    dlg.show();
                }
            });
        }
    }

    @Override
    public void onImageError(int requestCode) {
    }

    @Override
    public void onViewBound(View v) {
        TextView gotoBtn = (TextView) v.findViewById(R.id.go_to_court_certificate);
        String gotoWebsite = getString(R.string.go_to_court_website);
        // The first three characters of the label stay plain and the rest is appended colored and
        // underlined. The string must have at least three characters, or substring throws.
        gotoBtn.setText(gotoWebsite.substring(0, 3));

        SpannableStringBuilder spannableStringBuilder = TextUtil.coloredText(gotoWebsite.substring(3, gotoWebsite.length()), 0, Color.parseColor("#14a7f3"), (int) gotoBtn.getTextSize());
        // The underline covers length minus 3 characters, which is the whole appended part.
        spannableStringBuilder.setSpan(new UnderlineSpan(), 0, gotoWebsite.length() - 3, 0);
        gotoBtn.append(spannableStringBuilder);
        v.findViewById(R.id.go_to_court_certificate).setOnClickListener(this);
        v.findViewById(R.id.btn_select_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons are ignored.
        switch (v.getId()) {
            case R.id.btn_select_image:
                pickPhoto();
                return;
            case R.id.go_to_court_certificate:
                openWebsite();
                return;
            default:
                return;
        }
    }
}
