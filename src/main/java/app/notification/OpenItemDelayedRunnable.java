package app.notification;

class OpenItemDelayedRunnable implements Runnable {

    final ReadNotificationCallback callback;

    OpenItemDelayedRunnable(ReadNotificationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.openDetail(callback.position, true);
    }

}
