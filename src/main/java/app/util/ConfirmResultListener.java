/*
 * Turns the second withdraw confirmation into a resultListener call. Code 1 (the first button)
 * reports 1 with the helper's caseNo, which is still -1 if the server reply has not arrived. Any
 * other code reports -1 with no data.
 */
package app.util;

import android.content.DialogInterface;

import app.callback.DialogClickListener;

class ConfirmResultListener implements DialogClickListener {
    final ConfirmClickListener confirmListener;

    ConfirmResultListener(ConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface inter, int which) {
        if (which == 1) {
            if (confirmListener.helper.resultListener != null) {
                confirmListener.helper.resultListener.onResult(confirmListener.dialog, 1, Integer.valueOf(DialogHelper.getCaseNo(confirmListener.helper)));
            }
        } else if (confirmListener.helper.resultListener != null) {
            confirmListener.helper.resultListener.onResult(confirmListener.dialog, -1, null);
        }
    }
}
