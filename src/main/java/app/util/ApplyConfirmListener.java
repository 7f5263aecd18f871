/*
 * Receives the answer to the apply confirmation, and only code 1 (the first button) acts. Each
 * selected index string is parsed and mapped to its option label, so a selection of ["2","0"]
 * yields [options[2], options[0]] in tap order. The list goes to resultListener with code 1, and
 * then the answer dialog is dismissed.
 */
package app.util;

import android.content.DialogInterface;

import app.callback.DialogClickListener;

import java.util.ArrayList;
import java.util.Iterator;

class ApplyConfirmListener implements DialogClickListener {
    final ApplyClickListener applyListener;

    ApplyConfirmListener(ApplyClickListener applyListener) {
        this.applyListener = applyListener;
    }

    @Override
    public void onClick(DialogInterface inter, int which) {
        if (which == 1) {
            ArrayList result = new ArrayList();
            Iterator it = applyListener.helper.selectedOptions.iterator();
            while (it.hasNext()) {
                int idx = Integer.parseInt((String) it.next());
                result.add(applyListener.helper.options.get(idx));
            }
            if (applyListener.helper.resultListener != null) {
                applyListener.helper.resultListener.onResult(applyListener.dialog, 1, result);
            }
            applyListener.dialog.dismiss();
        }
    }
}
