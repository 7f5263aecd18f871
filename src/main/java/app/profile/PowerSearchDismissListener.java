package app.profile;

import app.dialog.DialogAction;
import app.dialog.Dialogs;

/**
 * OK on the power search "use later" dialog does nothing further, and no request is sent.
 */
final class PowerSearchDismissListener implements Dialogs.OnButtonClickListener {
    final PopupCallback callback;

    PowerSearchDismissListener(PopupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick( Dialogs dialog,  DialogAction which) {
    }
}
