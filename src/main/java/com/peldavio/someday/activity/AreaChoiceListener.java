/*
 * Handles a tap on a row of the area list dialog for one of the two area slots. It copies the
 * chosen name onto that slot's area button and stores the parsed code. It also clears the slot's
 * sub-area, so an earlier sub-area never stays paired with a new area. It reads the row from the
 * activity's shared areaNames and areaCodes arrays, then schedules AreaRetryRunnable to open the
 * sub-area list for the same slot.
 */
package com.peldavio.someday.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldavio.someday.widget.AnyButton;

class AreaChoiceListener implements DialogInterface.OnClickListener {
    final AreaListCallback parent;

    AreaChoiceListener(AreaListCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            AnyButton[] buttons = SignupMainInfoInputActivity.getAreaButtons(parent.activity);

            buttons[parent.index].setText(SignupMainInfoInputActivity.getAreaNames(parent.activity)[which]);
            SignupMainInfoInputActivity.getSubAreaButtons(parent.activity)[parent.index].setText("");
            parent.activity.selectedSubAreaCodes[parent.index] = -1;
            parent.activity.selectedAreaCodes[parent.index] = Integer.parseInt(SignupMainInfoInputActivity.getAreaCodes(parent.activity)[which]);

            // Row 0 of slot 1's list is the placeholder row with code "-1". Picking it leaves slot
            // 1 empty, so its sub-area button shows the same placeholder label instead of staying
            // blank.
            if ((parent.activity.selectedAreaCodes[1] == -1) && (parent.index == 1)) {
                SignupMainInfoInputActivity.getSubAreaButtons(parent.activity)[1].setText("선택");
                parent.activity.selectedSubAreaCodes[1] = -1;
            }

            (new Handler(Looper.getMainLooper())).postDelayed(new AreaRetryRunnable(this), 200);
            String area = SignupMainInfoInputActivity.getAreaNames(parent.activity)[which];
            Log.i("SomeDay", area + "=" + parent.activity.selectedAreaCodes[parent.index]);
        } catch (ArrayIndexOutOfBoundsException e) {
            Intent retryIntent = new Intent(SignupMainInfoInputActivity.getContext(parent.activity),
                    IntroActivity.class);

            parent.activity.startActivity(retryIntent);
            parent.activity.finishAffinity();
        }
    }
}
