/*
 * Watches the external images provider while registered and reports each new screenshot once. The
 * observer runs on the main looper. On each change it queries the newest image and checks its age
 * and name. It compares the result with lastPath, so repeated change events for one file give one
 * report. resume() and pause() must be paired, and pause also tells the listener to reset.
 */
package app.lifecycle;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

// Watches for screenshots while the screen is shown (between resume() and pause()): a new
// picture named like a screenshot is reported to the listener with its path.
public class LifecycleHelper {
    public interface Listener {
        void onCaptureDetected(String path);

        void onCaptureReset();
    }

    private final Activity activity;
    private final Listener listener;
    /**
     * Path last reported; only a different path triggers onCaptureDetected again.
     */
    private String lastPath;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String path = latestScreenshot();
            if (path != null && !path.equals(lastPath)) {
                lastPath = path;
                listener.onCaptureDetected(path);
            }
        }
    };

    public LifecycleHelper(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void resume() {
        // notifyForDescendants is true, so changes under any child URI of the images collection
        // are seen.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void pause() {
        activity.getContentResolver().unregisterContentObserver(observer);
        listener.onCaptureReset();
    }

    private String latestScreenshot() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // Only the newest row counts. It must be added less than 10 seconds ago (DATE_ADDED is
            // in seconds, hence the division by 1000) and its path must contain "screenshot" in
            // any letter case; one added 12 s ago is ignored.
            if (cursor != null && cursor.moveToFirst()
                    && System.currentTimeMillis() / 1000 - cursor.getLong(1) < 10
                    && cursor.getString(0).toLowerCase().contains("screenshot")) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            // without permission to read pictures no capture can be seen
        }
        return null;
    }
}
