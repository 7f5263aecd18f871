/*
 * Opens the ReadCallback's row on the fragment; ReadCallback hands it to runOnUiThread when an
 * activity is attached.
 */
package app.notification;

class OpenItemRunnable implements Runnable {
  final ReadCallback readCallback;

 OpenItemRunnable(ReadCallback readCallback) {
   this.readCallback = readCallback;
  }

 @Override
 public void run() {
  NotificationListFragment.openItemFromRunnable(readCallback.fragment, readCallback.position);
 }
}
