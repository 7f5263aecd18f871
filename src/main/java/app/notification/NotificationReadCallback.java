/*
 * Marks a notification read on the server and then opens it. On success it sets the item's isRead,
 * refreshes the fragment's adapter and opens the row's link target: through ReadPostRunnable on
 * the UI thread, or through ReadDelayedRunnable posted 200 ms later on the main looper when the
 * fragment has no activity. Failure only restarts the fragment's dismiss timer.
 */
package app.notification;

import retrofit2.Call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import app.model.NotificationItem;

import app.api.ApiCallback;

class NotificationReadCallback extends ApiCallback {
    final NotificationFragment fragment;
    final NotificationItem item;
    final int position;

    NotificationReadCallback(NotificationFragment fragment, Context context, String method, NotificationItem item, int position) {
        super(context, method);
        this.fragment = fragment;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onFailure(Call apiCall, Throwable t) {
        super.onFailure(apiCall, t);
        this.fragment.restartDismissTimer();
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        fragment.restartDismissTimer();
        NotificationItem notificationItem = item;
        notificationItem.isRead = true;
        fragment.adapter.notifyDataSetChanged();

        // With no activity, runOnUiThread cannot be reached, so the open goes to the main looper
        // instead.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ReadPostRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new ReadDelayedRunnable(this), 200L);
        }
    }
}
