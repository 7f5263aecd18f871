/*
 * Runnable that opens the callback's row through its fragment once the 200 ms delay has passed.
 */
package app.notification;

class ReadDelayedRunnable implements Runnable {
    final NotificationReadCallback callback;

    ReadDelayedRunnable(NotificationReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.fragment.openItem(this.callback.position);
    }
}
