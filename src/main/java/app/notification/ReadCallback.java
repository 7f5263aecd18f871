/*
 * Handles the "notification/read" request started by markReadAndOpen. On success it marks the item
 * read, refreshes the list and then opens the row at the stored position; on failure it only
 * restarts the fragment's dismiss timer, so the row is not opened. The fragment, item and position
 * are fixed at construction.
 */
package app.notification;

import retrofit2.Call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.model.NotificationItem;

import org.json.JSONObject;

import app.api.ApiCallback;

class ReadCallback extends ApiCallback {
 final NotificationListFragment fragment;
 final NotificationItem item;
 final int position;

 ReadCallback(NotificationListFragment fragment, Context context, String url, NotificationItem currentItem, int listPosition) {
  super(context, url);
  this.fragment = fragment;
  this.item = currentItem;
  this.position = listPosition;
 }

 @Override
 public void onFailure(Call call, Throwable t) {
  super.onFailure(call, t);
  fragment.restartDismissTimer();
 }

 @Override
 public void onSuccess(JSONObject result) {
  super.onSuccess(result);
  fragment.restartDismissTimer();
  // item is the object the adapter holds, so the refresh redraws that row in the read style.
  item.isRead = true;
  NotificationListFragment.getAdapter(fragment).notifyDataSetChanged();

  // Opens the row through getActivity() when it is non-null; otherwise posts the open to the main looper
  // after 200 ms.
  if (fragment.getActivity() != null) {
   fragment.getActivity().runOnUiThread(new OpenItemRunnable(this));
  } else {
   new Handler(Looper.getMainLooper()).postDelayed(new DelayedOpenItemRunnable(this), 200L);
  }
 }
}
