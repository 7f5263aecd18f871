/*
 * Handles a tap in the sub-area dialog. It stores the chosen code for the slot, rejects a pair
 * identical to the other slot, and otherwise shows the name on the slot's sub-area button. The
 * rows come from the activity's shared areaNames and areaCodes arrays, which SubAreaListCallback
 * filled with sub-areas.
 */
package com.peldavio.someday.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;

class SubAreaChoiceListener implements DialogInterface.OnClickListener {
    final SubAreaListCallback parent;

    SubAreaChoiceListener(SubAreaListCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A row past the end of the current arrays is ignored.
        if (SignupMainInfoInputActivity.getAreaCodes(parent.activity).length <= which) {
            return;
        }

        parent.activity.selectedSubAreaCodes[parent.index] = Integer.parseInt(SignupMainInfoInputActivity.getAreaCodes(parent.activity)[which]);

        // Two slots with equal area and sub-area codes are rejected, e.g. {11, 3} in both. The
        // code stays stored until the non-cancelable dialog's OK clears it through
        // SubAreaResetListener.
        if ((parent.activity.selectedAreaCodes[0] == parent.activity.selectedAreaCodes[1]) && parent.activity.selectedSubAreaCodes[0] == parent.activity.selectedSubAreaCodes[1]) {
            new AlertDialog.Builder(parent.activity).setMessage(R.string.err_duplicated_area).setPositiveButton(R.string.okay, new SubAreaResetListener(this)).setCancelable(false).show();
        } else {
            AnyButton[] buttons = SignupMainInfoInputActivity.getSubAreaButtons(parent.activity);

            buttons[parent.index].setText(SignupMainInfoInputActivity.getAreaNames(parent.activity)[which]);
            String area = SignupMainInfoInputActivity.getAreaNames(parent.activity)[which];
            Log.i("SomeDay", area + "=" + parent.activity.selectedSubAreaCodes[parent.index]);
        }
    }
}
