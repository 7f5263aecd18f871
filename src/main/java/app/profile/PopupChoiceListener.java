/*
 * Reacts to the price dialog opened for a like. Button 1 starts the RenviLinContainer activity.
 * Button 2 opens the like-once dialog, unless a fragment tagged like_once is already in the child
 * fragment manager, in which case it hands the server's go_to value to handleGoTo. The dialog is
 * dismissed after any button value, known or not.
 */
package app.profile;

import android.content.DialogInterface;
import android.content.Intent;

import app.callback.DialogClickListener;

import com.peldavio.someday.activity.RenviLinContainer;

final class PopupChoiceListener implements DialogClickListener {
    final PopupCallback callback;
    /**
     * Taken from the response's go_to, -1 when absent.
     */
    final int goTo;

    PopupChoiceListener(PopupCallback callback, int goTo) {
        this.callback = callback;
        this.goTo = goTo;
    }

    @Override
    public void onClick( DialogInterface dialog, int button) {
        boolean allowOpen = false;
        if (button == 1) {
            Intent intent = new Intent(this.callback.fragment.activity, RenviLinContainer.class);
            try {
                // startActivity throws IllegalStateException once the fragment is detached, and that case is
                // ignored.
                this.callback.fragment.startActivity(intent);
            } catch (IllegalStateException e) {
                // fragment is no longer attached
            }
        } else if (button == 2) {
            if (this.callback.fragment.getChildFragmentManager().findFragmentByTag("like_once") == null) {
                allowOpen = true;
            }
            if (allowOpen) {
                ProfileDetailFragment2.showLikeOnceDialog(this.callback.fragment);
            } else {
                ProfileDetailFragment2.handleGoTo(this.callback.fragment, this.goTo);
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
