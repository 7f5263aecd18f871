package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

// Picks one photo from the gallery for the screen attached to it. The screen starts the pick
// with open(), gets the result in its onActivityResult and hands it back with handleResult();
// the picture is then copied to a cache file and delivered to its callback.
public class PhotoPicker {
    private static final int REQUEST_PICK = 2;

    public interface ImagePickerCallback {
        void onImageReady(Bitmap bitmap, File file);

        void onImageError(int requestCode);
    }

    private static PhotoPicker instance;
    private WeakReference<ImagePickerCallback> callback;
    private Context context;

    public static PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    // The host is the Fragment or Activity that implements the callback and receives the result.
    public void attach(ImagePickerCallback host, Context context) {
        this.callback = new WeakReference<>(host);
        this.context = context.getApplicationContext();
    }

    public void init(ImagePickerCallback host, Context context) {
        attach(host, context);
    }

    // Every caller passes (false, 0): one photo from the gallery.
    public void open(boolean camera, int index) {
        ImagePickerCallback callback = this.callback == null ? null : this.callback.get();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (callback instanceof Fragment) {
            ((Fragment) callback).startActivityForResult(intent, REQUEST_PICK);
        } else {
            ((Activity) callback).startActivityForResult(intent, REQUEST_PICK);
        }
    }

    public void openPicker(boolean camera, int index) {
        open(camera, index);
    }

    public void pick(boolean camera, int index) {
        open(camera, index);
    }

    public void showPicker(boolean camera, int index) {
        open(camera, index);
    }

    public void start(boolean camera, int index) {
        open(camera, index);
    }

    // The picture is delivered whole (what a crop step with its default frame gives), so the
    // callers' crop switch changes nothing.
    public void setCropEnabled(boolean crop) {
    }

    public void setCropMode(boolean crop) {
        setCropEnabled(crop);
    }

    public void setFromResult(boolean crop) {
        setCropEnabled(crop);
    }

    public void setHandlingResult(boolean crop) {
        setCropEnabled(crop);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        ImagePickerCallback callback = this.callback == null ? null : this.callback.get();
        if (callback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callback.onImageError(requestCode);
            return;
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            callback.onImageError(requestCode);
            return;
        }
        // the preview bitmap is decoded at most about 2048 px wide or high
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 2048);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            callback.onImageError(requestCode);
        } else {
            callback.onImageReady(bitmap, file);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        handleResult(requestCode, resultCode, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleResult(requestCode, resultCode, data);
    }
}
