/*
 * Runnable that opens the callback's row through its fragment on the UI thread.
 */
package app.notification;

class ReadPostRunnable implements Runnable {
    final NotificationReadCallback callback;

    ReadPostRunnable(NotificationReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.fragment.openItem(this.callback.position);
    }
}
