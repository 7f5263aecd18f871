/*
 * Sends the no_miss request when OK is pressed on the confirmation dialog, choosing sendAltRequest
 * or sendRequest on ProfileDetailFragment2 by the callback's useAlt flag.
 */
package app.profile;

import android.content.DialogInterface;

final class NoMissConfirmListener implements DialogInterface.OnClickListener {
    final PopupCallback callback;

    NoMissConfirmListener(PopupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick( DialogInterface dialog, int which) {
        if (this.callback.useAlt) {
            ProfileDetailFragment2.sendAltRequest(this.callback.fragment);
        } else {
            ProfileDetailFragment2.sendRequest(this.callback.fragment);
        }
    }
}
