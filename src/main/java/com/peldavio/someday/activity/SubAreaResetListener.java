/*
 * Runs on OK in the duplicate-area dialog: it blanks the slot's sub-area button and sets its code
 * back to -1, so submitSignupInfo asks for a sub-area again.
 */
package com.peldavio.someday.activity;

import android.content.DialogInterface;

class SubAreaResetListener implements DialogInterface.OnClickListener {
    final SubAreaChoiceListener listener;

    SubAreaResetListener(SubAreaChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SignupMainInfoInputActivity.getSubAreaButtons(listener.parent.activity)[listener.parent.index].setText("");
        listener.parent.activity.selectedSubAreaCodes[listener.parent.index] = -1;
    }
}
