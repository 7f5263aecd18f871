package app.notification;

import M5.b_2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import model.NotificationItem;

import org.json.JSONObject;

import network.ApiCallback;

/**
 * Handles the mark-read call. On success it marks the item read, refreshes the list and opens the
 * tapped row. On failure the item stays unread in the list.
 */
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
 public void b(b_2 call, Throwable t) {
  super.b(call, t);
  fragment.restartDismissTimer();
 }

 @Override
 public void onSuccess(JSONObject result) {
  super.onSuccess(result);
  fragment.restartDismissTimer();
  item.isRead = true;
  NotificationListFragment.getAdapter(fragment).notifyDataSetChanged();

  // Opens the row through D() when D() is non-null; otherwise posts the open to the main looper
  // after 200 ms.
  if (fragment.D() != null) {
   fragment.D().runOnUiThread(new OpenItemRunnable(this));
  } else {
   new Handler(Looper.getMainLooper()).postDelayed(new DelayedOpenItemRunnable(this), 200L);
  }
 }
}
