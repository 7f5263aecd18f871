/*
 * Lets the user pick one of five body types and toggle three extra options, then returns them to
 * the caller as the body_type and body_type2 result extras. onCreate labels the views looked up in
 * initViews and marks the incoming choice. The pre_ fields keep the incoming values, while
 * selectedBodyType and select_nCompulsoryItem_2 track the edits. Going back by the toolbar button
 * or the back key compares the two: unchanged values finish without a result, and changed ones ask
 * through showExitDialog whether to return them.
 */
package com.peldavio.someday.activity;

import app.util.AppConstants;
import app.util.TextUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldavio.someday.R;

public class SignupBodyTypeSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index i of typeImages and typeNames is body type i, from 0 to 4, matching onSlim through
     * onChubby.
     */
    private ImageView typeImages[]  = new ImageView[5];
    /**
     * Index i of desImages and optionNames is option i, matching onMuscularity, onElasticGood and
     * onRatioGood in that order.
     */
    private ImageView desImages[]   = new ImageView[3];

    private TextView optionNames[] = new TextView[3];
    private TextView typeNames[]   = new TextView[5];

    /**
     * Values passed in by the caller. Going back compares them with the current ones to decide
     * whether leaving needs confirmation.
     */
    private int    pre_nCompulsoryItem      = -1;
    private boolean pre_nCompulsoryItem_2[] = new boolean[3];

    /**
     * -1 means no body type is chosen, which onConfirm and returnSelection refuse. onCreate
     * overwrites it with the incoming value, or 0 if there is none.
     */
    private int selectedBodyType = -1;
    private boolean select_nCompulsoryItem_2[] = {false,false,false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_body_type_select);

        for (int i = 0; i < typeImages.length; i++) {
            // Labels come from labelProvider; the option labels also depend on
            // AppConstants.gender.
            typeNames[i].setText(labelProvider.getBodyTypeLabel(i));

        }
        for (int i = 0; i < optionNames.length; i++) {
            optionNames[i].setText(labelProvider.getBodyTypeExtraLabel(AppConstants.gender,i));
        }

        // A missing body_type extra counts as 0, so the first type starts selected.
        pre_nCompulsoryItem = getIntent().getIntExtra("body_type", 0);
        selectedBodyType = getIntent().getIntExtra("body_type",0);
        // Only values 0 to 4 mark an image. Any other value is logged and leaves all five images
        // unselected, while selectedBodyType keeps that value.
        if (pre_nCompulsoryItem == 0) {
            typeImages[0].setSelected(true);
            typeImages[0].setBackgroundResource(R.drawable.v_action_btn_click);
        }
        else if (pre_nCompulsoryItem == 1) {
            typeImages[1].setSelected(true);
            typeImages[1].setBackgroundResource(R.drawable.v_action_btn_click);
        }
        else if (pre_nCompulsoryItem == 2) {
            typeImages[2].setSelected(true);
            typeImages[2].setBackgroundResource(R.drawable.v_action_btn_click);
        }
        else if (pre_nCompulsoryItem == 3) {
            typeImages[3].setSelected(true);
            typeImages[3].setBackgroundResource(R.drawable.v_action_btn_click);
        }
        else if (pre_nCompulsoryItem == 4) {
            typeImages[4].setSelected(true);
            typeImages[4].setBackgroundResource(R.drawable.v_action_btn_click);
        }
        else {
            Log.i("SomeDay", "pre_nCompulsoryItem = " + pre_nCompulsoryItem);
        }

        // The current flags take the incoming array, while the three pre_ flags are copied element
        // by element as primitives. Later toggles therefore change only the current flags, and the
        // comparison on back still sees the original ones.
        select_nCompulsoryItem_2 = getIntent().getBooleanArrayExtra("body_type2");
        pre_nCompulsoryItem_2[0] = getIntent().getBooleanArrayExtra("body_type2")[0];
        pre_nCompulsoryItem_2[1] = getIntent().getBooleanArrayExtra("body_type2")[1];
        pre_nCompulsoryItem_2[2] = getIntent().getBooleanArrayExtra("body_type2")[2];

        // Marks as selected each option the caller had on.
        for (int i = 0; i < select_nCompulsoryItem_2.length; i++) {
            if (select_nCompulsoryItem_2[i]) {
                desImages[i].setSelected(true);
            }

        }

    }

    @Override
    public void initViews() {
        super.initViews();

        TextView tvTitle = (TextView) findViewById(R.id.location_text);
        tvTitle.setText(R.string.title_body_type_select);

        ImageButton btnBack = (ImageButton) findViewById(R.id.button_back);
        btnBack.setImageResource(R.drawable.sel_back);

        btnBack.setOnClickListener(this);

        typeImages[0] = (ImageView) findViewById(R.id.body_type_img_0);
        typeImages[1] = (ImageView) findViewById(R.id.body_type_img_1);
        typeImages[2] = (ImageView) findViewById(R.id.body_type_img_2);
        typeImages[3] = (ImageView) findViewById(R.id.body_type_img_3);
        typeImages[4] = (ImageView) findViewById(R.id.body_type_img_4);

        typeNames[0] = (TextView) findViewById(R.id.body_type_txt_0);
        typeNames[1] = (TextView) findViewById(R.id.body_type_txt_1);
        typeNames[2] = (TextView) findViewById(R.id.body_type_txt_2);
        typeNames[3] = (TextView) findViewById(R.id.body_type_txt_3);
        typeNames[4] = (TextView) findViewById(R.id.body_type_txt_4);

        desImages[0] = (ImageView) findViewById(R.id.des_img_0);
        desImages[1] = (ImageView) findViewById(R.id.des_img_1);
        desImages[2] = (ImageView) findViewById(R.id.des_img_2);

        optionNames[0] = (TextView) findViewById(R.id.des_txt_0);
        optionNames[1] = (TextView) findViewById(R.id.des_txt_1);
        optionNames[2] = (TextView) findViewById(R.id.des_txt_2);

    }

    @Override
    public void onClick(View v) {
        Log.i("SomeDay","m_nCompulsoryItem1 = "+selectedBodyType);

        // For example, entering with type 2 and no options, picking type 3 and then type 2 again
        // counts as unchanged and finishes without a result.
        if (pre_nCompulsoryItem == selectedBodyType &&
                pre_nCompulsoryItem_2[0] == select_nCompulsoryItem_2[0] &&
                pre_nCompulsoryItem_2[1] == select_nCompulsoryItem_2[1] &&
                pre_nCompulsoryItem_2[2] == select_nCompulsoryItem_2[2]) {
            // Finishing without setResult leaves the caller with a cancelled result.
            finish();
        }
        else {
            showExitDialog();
        }
    }

    /**
     * Keeps exactly one type highlighted by clearing every other image, then records the index.
     */
    private void selectBodyType(int idx) {
        for (int i = 0; i < typeImages.length; i++) {
            if (i == idx) {
                typeImages[i].setSelected(true);
                typeImages[i].setBackgroundResource(R.drawable.v_action_btn_click);
            }
            else {
                typeImages[i].setSelected(false);
                typeImages[i].setBackgroundResource(R.drawable.v_action_btn);
            }
        }

        selectedBodyType = idx;

    }

    /**
     * Each type handler selects a fixed index, from 0 for onSlim up to 4 for onChubby.
     */
    public void onSlim(View v) {
        selectBodyType(0);
    }

    public void onSlender(View v) {

        selectBodyType(1);
    }

    public void onNormal(View v) {

        selectBodyType(2);
    }

    public void onABitChubby(View v) {

        selectBodyType(3);
    }

    public void onChubby(View v) {

        selectBodyType(4);
    }

    public void onMuscularity(View v) {

        // Each option handler flips the image's selected state and mirrors it into both the
        // background and select_nCompulsoryItem_2, so the flags stay in step with the images.
        desImages[0].setSelected(!desImages[0].isSelected());

        if (desImages[0].isSelected()) {
            desImages[0].setBackgroundResource(R.drawable.v_des_part_btn_click);
            select_nCompulsoryItem_2[0] = true;
        }
        else {
            desImages[0].setBackgroundResource(R.drawable.v_des_part_btn);
            select_nCompulsoryItem_2[0] = false;
        }


    }

    public void onElasticGood(View v) {

        desImages[1].setSelected(!desImages[1].isSelected());

        if (desImages[1].isSelected()) {

            desImages[1].setBackgroundResource(R.drawable.v_des_part_btn_click);
            select_nCompulsoryItem_2[1] = true;
        }
        else {
            desImages[1].setBackgroundResource(R.drawable.v_des_part_btn);
            select_nCompulsoryItem_2[1] = false;
        }

    }

    public void onRatioGood(View v) {

        desImages[2].setSelected(!desImages[2].isSelected());
        if (desImages[2].isSelected()) {

            desImages[2].setBackgroundResource(R.drawable.v_des_part_btn_click);
            select_nCompulsoryItem_2[2] = true;
        }
        else {
            desImages[2].setBackgroundResource(R.drawable.v_des_part_btn);
            select_nCompulsoryItem_2[2] = false;
        }
    }

    public void onConfirm(View v) {

        // Refuses to return while no type is chosen: it shows a toast and the screen stays open.
        if (selectedBodyType == -1) {
            TextUtil.showToast(this, R.string.popup_body_type);
            return;
        }

        // Reads the options back from the images before returning them.
        for (int i = 0; i < select_nCompulsoryItem_2.length; i++) {
            select_nCompulsoryItem_2[i] = desImages[i].isSelected();
        }

        Intent it = new Intent();
        it.putExtra("body_type", selectedBodyType);
        // Uses the same extra keys that onCreate reads.
        it.putExtra("body_type2",select_nCompulsoryItem_2);

        setResult(RESULT_OK, it);
        finish();
    }

    // Returns the current selection without updating the stored option flags
    private void returnSelection() {
        if (selectedBodyType == -1) {
            TextUtil.showToast(this, R.string.popup_body_type);
            return;
        }

        // A fresh array carries the images' states, so the tracked flags stay as they are.
        boolean selected[] = new boolean[3];
        for (int i = 0; i < 3; i++) {
            selected[i] = desImages[i].isSelected();
        }

        Intent it = new Intent();
        it.putExtra("body_type", selectedBodyType);
        it.putExtra("body_type2",selected);

        setResult(RESULT_OK, it);
        finish();
    }

    public void showExitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // Yes returns the edited selection, and cancel finishes without a result, discarding the
        // edits. The dialog is not cancelable, so it can only be closed through one of these two
        // buttons.
        alert.setMessage(R.string.exit_setting);
        alert.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnSelection();
            }
        });

        alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alert.setCancelable(false);
        alert.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("SomeDay","m_nCompulsoryItem2 = "+selectedBodyType);

        // Acts only on the back key's release, using the same comparison as onClick.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(pre_nCompulsoryItem == selectedBodyType &&
                    pre_nCompulsoryItem_2[0] == select_nCompulsoryItem_2[0] &&
                    pre_nCompulsoryItem_2[1] == select_nCompulsoryItem_2[1] &&
                    pre_nCompulsoryItem_2[2] == select_nCompulsoryItem_2[2])
                finish();
            else
                showExitDialog();
        }
        // Returning true for every event without calling super marks each key event as handled, so
        // no key, back included, reaches default handling.
        return true;
    }
}
