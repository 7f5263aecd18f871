/*
 * Draws one square ImageView per entry of AppConstants.photoUrls, in rows of three, and loads each
 * from its URL with Picasso. A tap on a slot starts a gallery chooser whose request code is 100
 * plus the slot. The picked picture is copied into a cache file and uploaded as multipart. The
 * server's answer then replaces every URL in AppConstants.photoUrls and the grid redraws. The done
 * button goes back in MainActivity; elsewhere it restarts from the intro once the first slot holds
 * a photo.
 */
package app.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.util.AppConstants;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * My profile photos (page 14, and signup step 6 in SignupPhotoSelectActivity). A tap on a slot
 * picks a picture from the gallery and uploads it into that slot at once.
 */
public class PhotoModifyFragment extends BaseFragment {
    /**
     * Set after any successful upload so callers can tell the photos changed; nothing here resets
     * it.
     */
    public boolean isModified = false;
    /**
     * Sized from the shared URL array, so slot i maps to AppConstants.photoUrls[i] and to the slot
     * index sent to the server.
     */
    private final ImageView[] slots = new ImageView[AppConstants.photoUrls.length];

    public static PhotoModifyFragment newInstance(int pageId, Bundle args) {
        PhotoModifyFragment f = new PhotoModifyFragment();
        f.setArguments(args);
        f.screenIndex = pageId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_photos, container, false);
        bindViews(v, inflater, container);
        screenName = "PhotoModifyFragment";
        setTitle(getString(R.string.scr_photo_title));
        LinearLayout grid = v.findViewById(R.id.scrPhotos);
        // Each slot is a square a quarter of the screen width, e.g. 270 px on a 1080 px screen;
        // three per row leave room for the 8 px margins.
        int size = getResources().getDisplayMetrics().widthPixels / 4;
        LinearLayout row = null;
        for (int i = 0; i < slots.length; i++) {
            // A new row starts at indexes 0, 3, 6 and so on, so row is set before the first slot
            // is added.
            if (i % 3 == 0) {
                row = new LinearLayout(activity);
                grid.addView(row);
            }
            final int slot = i;
            slots[i] = new ImageView(activity);
            slots[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            slots[i].setOnClickListener(view -> pick(slot));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(8, 8, 8, 8);
            row.addView(slots[i], lp);
        }
        v.findViewById(R.id.scrButton).setOnClickListener(view -> onDone());
        showPhotos();
        return v;
    }

    /**
     * Uploads are made on each pick, so leaving never loses anything.
     */
    public boolean canClose() { return true; }

    private void showPhotos() {
        for (int i = 0; i < slots.length; i++) {
            String url = AppConstants.photoUrls[i];
            // A null or empty URL shows the empty slot drawable; otherwise that drawable is the
            // placeholder while Picasso loads.
            if (url == null || url.isEmpty())
                slots[i].setImageResource(R.drawable.scr_photo_slot);
            else
                Picasso.get().load(url).placeholder(R.drawable.scr_photo_slot).into(slots[i]);
        }
    }

    private void pick(int slot) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // The request code carries the slot: slot 2 gives 102, which onActivityResult turns back
        // into 2.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.scr_photo_title)), 100 + slot);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int slot = requestCode - 100;
        // Ignores codes outside 100 to 100 plus the slot count minus one, cancelled picks, and
        // results with no content URI.
        if (slot < 0 || slot >= slots.length || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        // One cache file per slot, overwritten by the next pick for that slot.
        File file = new File(activity.getCacheDir(), "photo" + slot + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            // Any failure to open or copy the picture shows the error toast and uploads nothing.
            Toast.makeText(activity, R.string.scr_photo_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file goes up under the form field "photo" as image/jpeg; the slot index is its own
        // argument.
        MultipartBody.Part part = MultipartBody.Part.createFormData("photo", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        api.modifyPhoto(AppConstants.userNo, slot, part).enqueue(new ApiCallback(activity, "modifyPhoto") {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();
                // The reply's photo array is taken as the full list by index. A slot it lacks, or
                // a missing array, becomes "" and shows as empty.
                JSONArray photos = json.optJSONArray("photo");
                for (int i = 0; i < AppConstants.photoUrls.length; i++) {
                    JSONObject photo = photos == null ? null : photos.optJSONObject(i);
                    AppConstants.photoUrls[i] = photo == null ? "" : photo.optString("url");
                }
                isModified = true;
                showPhotos();
            }
        });
    }

    /**
     * In MainActivity this goes back; during signup at least one photo is needed, then the app
     * starts again from the intro, which logs in and routes the finished account.
     */
    private void onDone() {
        if (activity instanceof MainActivity) {
            goBack();
        } else if (AppConstants.photoUrls[0].isEmpty()) {
            Toast.makeText(activity, R.string.scr_photo_need, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(activity, IntroActivity.class));
            // finishAffinity closes this task's activities, so the intro starts a fresh stack.
            activity.finishAffinity();
        }
    }
}
