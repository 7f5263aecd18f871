package app.notification;

class OpenItemOnUiRunnable implements Runnable {

    final ReadNotificationCallback callback;

    OpenItemOnUiRunnable(ReadNotificationCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.fragment.openDetail(callback.position, true);
    }

}
