/*
 * Handles the apply button of the answer-select dialog. With no chip selected it shows an alert
 * and stops; otherwise it opens a non-cancelable two-button confirmation, and ApplyConfirmListener
 * handles the answer using this listener's helper and dialog.
 */
package app.util;

import android.app.Dialog;
import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    final DialogHelper helper;
    final Dialog dialog;

    ApplyClickListener(DialogHelper helper, Dialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (helper.selectedOptions == null || helper.selectedOptions.size() < 1) {
            new DialogHelper().showAlert(DialogHelper.getContext(helper), "답변을 선택해 주세요.");
            return;
        }
        DialogHelper help = new DialogHelper();
        help.setButtonListener(new ApplyConfirmListener(this));
        help.showChoiceAlert(DialogHelper.getContext(helper), "선택하신 내용을 적용하시겠습니까?", false, "확인", "취소");
    }
}
