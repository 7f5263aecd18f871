/*
 * Serves as the OK action of the power-search use-later dialog. Its onClick body is empty, so
 * pressing OK triggers no action of its own.
 */
package app.profile;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class PowerSearchDismissListener implements MaterialDialog.SingleButtonCallback {
    final PopupCallback callback;

    PowerSearchDismissListener(PopupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick( MaterialDialog dialog,  DialogAction which) {
    }
}
