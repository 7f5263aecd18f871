/*
 * Handles the withdraw dialog's confirm button. It sends the answer 'Y' to the server at once,
 * then opens a non-cancelable confirmation alert whose answer ConfirmResultListener turns into the
 * final outcome. The withdraw dialog stays open meanwhile.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.peldavio.someday.R;

class ConfirmClickListener implements View.OnClickListener {
    final Context context;
    final Dialog dialog;
    final DialogHelper helper;

    ConfirmClickListener(DialogHelper helper, Context context, Dialog dialog) {
        this.helper = helper;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.saveWithdrawLogFor(helper, context, "Y");
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setButtonListener(new ConfirmResultListener(this));
        dialogHelper.showChoiceAlert(DialogHelper.getContext(helper), DialogHelper.getContext(helper).getString(R.string.dialog_withdraw_confirm), false, "확인", "취소");
    }
}
