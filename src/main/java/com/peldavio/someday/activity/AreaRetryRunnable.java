/*
 * Runs 200 ms after an area choice and opens the sub-area list for the same slot, skipping slot 1
 * when its code is -1 because the placeholder row was picked.
 */
package com.peldavio.someday.activity;

class AreaRetryRunnable implements Runnable {
    final AreaChoiceListener listener;

    AreaRetryRunnable(AreaChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.parent.index == 0) {
            SignupMainInfoInputActivity.reloadSubAreas(listener.parent.activity, 0);
        } else if (listener.parent.index == 1) {
            if (listener.parent.activity.selectedAreaCodes[1] > -1) {
                SignupMainInfoInputActivity.reloadSubAreas(listener.parent.activity, 1);
            }
        }
    }
}
