package app.notification;

import retrofit2.Call;
import app.api.ApiCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import app.model.NotificationItem;
import com.peldavio.someday.SomeDayApp;

class ReadNotificationCallback extends ApiCallback {

    final NotificationFragment2 fragment;
    final NotificationItem item;

    final int position;

    ReadNotificationCallback(NotificationFragment2 fragment, Context context, String  tag, NotificationItem item, int position) {
        super(context, tag);
        this.fragment = fragment;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        super.onFailure(call, t);
        fragment.restartDismissTimer();
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        fragment.restartDismissTimer();

        item.isRead = true;

        ((SomeDayApp) fragment.activity.getApplication()).notiCount--;

        fragment.showPageRange(0, item.no);
        fragment.showPage(item.no);

        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new OpenItemOnUiRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new OpenItemDelayedRunnable(this), 200);
        }
    }

}
