/*
 * Lets a user edit a five-by-nine grid of category cells, each cycling through unselected,
 * selected and strongly selected, plus five free-text boxes of at most 30 characters.
 * applyLifeData fills the grid from a server string of colon-separated rows of comma-separated
 * states and keeps that JSON as the baseline, then loadLifeHistory fills the boxes. Taps pass
 * through onClick to cycleRowCell, which caps selections at 30 and strong selections at 10.
 * validateBeforeLeave compares the screen with the baseline and offers to save. submitLife needs
 * six selected cells, runs three text checks, re-encodes the grid, sends it and copies the result
 * into shared AppConstants data.
 */
package app.profile;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import app.callback.DialogClickListener;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import com.google.gson.JsonObject;

import app.validation.ValidationResult;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인생정보 수정 Fragment
 */
public class LifeModifyFragment extends BaseFragment implements View.OnClickListener {

    // 행별 셀 배경 뷰
    private View[] rowABackgrounds = new View[9];
    /**
     * Rows B to E follow row A's layout: for any row, index i of its backgrounds, labels, states
     * and icon-id arrays describes the same cell, and buttons btn_rowX1 to btn_rowX9 map to
     * indexes 0 to 8. Every one of these arrays holds nine entries, and several loops below use
     * row A's length as the bound for all five rows.
     */
    private View[] rowBBackgrounds = new View[9];
    private View[] rowCBackgrounds = new View[9];
    private View[] rowDBackgrounds = new View[9];
    private View[] rowEBackgrounds = new View[9];

    // 행별 셀 텍스트뷰
    private TextView rowALabels[] = new TextView[9];
    /**
     * A label carries both the category name set by applyCategoryLabels and the cell icon, which
     * is drawn above the text as a compound drawable.
     */
    private TextView rowBLabels[] = new TextView[9];
    private TextView rowCLabels[] = new TextView[9];
    private TextView rowDLabels[] = new TextView[9];
    private TextView rowELabels[] = new TextView[9];

    // 행별 셀 선택 상태를 보관한다. 0:선택 안함, 1:선택, 2:진하게 선택
    private int rowAStates[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * These arrays are the only record of the grid on screen: countFilledCells,
     * countHighlightedCells, validateBeforeLeave and submitLife all read them, and applyLifeData
     * overwrites them from the server string.
     */
    private int rowBStates[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int rowCStates[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int rowDStates[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int rowEStates[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    // 행별 아이콘 ID {off상태아이콘,on상태아이콘}
    private int[][] rowAIconIds = new int[][]{
            {R.drawable.icon_collecting_glasses_normal, R.drawable.icon_collecting_glasses_selected},
            {R.drawable.icon_collecting_couple_normal, R.drawable.icon_collecting_couple_selected},
            {R.drawable.icon_collecting_heart_normal, R.drawable.icon_collecting_heart_selected},
            {R.drawable.icon_collecting_sunny_normal, R.drawable.icon_collecting_sunny_selected},
            {R.drawable.icon_collecting_light_normal, R.drawable.icon_collecting_light_selected},
            {R.drawable.icon_collecting_money_normal, R.drawable.icon_collecting_money_selected},
            {R.drawable.icon_collecting_walleye_normal, R.drawable.icon_collecting_walleye_selected},
            {R.drawable.icon_collecting_crown_normal, R.drawable.icon_collecting_crown_selected},
            {R.drawable.icon_collecting_accident_normal, R.drawable.icon_collecting_accident_selected}};
    /**
     * Index [cell][0] is used for state 0, and index [cell][1] is used for both state 1 and state
     * 2, so only the background color tells those two states apart.
     */
    private int[][] rowBIconIds = new int[][]{
            {R.drawable.icon_collecting_atom_normal, R.drawable.icon_collecting_atom_selected},
            {R.drawable.icon_collecting_emoticon_normal, R.drawable.icon_collecting_emoticon_selected},
            {R.drawable.icon_collecting_clock_normal, R.drawable.icon_collecting_clock_selected},
            {R.drawable.icon_collecting_wallet_normal, R.drawable.icon_collecting_wallet_selected},
            {R.drawable.icon_collecting_female_normal, R.drawable.icon_collecting_female_selected},
            {R.drawable.icon_collecting_book_normal, R.drawable.icon_collecting_book_selected},
            {R.drawable.icon_collecting_writing_normal, R.drawable.icon_collecting_writing_selected},
            {R.drawable.icon_collecting_palette_normal, R.drawable.icon_collecting_palette_selected},
            {R.drawable.icon_collecting_pc_normal, R.drawable.icon_collecting_pc_selected}};
    private int[][] rowCIconIds = new int[][]{
            {R.drawable.icon_collecting_skype_normal, R.drawable.icon_collecting_skype_selected},
            {R.drawable.icon_collecting_music_normal, R.drawable.icon_collecting_music_selected},
            {R.drawable.icon_collecting_stamp_normal, R.drawable.icon_collecting_stamp_selected},
            {R.drawable.icon_collecting_photo_normal, R.drawable.icon_collecting_photo_selected},
            {R.drawable.icon_collecting_dvd_normal, R.drawable.icon_collecting_dvd_selected},
            {R.drawable.icon_collecting_home_normal, R.drawable.icon_collecting_home_selected},
            {R.drawable.icon_collecting_heart_heart_normal, R.drawable.icon_collecting_heart_heart_selected},
            {R.drawable.icon_collecting_blow_normal, R.drawable.icon_collecting_blow_selected},
            {R.drawable.icon_collecting_battery_normal, R.drawable.icon_collecting_battery_selected}};
    private int[][] rowDIconIds = new int[][]{
            {R.drawable.icon_collecting_candy_normal, R.drawable.icon_collecting_candy_selected},
            {R.drawable.icon_collecting_audio_normal, R.drawable.icon_collecting_audio_selected},
            {R.drawable.icon_collecting_stairs_normal, R.drawable.icon_collecting_stairs_selected},
            {R.drawable.icon_collecting_hospital_normal, R.drawable.icon_collecting_hospital_selected},
            {R.drawable.icon_collecting_muscle_normal, R.drawable.icon_collecting_muscle_selected},
            {R.drawable.icon_collecting_apple_normal, R.drawable.icon_collecting_apple_selected},
            {R.drawable.icon_collecting_water_normal, R.drawable.icon_collecting_water_selected},
            {R.drawable.icon_collecting_spa_normal, R.drawable.icon_collecting_spa_selected},
            {R.drawable.icon_collecting_rice_normal, R.drawable.icon_collecting_rice_selected}};
    private int[][] rowEIconIds = new int[][]{
            {R.drawable.icon_collecting_book_accounts_normal, R.drawable.icon_collecting_book_accounts_selected},
            {R.drawable.icon_collecting_train_normal, R.drawable.icon_collecting_train_selected},
            {R.drawable.icon_collecting_merge_normal, R.drawable.icon_collecting_merge_selected},
            {R.drawable.icon_collecting_badge_normal, R.drawable.icon_collecting_badge_selected},
            {R.drawable.icon_collecting_home_owner_normal, R.drawable.icon_collecting_home_owner_selected},
            {R.drawable.icon_collecting_home_of_others_normal, R.drawable.icon_collecting_home_of_others_selected},
            {R.drawable.icon_collecting_isolation_normal, R.drawable.icon_collecting_isolation_selected},
            {R.drawable.icon_collecting_airplane_normal, R.drawable.icon_collecting_airplane_selected},
            {R.drawable.icon_collecting_car_normal, R.drawable.icon_collecting_car_selected}};

    // 자서전정보 5개 입력창
    private EditText[] lifeEditTexts = new EditText[5];
    /**
     * Holds the JSON last given to applyLifeData; it is null until then, and while it is null
     * validateBeforeLeave skips the comparison and lets the screen close.
     */
    private JSONObject lifeJson = null;

    // true 이면 비교 없이 그대로 복귀한다
    private boolean loaded = false;
    // 수정 요청이 성공했는지 여부
    public boolean modified = false;
    // 변경내용이 있는 상태에서 대화상자의 취소를 누른 경우 true
    public boolean cancelled = false;

    // 유효성 검사에서 걸린 삭제 대상 문구(콤마로 구분)
    private String deletedWords = "";
    /**
     * Bound and restyled once in onViewBound; it is not touched afterwards.
     */
    private TextView headerText;

    /**
     * The life_etc array from the last successful loadLifeHistory reply; entry i is the baseline
     * text for box i, and it stays null until that reply arrives.
     */
    private JSONArray lifeEtc = null;

    /**
     * Inflates the layout, sets up the base toolbar state and pan mode, and starts observing a
     * view-model LiveData whose first non-null response may reveal the customer-service panel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_life_modify, container, false);
        super.setupBaseView(view, inflater, container);
        super.setTitle(getString(R.string.modify));
        super.setOverlayVisible(true);
        super.setLeftButton(true, R.drawable.left_back);
        // Pan mode shifts the window to keep the focused text box in view when the soft keyboard
        // opens, instead of resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        screenName = "ProfileLifeModifyFragment";
        // onLifeInfoLoaded receives this same LiveData so that it can remove its observers after
        // the first non-null response.
        LiveData liveData = viewModel.getLiveData(66);
        try {
            // The observer is tied to the view lifecycle, so it is dropped when the view is
            // destroyed. getViewLifecycleOwner throws IllegalStateException when no view lifecycle
            // is available; the empty catch then leaves the observer unregistered, and the panel
            // is not shown.
            liveData.observe(getViewLifecycleOwner(),
                    response -> onLifeInfoLoaded(liveData, view, (ApiResponse) response));
        } catch (IllegalStateException e) {
        }
        return view;
    }

    /**
     * Repeats the toolbar and pan-mode setup from onCreateView, so the title, overlay, back button
     * and input mode are applied again each time the fragment resumes and not only on first
     * creation.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        setTitle(getString(R.string.modify));
        setOverlayVisible(true);
        setLeftButton(true, R.drawable.left_back);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * Binds every cell, label, text box and button in the layout, then fills the labels. It has to
     * run before applyLifeData or any tap, because those index the arrays filled here.
     */
    @Override
    public void onViewBound(View v) {
        headerText = (TextView) v.findViewById(R.id.textView);
        String initialText = headerText.getText().toString();
        // The header's layout text is cut at fixed offsets 0, 12, 20, 30 and 42 into five bold
        // pieces that alternate between the first color and white. The layout string must be at
        // least 42 characters long or substring throws, and any change to its wording needs these
        // offsets moved to match.
        headerText.setText(TextUtil.makeStyledText(initialText.substring(0, 12), Typeface.BOLD, Color.parseColor("#095278"), (int) headerText.getTextSize()));
        headerText.append(TextUtil.makeStyledText(initialText.substring(12, 20), Typeface.BOLD, Color.WHITE, (int) headerText.getTextSize()));
        headerText.append(TextUtil.makeStyledText(initialText.substring(20, 30), Typeface.BOLD, Color.parseColor("#095278"), (int) headerText.getTextSize()));
        headerText.append(TextUtil.makeStyledText(initialText.substring(30, 42), Typeface.BOLD, Color.WHITE, (int) headerText.getTextSize()));
        headerText.append(TextUtil.makeStyledText(initialText.substring(42, initialText.length()), Typeface.BOLD, Color.parseColor("#095278"), (int) headerText.getTextSize()));

        // viewA0 to viewA8 fill indexes 0 to 8 in order, and the same pattern repeats for the
        // labels and for rows B to E below.
        rowABackgrounds[0] = v.findViewById(R.id.viewA0);
        rowABackgrounds[1] = v.findViewById(R.id.viewA1);
        rowABackgrounds[2] = v.findViewById(R.id.viewA2);
        rowABackgrounds[3] = v.findViewById(R.id.viewA3);
        rowABackgrounds[4] = v.findViewById(R.id.viewA4);
        rowABackgrounds[5] = v.findViewById(R.id.viewA5);
        rowABackgrounds[6] = v.findViewById(R.id.viewA6);
        rowABackgrounds[7] = v.findViewById(R.id.viewA7);
        rowABackgrounds[8] = v.findViewById(R.id.viewA8);

        rowALabels[0] = (TextView) v.findViewById(R.id.textViewA0);
        rowALabels[1] = (TextView) v.findViewById(R.id.textViewA1);
        rowALabels[2] = (TextView) v.findViewById(R.id.textViewA2);
        rowALabels[3] = (TextView) v.findViewById(R.id.textViewA3);
        rowALabels[4] = (TextView) v.findViewById(R.id.textViewA4);
        rowALabels[5] = (TextView) v.findViewById(R.id.textViewA5);
        rowALabels[6] = (TextView) v.findViewById(R.id.textViewA6);
        rowALabels[7] = (TextView) v.findViewById(R.id.textViewA7);
        rowALabels[8] = (TextView) v.findViewById(R.id.textViewA8);

        rowBBackgrounds[0] = v.findViewById(R.id.viewB0);
        rowBBackgrounds[1] = v.findViewById(R.id.viewB1);
        rowBBackgrounds[2] = v.findViewById(R.id.viewB2);
        rowBBackgrounds[3] = v.findViewById(R.id.viewB3);
        rowBBackgrounds[4] = v.findViewById(R.id.viewB4);
        rowBBackgrounds[5] = v.findViewById(R.id.viewB5);
        rowBBackgrounds[6] = v.findViewById(R.id.viewB6);
        rowBBackgrounds[7] = v.findViewById(R.id.viewB7);
        rowBBackgrounds[8] = v.findViewById(R.id.viewB8);

        rowBLabels[0] = (TextView) v.findViewById(R.id.textViewB0);
        rowBLabels[1] = (TextView) v.findViewById(R.id.textViewB1);
        rowBLabels[2] = (TextView) v.findViewById(R.id.textViewB2);
        rowBLabels[3] = (TextView) v.findViewById(R.id.textViewB3);
        rowBLabels[4] = (TextView) v.findViewById(R.id.textViewB4);
        rowBLabels[5] = (TextView) v.findViewById(R.id.textViewB5);
        rowBLabels[6] = (TextView) v.findViewById(R.id.textViewB6);
        rowBLabels[7] = (TextView) v.findViewById(R.id.textViewB7);
        rowBLabels[8] = (TextView) v.findViewById(R.id.textViewB8);

        rowCBackgrounds[0] = v.findViewById(R.id.viewC0);
        rowCBackgrounds[1] = v.findViewById(R.id.viewC1);
        rowCBackgrounds[2] = v.findViewById(R.id.viewC2);
        rowCBackgrounds[3] = v.findViewById(R.id.viewC3);
        rowCBackgrounds[4] = v.findViewById(R.id.viewC4);
        rowCBackgrounds[5] = v.findViewById(R.id.viewC5);
        rowCBackgrounds[6] = v.findViewById(R.id.viewC6);
        rowCBackgrounds[7] = v.findViewById(R.id.viewC7);
        rowCBackgrounds[8] = v.findViewById(R.id.viewC8);

        rowCLabels[0] = (TextView) v.findViewById(R.id.textViewC0);
        rowCLabels[1] = (TextView) v.findViewById(R.id.textViewC1);
        rowCLabels[2] = (TextView) v.findViewById(R.id.textViewC2);
        rowCLabels[3] = (TextView) v.findViewById(R.id.textViewC3);
        rowCLabels[4] = (TextView) v.findViewById(R.id.textViewC4);
        rowCLabels[5] = (TextView) v.findViewById(R.id.textViewC5);
        rowCLabels[6] = (TextView) v.findViewById(R.id.textViewC6);
        rowCLabels[7] = (TextView) v.findViewById(R.id.textViewC7);
        rowCLabels[8] = (TextView) v.findViewById(R.id.textViewC8);

        rowDBackgrounds[0] = v.findViewById(R.id.viewD0);
        rowDBackgrounds[1] = v.findViewById(R.id.viewD1);
        rowDBackgrounds[2] = v.findViewById(R.id.viewD2);
        rowDBackgrounds[3] = v.findViewById(R.id.viewD3);
        rowDBackgrounds[4] = v.findViewById(R.id.viewD4);
        rowDBackgrounds[5] = v.findViewById(R.id.viewD5);
        rowDBackgrounds[6] = v.findViewById(R.id.viewD6);
        rowDBackgrounds[7] = v.findViewById(R.id.viewD7);
        rowDBackgrounds[8] = v.findViewById(R.id.viewD8);

        rowDLabels[0] = (TextView) v.findViewById(R.id.textViewD0);
        rowDLabels[1] = (TextView) v.findViewById(R.id.textViewD1);
        rowDLabels[2] = (TextView) v.findViewById(R.id.textViewD2);
        rowDLabels[3] = (TextView) v.findViewById(R.id.textViewD3);
        rowDLabels[4] = (TextView) v.findViewById(R.id.textViewD4);
        rowDLabels[5] = (TextView) v.findViewById(R.id.textViewD5);
        rowDLabels[6] = (TextView) v.findViewById(R.id.textViewD6);
        rowDLabels[7] = (TextView) v.findViewById(R.id.textViewD7);
        rowDLabels[8] = (TextView) v.findViewById(R.id.textViewD8);

        rowEBackgrounds[0] = v.findViewById(R.id.viewE0);
        rowEBackgrounds[1] = v.findViewById(R.id.viewE1);
        rowEBackgrounds[2] = v.findViewById(R.id.viewE2);
        rowEBackgrounds[3] = v.findViewById(R.id.viewE3);
        rowEBackgrounds[4] = v.findViewById(R.id.viewE4);
        rowEBackgrounds[5] = v.findViewById(R.id.viewE5);
        rowEBackgrounds[6] = v.findViewById(R.id.viewE6);
        rowEBackgrounds[7] = v.findViewById(R.id.viewE7);
        rowEBackgrounds[8] = v.findViewById(R.id.viewE8);

        rowELabels[0] = (TextView) v.findViewById(R.id.textViewE0);
        rowELabels[1] = (TextView) v.findViewById(R.id.textViewE1);
        rowELabels[2] = (TextView) v.findViewById(R.id.textViewE2);
        rowELabels[3] = (TextView) v.findViewById(R.id.textViewE3);
        rowELabels[4] = (TextView) v.findViewById(R.id.textViewE4);
        rowELabels[5] = (TextView) v.findViewById(R.id.textViewE5);
        rowELabels[6] = (TextView) v.findViewById(R.id.textViewE6);
        rowELabels[7] = (TextView) v.findViewById(R.id.textViewE7);
        rowELabels[8] = (TextView) v.findViewById(R.id.textViewE8);

        lifeEditTexts[0] = (EditText) v.findViewById(R.id.lifeTextView1);
        lifeEditTexts[1] = (EditText) v.findViewById(R.id.lifeTextView2);
        lifeEditTexts[2] = (EditText) v.findViewById(R.id.lifeTextView3);
        lifeEditTexts[3] = (EditText) v.findViewById(R.id.lifeTextView4);
        lifeEditTexts[4] = (EditText) v.findViewById(R.id.lifeTextView5);

        // 인생정보 5 개 EditText
        for (int i = 0; i < lifeEditTexts.length; i++) {
            // Each box gets the same emoji filter and its own watcher. setFilters replaces the
            // whole filter array, so the emoji filter is the only input filter left on the box,
            // and the watcher enforces the 30-character limit.
            final EditText edit = lifeEditTexts[i];

            edit.setFilters(new InputFilter[]{this.emojiFilter});
            edit.addTextChangedListener(new TextWatcher() {
                // Holds the box text as it was just before the latest edit. beforeTextChanged runs
                // before every change, so this is already set when afterTextChanged reads it.
                String previousText;

                public void afterTextChanged(Editable s) {
                    // 30자를 넘으면 이전 내용으로 되돌리고 경고창을 띄운다
                    if (s.length() > 30) {
                        // Restoring with setText re-enters this watcher, but the restored text had
                        // already been accepted at 30 characters or fewer, so the check does not
                        // fire a second time. Example: a box holding 30 characters gets one more
                        // typed, its length becomes 31, and the box goes back to the 30 characters
                        // with the cursor at index 29.
                        String restoredText = previousText;
                        edit.setText(restoredText);
                        try {
                            // The cursor is placed one position before the end of the restored
                            // text. When that text is empty the index is -1, setSelection throws
                            // IndexOutOfBoundsException, and the catch skips placing the cursor.
                            edit.setSelection(restoredText.length() - 1);
                        } catch (IndexOutOfBoundsException e) {
                        }

                        // The dialog only informs the user; its OK button does nothing because the
                        // text has already been reverted.
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.q_message_30_str)
                                .setPositiveButton(R.string.ok_btn_str,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
        }


        // Every cell button sends its taps to onClick below, which maps the button id to a row and
        // a zero-based cell index.
        v.findViewById(R.id.btn_rowA1).setOnClickListener(this);
        v.findViewById(R.id.btn_rowA2).setOnClickListener(this);
        v.findViewById(R.id.btn_rowA3).setOnClickListener(this);
        v.findViewById(R.id.btn_rowA4).setOnClickListener(this);
        v.findViewById(R.id.btn_rowA5).setOnClickListener(this);
        v.findViewById(R.id.btn_rowA6).setOnClickListener(this);
        v.findViewById(R.id.btn_rowA7).setOnClickListener(this);
        v.findViewById(R.id.btn_rowA8).setOnClickListener(this);
        v.findViewById(R.id.btn_rowA9).setOnClickListener(this);

        v.findViewById(R.id.btn_rowB1).setOnClickListener(this);
        v.findViewById(R.id.btn_rowB2).setOnClickListener(this);
        v.findViewById(R.id.btn_rowB3).setOnClickListener(this);
        v.findViewById(R.id.btn_rowB4).setOnClickListener(this);
        v.findViewById(R.id.btn_rowB5).setOnClickListener(this);
        v.findViewById(R.id.btn_rowB6).setOnClickListener(this);
        v.findViewById(R.id.btn_rowB7).setOnClickListener(this);
        v.findViewById(R.id.btn_rowB8).setOnClickListener(this);
        v.findViewById(R.id.btn_rowB9).setOnClickListener(this);

        v.findViewById(R.id.btn_rowC1).setOnClickListener(this);
        v.findViewById(R.id.btn_rowC2).setOnClickListener(this);
        v.findViewById(R.id.btn_rowC3).setOnClickListener(this);
        v.findViewById(R.id.btn_rowC4).setOnClickListener(this);
        v.findViewById(R.id.btn_rowC5).setOnClickListener(this);
        v.findViewById(R.id.btn_rowC6).setOnClickListener(this);
        v.findViewById(R.id.btn_rowC7).setOnClickListener(this);
        v.findViewById(R.id.btn_rowC8).setOnClickListener(this);
        v.findViewById(R.id.btn_rowC9).setOnClickListener(this);

        v.findViewById(R.id.btn_rowD1).setOnClickListener(this);
        v.findViewById(R.id.btn_rowD2).setOnClickListener(this);
        v.findViewById(R.id.btn_rowD3).setOnClickListener(this);
        v.findViewById(R.id.btn_rowD4).setOnClickListener(this);
        v.findViewById(R.id.btn_rowD5).setOnClickListener(this);
        v.findViewById(R.id.btn_rowD6).setOnClickListener(this);
        v.findViewById(R.id.btn_rowD7).setOnClickListener(this);
        v.findViewById(R.id.btn_rowD8).setOnClickListener(this);
        v.findViewById(R.id.btn_rowD9).setOnClickListener(this);

        v.findViewById(R.id.btn_rowE1).setOnClickListener(this);
        v.findViewById(R.id.btn_rowE2).setOnClickListener(this);
        v.findViewById(R.id.btn_rowE3).setOnClickListener(this);
        v.findViewById(R.id.btn_rowE4).setOnClickListener(this);
        v.findViewById(R.id.btn_rowE5).setOnClickListener(this);
        v.findViewById(R.id.btn_rowE6).setOnClickListener(this);
        v.findViewById(R.id.btn_rowE7).setOnClickListener(this);
        v.findViewById(R.id.btn_rowE8).setOnClickListener(this);
        v.findViewById(R.id.btn_rowE9).setOnClickListener(this);

        // Runs last because it writes into the label arrays bound above.
        applyCategoryLabels();
    }

    // 카테고리명을 해당하는 텍스트뷰에 붙인다.
    private void applyCategoryLabels() {
        // Each resource array supplies one row's category names in cell order. Row A's array
        // length drives the loop, so every array needs at least that many entries, and no more
        // than nine, which is the size of the label arrays.
        String[] rowALabelStrings = getResources().getStringArray(R.array.life_category_a);
        String[] rowBLabelStrings = getResources().getStringArray(R.array.life_category_b);
        String[] rowCLabelStrings = getResources().getStringArray(R.array.life_category_c);
        String[] rowDLabelStrings = getResources().getStringArray(R.array.life_category_d);
        String[] rowELabelStrings = getResources().getStringArray(R.array.life_category_e);

        for (int i = 0; i < rowALabelStrings.length; i++) {
            rowALabels[i].setText(rowALabelStrings[i]);
            rowBLabels[i].setText(rowBLabelStrings[i]);
            rowCLabels[i].setText(rowCLabelStrings[i]);
            rowDLabels[i].setText(rowDLabelStrings[i]);
            rowELabels[i].setText(rowELabelStrings[i]);
        }
    }

    /**
     * Dispatches the 45 cell buttons by id. Buttons are numbered from 1 and cell indexes from 0,
     * so btn_rowC4 toggles row C cell 3. Any other id matches no case and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rowA1:
                toggleRowA(0);
                break;
            case R.id.btn_rowA2:
                toggleRowA(1);
                break;
            case R.id.btn_rowA3:
                toggleRowA(2);
                break;
            case R.id.btn_rowA4:
                toggleRowA(3);
                break;
            case R.id.btn_rowA5:
                toggleRowA(4);
                break;
            case R.id.btn_rowA6:
                toggleRowA(5);
                break;
            case R.id.btn_rowA7:
                toggleRowA(6);
                break;
            case R.id.btn_rowA8:
                toggleRowA(7);
                break;
            case R.id.btn_rowA9:
                toggleRowA(8);
                break;
            case R.id.btn_rowB1:
                toggleRowB(0);
                break;
            case R.id.btn_rowB2:
                toggleRowB(1);
                break;
            case R.id.btn_rowB3:
                toggleRowB(2);
                break;
            case R.id.btn_rowB4:
                toggleRowB(3);
                break;
            case R.id.btn_rowB5:
                toggleRowB(4);
                break;
            case R.id.btn_rowB6:
                toggleRowB(5);
                break;
            case R.id.btn_rowB7:
                toggleRowB(6);
                break;
            case R.id.btn_rowB8:
                toggleRowB(7);
                break;
            case R.id.btn_rowB9:
                toggleRowB(8);
                break;
            case R.id.btn_rowC1:
                toggleRowC(0);
                break;
            case R.id.btn_rowC2:
                toggleRowC(1);
                break;
            case R.id.btn_rowC3:
                toggleRowC(2);
                break;
            case R.id.btn_rowC4:
                toggleRowC(3);
                break;
            case R.id.btn_rowC5:
                toggleRowC(4);
                break;
            case R.id.btn_rowC6:
                toggleRowC(5);
                break;
            case R.id.btn_rowC7:
                toggleRowC(6);
                break;
            case R.id.btn_rowC8:
                toggleRowC(7);
                break;
            case R.id.btn_rowC9:
                toggleRowC(8);
                break;
            case R.id.btn_rowD1:
                toggleRowD(0);
                break;
            case R.id.btn_rowD2:
                toggleRowD(1);
                break;
            case R.id.btn_rowD3:
                toggleRowD(2);
                break;
            case R.id.btn_rowD4:
                toggleRowD(3);
                break;
            case R.id.btn_rowD5:
                toggleRowD(4);
                break;
            case R.id.btn_rowD6:
                toggleRowD(5);
                break;
            case R.id.btn_rowD7:
                toggleRowD(6);
                break;
            case R.id.btn_rowD8:
                toggleRowD(7);
                break;
            case R.id.btn_rowD9:
                toggleRowD(8);
                break;
            case R.id.btn_rowE1:
                toggleRowE(0);
                break;
            case R.id.btn_rowE2:
                toggleRowE(1);
                break;
            case R.id.btn_rowE3:
                toggleRowE(2);
                break;
            case R.id.btn_rowE4:
                toggleRowE(3);
                break;
            case R.id.btn_rowE5:
                toggleRowE(4);
                break;
            case R.id.btn_rowE6:
                toggleRowE(5);
                break;
            case R.id.btn_rowE7:
                toggleRowE(6);
                break;
            case R.id.btn_rowE8:
                toggleRowE(7);
                break;
            case R.id.btn_rowE9:
                toggleRowE(8);
                break;
        }

    }

    /**
     * Each toggle method passes one row's arrays and its category number, 0 for A through 4 for E,
     * which cycleRowCell uses to pick that row's icon table.
     */
    private void toggleRowA(int col) {
        cycleRowCell(col, rowAStates, rowABackgrounds, rowALabels, 0);
    }

    private void toggleRowB(int col) {
        cycleRowCell(col, rowBStates, rowBBackgrounds, rowBLabels, 1);
    }

    private void toggleRowC(int col) {
        cycleRowCell(col, rowCStates, rowCBackgrounds, rowCLabels, 2);
    }

    private void toggleRowD(int col) {
        cycleRowCell(col, rowDStates, rowDBackgrounds, rowDLabels, 3);
    }

    private void toggleRowE(int col) {
        cycleRowCell(col, rowEStates, rowEBackgrounds, rowELabels, 4);
    }

    // 각 행의 셀을 누를 때마다 상태를 0 -> 1 -> 2 -> 0 으로 바꾸고, 셀의 배경색과 텍스트색, 아이콘을 바꾼다.
    private void cycleRowCell(int col, int states[], View backgrounds[], TextView labels[], int category) {
        // Only states 0 and 1 can step up. State 2 goes straight back to 0 in the else branch, and
        // the limits below never block that step.
        if (states[col] < 2) {
            // 추가하고자 하는 경우
            // 1.기존 선택 개수가 30개일때는 추가하지 못하게 한다.
            if (states[col] == 0) {
                // The 30-cell cap applies only when an unselected cell would become selected.
                // countFilledCells counts both state 1 and state 2, so a strongly selected cell
                // also takes one of the 30 places. The toast path returns before the state
                // changes, so the cell stays as it was.
                if (countFilledCells() == 30) {
                    if (countFilledCells() == 30) {
                        TextUtil.showToast(getActivity(), R.string.q_message_5_str);
                        return;
                    }
                }
            }

            // 2. 기존에 진하게 선택된 개수가 10개(최대치)일때는 진하게 선택하지 못하게 하고 경고창 띄운다.
            if (states[col] == 1) {
                // The 10-cell cap applies only to the step from 1 to 2. Example: with ten cells
                // already at 2, tapping an eleventh cell at 1 shows the dialog and leaves it at 1,
                // while tapping one of the ten drops it to 0 and frees a place under both caps.
                if (countHighlightedCells() == 10) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.q_message_6_str)
                            .setPositiveButton(R.string.ok_btn_str,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                    return;
                }
            }

            // 3. 상태를 한 단계 올린다.
            states[col]++;
        } else {
            // 삭제하려는 경우(2->0)
            states[col] = 0;
        }

        // 4. 바뀐 상태에 맞게 색상과 아이콘을 바꾼다.
        switch (states[col]) {
            // Unselected 상태
            case 0:
                // 색상변경 및 아이콘 변경
                backgrounds[col].setBackgroundColor(Color.TRANSPARENT);
                // State 0 gets a transparent background, blue text and the off icon from [col][0].
                // The category number decides which row's icon table is read.
                labels[col].setTextColor(Color.parseColor("#12aeff"));
                if (category == 0) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowAIconIds[col][0], 0, 0);
                } else if (category == 1) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowBIconIds[col][0], 0, 0);
                } else if (category == 2) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowCIconIds[col][0], 0, 0);
                } else if (category == 3) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowDIconIds[col][0], 0, 0);
                } else if (category == 4) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowEIconIds[col][0], 0, 0);
                } else {
                    // A category outside 0 to 4 is only logged and the label keeps its current
                    // icon; the toggle methods pass only 0 to 4.
                    Log.i("SomeDay", "category = " + category);
                }
                break;
            // 1회 지정 상태
            case 1:
                // 색상변경 및 아이콘 변경
                backgrounds[col].setBackgroundColor(Color.parseColor("#5ac7ff"));
                // State 1 uses white text and the on icon from [col][1] with its own background
                // color. State 2 below keeps the same text color and icon and changes only the
                // background.
                labels[col].setTextColor(Color.WHITE);
                if (category == 0) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowAIconIds[col][1], 0, 0);
                } else if (category == 1) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowBIconIds[col][1], 0, 0);
                } else if (category == 2) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowCIconIds[col][1], 0, 0);
                } else if (category == 3) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowDIconIds[col][1], 0, 0);
                } else if (category == 4) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowEIconIds[col][1], 0, 0);
                } else {
                    Log.i("SomeDay", "category = " + category);
                }
                break;
            // 2회지정상태(삭제직전)
            case 2:
                // 색상변경 및 아이콘 변경
                backgrounds[col].setBackgroundColor(Color.parseColor("#12aeff"));
                labels[col].setTextColor(Color.WHITE);
                if (category == 0) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowAIconIds[col][1], 0, 0);
                } else if (category == 1) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowBIconIds[col][1], 0, 0);
                } else if (category == 2) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowCIconIds[col][1], 0, 0);
                } else if (category == 3) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowDIconIds[col][1], 0, 0);
                } else if (category == 4) {
                    labels[col].setCompoundDrawablesWithIntrinsicBounds(0, rowEIconIds[col][1], 0, 0);
                } else {
                    Log.i("SomeDay", "category = " + category);
                }
                break;
        }
    }

    /**
     * 초기에 받아온 자서전정보와 화면상태가 다른지 검사한다.
     * 다르면 수정 여부를 묻는 대화창을 띄운다.
     *
     * @return 취소된 상태면 false, 비교할 데이터가 없으면 true, 그 외에는 변경된 내용이 있으면 true, 없으면 false
     */
    public boolean validateBeforeLeave() {
        // Once the user chooses cancel in the dialog below, cancelled is true, and nothing in this
        // class resets it, so every later call returns false without comparing or asking again.
        if (cancelled) {
            return false;
        }

        // With no baseline from applyLifeData there is nothing to compare, so the banner is hidden
        // and the screen can be left at once.
        if (loaded || lifeJson == null) {
            // 비교할 필요가 없으므로 그대로 복귀할 수 있다
            setBannerVisible(false, "");
            return true;
        }

        // 서버에서 받아온 상태와 지금 상태가 다른지 검사한다.
        boolean valueChanged = false;
        try {
            // 1. 각 행의 선택상태 변화
            String str = lifeJson.getString("life");
            String split[] = str.split(":");

            String[] rowStrings = split[0].split(",");
            for (int i = 0; i < rowAStates.length; i++) {
                // Integer.valueOf returns an Integer that is unboxed for the != test against an
                // int, so this compares numbers and not references.
                if (Integer.valueOf(rowStrings[i]) != rowAStates[i]) {
                    valueChanged = true;
                    break;
                }
            }

            if (!valueChanged) {
                rowStrings = split[1].split(",");
                for (int i = 0; i < rowBStates.length; i++) {
                    if (Integer.valueOf(rowStrings[i]) != rowBStates[i]) {
                        valueChanged = true;
                        break;
                    }
                }
            }

            if (!valueChanged) {
                rowStrings = split[2].split(",");
                for (int i = 0; i < rowCStates.length; i++) {
                    if (Integer.valueOf(rowStrings[i]) != rowCStates[i]) {
                        valueChanged = true;
                        break;
                    }
                }
            }

            if (!valueChanged) {
                rowStrings = split[3].split(",");
                for (int i = 0; i < rowDStates.length; i++) {
                    if (Integer.valueOf(rowStrings[i]) != rowDStates[i]) {
                        valueChanged = true;
                        break;
                    }
                }
            }

            if (!valueChanged) {
                rowStrings = split[4].split(",");
                for (int i = 0; i < rowEStates.length; i++) {
                    if (Integer.valueOf(rowStrings[i]) != rowEStates[i]) {
                        valueChanged = true;
                        break;
                    }
                }
            }

            // 2. 입력 내용의 변화
            if (!valueChanged && lifeEtc != null) {
                // The text boxes are compared only if every row matched and only after
                // loadLifeHistory has set lifeEtc. Box i is compared with entry i's content, so
                // lifeEtc is expected to have at most five entries. A difference in whitespace
                // alone counts as a change.
                for (int i = 0; i < lifeEtc.length(); i++) {
                    if (!lifeEditTexts[i].getText().toString().equals(lifeEtc.getJSONObject(i).getString("content"))) {
                        valueChanged = true;
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            // A JSONException, such as a missing life key, leaves valueChanged as it stood when
            // the exception hit. If no difference had been found by then, the method reports no
            // change and shows no dialog.
            e.printStackTrace();
        }

        // OK hands over to requestSave, which may still stop on a validation message. Cancel sets
        // cancelled before navigating back, so a later call to this method returns false straight
        // away.
        if (valueChanged) {
            // 변경된 내용이 있으므로 수정 여부를 묻는 대화창을 띄운다.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.q_message_12_str)
                    .setPositiveButton(R.string.ok_btn_str,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestSave();
                                }
                            })
                    .setNegativeButton(R.string.cancel_btn_str,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelled = true;
                                    setBannerVisible(false, getString(R.string.app_name));
                                    ((MainActivity) getActivity()).onBackPressed();
                                }
                            }).show();
        }

        // Returns true as soon as the dialog is shown, before the user answers. The answer is
        // acted on only through the dialog's buttons.
        return valueChanged;
    }

    // 5개 행(45개 전체셀)에서 선택된(상태 1 이상) 셀들의 개수를 계산한다
    public int countFilledCells() {
        // Scans all five state arrays in one nine-step loop and counts every state above 0. The
        // result runs from 0 to 45 and is compared with 30 in cycleRowCell and with 6 in
        // submitLife.
        int count = 0;
        for (int i = 0; i < rowAStates.length; i++) {
            if (rowAStates[i] > 0) count++;
            if (rowBStates[i] > 0) count++;
            if (rowCStates[i] > 0) count++;
            if (rowDStates[i] > 0) count++;
            if (rowEStates[i] > 0) count++;
        }
        return count;
    }

    // 5개 행(45개 전체셀)에서 진하게 선택된(상태 2) 셀들의 개수를 계산한다
    public int countHighlightedCells() {
        // Uses the same scan as countFilledCells but counts only state 2. cycleRowCell refuses new
        // strong selections once this reaches 10.
        int count = 0;
        for (int i = 0; i < rowAStates.length; i++) {
            if (rowAStates[i] == 2) count++;
            if (rowBStates[i] == 2) count++;
            if (rowCStates[i] == 2) count++;
            if (rowDStates[i] == 2) count++;
            if (rowEStates[i] == 2) count++;
        }
        return count;
    }

    // ------------------------------------------------------------------------
    // 서버연동 부분
    // ------------------------------------------------------------------------

    // MyLife 관련 정보 요청한다.
    public void loadLifeHistory() {
        // Sends getMylifeHistory with the current userNo in both user arguments and shows the
        // loading indicator until the callback runs.
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.getMylifeHistory("getMylifeHistory", AppConstants.userNo, AppConstants.userNo);

        showLoading();
        // ApiCallback's own onFailure and onSuccess run first, and both paths then call
        // restartDismissTimer.
        call.enqueue(new ApiCallback(activity, "getMylifeHistory") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject root) {
                super.onSuccess(root);

                restartDismissTimer();

                try {
                    // life_etc 내용(자서전 입력 내용)
                    lifeEtc = root.getJSONArray("life_etc");
                    for (int i = 0; i < lifeEtc.length(); i++) {
                        lifeEditTexts[i].setText(lifeEtc.getJSONObject(i).getString("content"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // 등록 서버 요청부분
    // ------------------------------------------------------------------------
    public void requestSave() {
        // When AppConfig has no server info, this shows the loading indicator and hands this
        // fragment to StringUtil.loadServerInfo; otherwise it submits at once.
        if (AppConfig.serverInfo == null) {
            showLoading();
            StringUtil.loadServerInfo(app, null, this, 3);
        } else {
            submitLife();
        }
    }

    /**
     * 서버에 수정 요청을 한다. 성공하면 이전 fragment 로 복귀한다
     */
    public void submitLife() {

        restartDismissTimer();

        // At least 6 cells must be in state 1 or 2. With fewer, a toast is shown and nothing is
        // checked or sent.
        if (countFilledCells() < 6) {
            TextUtil.showToast(getActivity(), R.string.q_message_8_str);
            return;
        }

        // 대화창 버튼을 눌렀을때 삭제 대상 문구가 포함된 입력창을 비운다
        DialogHelper helper = new DialogHelper();
        // The listener runs when the error dialog's button is pressed, after the checks below have
        // filled deletedWords. It splits that list on commas, trims each word, and empties every
        // box whose trimmed text contains one. Example: deletedWords "abc, xyz" yields "abc" and "
        // xyz", both trimmed, so a box holding "my xyz" is cleared and the others keep their text.
        helper.setButtonListener(new DialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sp[] = deletedWords.split(",");

                for (int i = 0; i < lifeEditTexts.length; i++) {
                    String inText = lifeEditTexts[i].getText().toString().trim();
                    for (String spv : sp) {
                        if (inText.contains(spv.trim())) {
                            lifeEditTexts[i].setText("");
                            break;
                        }
                    }
                }
            }
        });

        // 유효성 검사한다.
        deletedWords = "";
        // msg collects one section per failed check, with three line breaks between sections, and
        // deletedWords collects the flagged words joined with ", ". deletedWords is reset first so
        // that words from an earlier attempt do not clear boxes this time.
        String msg = "";
        List<String> lifes = new ArrayList<>();
        // Only non-empty trimmed box texts are checked, so a blank box never produces a flagged
        // word.
        for (int i = 0; i < lifeEditTexts.length; i++) {
            String val = lifeEditTexts[i].getText().toString().trim();
            if (val.length() > 0) {
                lifes.add(val);
            }
        }

        ValidationResult result;
        // 1. 불성실 문구 검사
        result = StringUtil.checkInsincerity(activity, "D", lifes);
        // All three checks get the same list with "D" as the second argument. A failing
        // insincerity or soundness result adds its words both to the message section and to
        // deletedWords.
        if (!result.valid) {
            Logger.log("checkValidate, step1(불성실), " + result.toString());
            msg += (StringUtil.isEmpty(msg) ? "" : "\n\n\n")
                    + String.format("%s\n\n※ 삭제 문구 : %s\n\n%s", getString(R.string.delete_insincerity),
                    result.words, getString(R.string.delete_except_me_str));

            // The separator is added only when deletedWords already has content. Example: first
            // words "a" give "a", and a later "b" makes it "a, b".
            deletedWords += StringUtil.isEmpty(deletedWords) ? result.words : ", " + result.words;
        }
        // 2. 건전하지 않은 문구 검사
        result = StringUtil.checkSoundness(activity, "D", lifes);
        if (!result.valid) {
            Logger.log("checkValidate, step2(건전), " + result.words);
            msg += (StringUtil.isEmpty(msg) ? "" : "\n\n\n")
                    + String.format("%s\n\n※ 삭제 문구 : %s\n\n%s", getString(R.string.delete_passivity),
                    result.words, getString(R.string.delete_except_me_str));
            deletedWords += StringUtil.isEmpty(deletedWords) ? result.words : ", " + result.words;
        }
        // 3. 입력 내용에 연락처 관련 부분이 있는지 검사한다.
        boolean hasContact = false;
        String str = "";
        HashMap<String, Object> checkResult = TextUtil.checkContact(activity, "D", lifes,
                AppConstants.contactPattern, AppConstants.contactKeywords);
        // checkContact reports through a map: isContact holds a Boolean and contact holds the
        // matched text. The casts assume both keys are present with those types.
        hasContact = (Boolean) checkResult.get("isContact");
        str = (String) checkResult.get("contact");

        if (hasContact) {
            Logger.log("checkValidate, step3(연락처), " + str);
            msg += (StringUtil.isEmpty(msg) ? "" : "\n\n\n")
                    + String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.delete_contact), str);
            deletedWords += !StringUtil.isEmpty(deletedWords) ? ", " + str : str;
        }

        // When any check failed, every collected section is shown in one dialog and nothing is
        // sent in this call.
        if (!StringUtil.isEmpty(msg)) {
            // 대화창을 띄운다. 버튼을 누르면 삭제 대상 문구가 포함된 입력창을 비운다.
            helper.showAlert(getActivity(), msg);
            return;
        }

        // 1. 행별 상태값은 콤마로, 행 사이는 콜론으로 구분해서 한 문자열로 만든다.
        String myLifeHistory = "";
        int i;
        // Each row writes its nine states with commas between them, breaking out before a trailing
        // comma, and a colon goes between rows. Example: with only row A cell 0 at 1 and row E
        // cell 8 at 2, the string starts "1,0,0,0,0,0,0,0,0:", then has three all-zero groups, and
        // ends "0,0,0,0,0,0,0,0,2". That is the format applyLifeData and validateBeforeLeave
        // parse.
        for (i = 0; i < rowAStates.length; i++) {
            myLifeHistory += String.valueOf(rowAStates[i]);
            if (i == rowAStates.length - 1) break;
            myLifeHistory += ",";
        }
        myLifeHistory += ":";
        for (i = 0; i < rowBStates.length; i++) {
            myLifeHistory += String.valueOf(rowBStates[i]);
            if (i == rowBStates.length - 1) break;
            myLifeHistory += ",";
        }
        myLifeHistory += ":";
        for (i = 0; i < rowCStates.length; i++) {
            myLifeHistory += String.valueOf(rowCStates[i]);
            if (i == rowCStates.length - 1) break;
            myLifeHistory += ",";
        }
        myLifeHistory += ":";
        for (i = 0; i < rowDStates.length; i++) {
            myLifeHistory += String.valueOf(rowDStates[i]);
            if (i == rowDStates.length - 1) break;
            myLifeHistory += ",";
        }
        myLifeHistory += ":";
        for (i = 0; i < rowEStates.length; i++) {
            myLifeHistory += String.valueOf(rowEStates[i]);
            if (i == rowEStates.length - 1) break;
            myLifeHistory += ",";
        }

        // 2. 등록하는 5개의 조각정보(no:, content:)
        String[] strNo = new String[]{"", "", "", "", ""};
        String[] strContent = new String[]{"", "", "", "", ""};

        // 초기에 로드된 항목들과 대응되도록 데이터를 전달한다.
        for (i = 0; i < AppConstants.lifeTexts.size(); i++) {
            // Slot i pairs the no of shared lifeTexts entry i with the trimmed text of box i, and
            // slots past the size of lifeTexts stay as empty strings. Example: with three loaded
            // entries, slots 3 and 4 are sent with an empty no and empty content. lifeTexts is
            // expected to hold at most five entries.
            Map item = (Map) AppConstants.lifeTexts.get(i);
            strNo[i] = (String) item.get("no");
            strContent[i] = lifeEditTexts[i].getText().toString().trim();
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // modifyLife gets the user, the encoded grid, the five numbers and then the five texts,
        // each set in slot order.
        Call<JsonObject> call = service.modifyLife(
                "modifyLife",
                AppConstants.userNo,
                myLifeHistory,
                strNo[0], strNo[1], strNo[2], strNo[3], strNo[4], strContent[0],
                strContent[1], strContent[2], strContent[3],
                strContent[4]);

        // 3. 인생정보 수정 요청하고, 결과 메시지를 띄운다.
        showLoading();
        // Shared data is updated only in onSuccess, so a failed request leaves AppConstants as it
        // was, and the screen stays open for another try.
        call.enqueue(new ApiCallback(activity, "modifyLife") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject root) {
                super.onSuccess(root);
                restartDismissTimer();

                // 저장한 행별 상태값을 공용 데이터에 반영한다.
                for (int i = 0; i < rowAStates.length; i++) {
                    // Rows A to E are copied into AppConstants.lifeStates rows 0 to 4, so any code
                    // that reads the shared grid sees the state that was just saved.
                    AppConstants.lifeStates[0][i] = rowAStates[i];
                    AppConstants.lifeStates[1][i] = rowBStates[i];
                    AppConstants.lifeStates[2][i] = rowCStates[i];
                    AppConstants.lifeStates[3][i] = rowDStates[i];
                    AppConstants.lifeStates[4][i] = rowEStates[i];
                }

                // 수정된 입력 내용도 반영한다.
                for (int i = 0; i < AppConstants.lifeTexts.size(); i++) {
                    // Each shared lifeTexts entry takes the text of the box at the same position.
                    Map item = (Map) AppConstants.lifeTexts.get(i);
                    item.put("content", lifeEditTexts[i].getText().toString());
                }

                // Set only here in this class, after the server reports success; it is public so
                // other code can read it.
                modified = true;

                // 수정 완료 대화창
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.q_message_2_str)
                        .setPositiveButton(R.string.ok_btn_str,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // 화면 갱신없이 이전 화면으로 복귀한다.
                                        setBannerVisible(false, getString(R.string.app_name));
                                        // The banner is hidden and back navigation runs only when
                                        // this button is pressed, so the screen stays until the
                                        // user confirms.
                                        activity.onBackPressed();
                                    }
                                }).show();

            }
        });
    }


    // ------------------------------------------------------------------------
    // 서버에서 로드한 데이터를 화면표시용 데이터에 관한 처리
    // ------------------------------------------------------------------------
    // life	String	행별 셀 상태값을 ","와 ":" 기호로 구분한 문자열
    public void applyLifeData(JSONObject root) {
        try {
            // lifeJson is stored before the life key is read. Even if parsing fails below,
            // validateBeforeLeave then treats this object as its baseline.
            lifeJson = root;

            String strParam = root.getString("life");

            // 1. 내 인생정보 매트릭스 선택상태값 분류처리
            String split[] = strParam.split(":");
            // Group j picks row A to E and position i picks the cell; the five-way switch only
            // selects which row's arrays to write into.
            for (int j = 0; j < split.length; j++) {
                String[] rowString = split[j].split(",");
                for (int i = 0; i < rowString.length; i++) {
                    TextView label = null;
                    View background = null;
                    int states[] = null;
                    int selectedColor[] = null;

                    switch (j) {
                        case 0:
                            label = rowALabels[i];
                            background = rowABackgrounds[i];
                            selectedColor = rowAIconIds[i];
                            states = rowAStates;
                            break;
                        case 1:
                            label = rowBLabels[i];
                            background = rowBBackgrounds[i];
                            selectedColor = rowBIconIds[i];
                            states = rowBStates;
                            break;
                        case 2:
                            label = rowCLabels[i];
                            background = rowCBackgrounds[i];
                            selectedColor = rowCIconIds[i];
                            states = rowCStates;
                            break;
                        case 3:
                            label = rowDLabels[i];
                            background = rowDBackgrounds[i];
                            selectedColor = rowDIconIds[i];
                            states = rowDStates;
                            break;
                        case 4:
                            label = rowELabels[i];
                            background = rowEBackgrounds[i];
                            selectedColor = rowEIconIds[i];
                            states = rowEStates;
                            break;
                    }

                    // Any state other than 0 or 1 is drawn like state 2 but stored as its own
                    // number. Here state 0 gets a white background, while cycleRowCell sets a
                    // transparent one.
                    int state = Integer.valueOf(rowString[i]);
                    if (state == 0) {
                        // Unselected 상태
                        label.setTextColor(Color.parseColor("#12aeff"));
                        background.setBackgroundColor(Color.parseColor("#ffffff"));
                        label.setCompoundDrawablesWithIntrinsicBounds(0, selectedColor[0], 0, 0);
                    } else if (state == 1) {
                        // 1회 지정 상태
                        label.setTextColor(Color.WHITE);
                        background.setBackgroundColor(Color.parseColor("#5ac7ff"));
                        label.setCompoundDrawablesWithIntrinsicBounds(0, selectedColor[1], 0, 0);
                    } else {
                        // 삭제 직전 2회 지정 상태
                        label.setTextColor(Color.WHITE);
                        background.setBackgroundColor(Color.parseColor("#12aeff"));
                        label.setCompoundDrawablesWithIntrinsicBounds(0, selectedColor[1], 0, 0);
                    }
                    // Writing the states makes the loaded grid the starting point for taps and for
                    // the change check, which compares against this same string.
                    states[i] = state;
                }
            }

            // 2. 입력 내용 이력을 요청한다.
            loadLifeHistory();

        } catch (JSONException e) {
            // A missing life key ends here without requesting the text history, so the boxes are
            // not filled and lifeEtc is not reloaded.
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When a hardware keyboard is exposed, the activity's bottom_container is hidden, and it
        // comes back when the keyboard is hidden again. An undefined keyboard state leaves the
        // container as it is.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            getActivity().findViewById(R.id.bottom_container).setVisibility(View.GONE);

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            getActivity().findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);
        }
    }

    // 화면 설정값을 받으면 관찰을 멈추고, 필요한 경우 고객센터 안내 영역을 보여준다
    private void onLifeInfoLoaded(LiveData<ApiResponse> liveData, View container, ApiResponse response) {
        // A null value is ignored and observation continues. The first real response removes every
        // observer tied to the view lifecycle, so the body is handled only once.
        if (response == null) return;
        liveData.removeObservers(getViewLifecycleOwner());
        try {
            // The panel is shown only when the body parses as JSON, has a visibility object and
            // its modify_life_cs is 1. Any other outcome, including a parse error, returns with
            // the layout as it was inflated.
            JSONObject root = new JSONObject(response.getBody());
            JSONObject visibilityObj = root.optJSONObject("visibility");
            if (visibilityObj == null) return;
            int modify_life_cs = visibilityObj.optInt("modify_life_cs", 0);
            if (modify_life_cs != 1) return;
            // main_container is passed to showCsPanel as the view to fill and make visible.
            LinearLayout mainLayout = (LinearLayout) container.findViewById(R.id.main_container);
            showCsPanel(mainLayout);
        } catch (JSONException e) {
        }
    }

    private void showCsPanel(View lifeInfo) {
        // The panel content comes from AppConfig.csInfo. When that is null, the given view is
        // hidden instead.
        JSONObject config = AppConfig.csInfo;
        if (config != null) {
            // optString returns an empty string for a missing key, so an absent text shows as
            // blank. optJSONArray returns null for a missing key, and the bold loops are then
            // skipped.
            String csText1 = config.optString("text_cs1");
            String csText2 = config.optString("text_cs2");
            String buttonTitle = config.optString("cs_btn_title");
            String text_cs1_bold_color = config.optString("text_cs1_bold_color");
            JSONArray cs1BoldArr = config.optJSONArray("text_cs1_bold_arr");
            JSONArray cs2BoldArr = config.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder sb = new SpannableStringBuilder(csText1);
            // Each listed target in the first text is made bold and given text_cs1_bold_color; the
            // second text only gets bold spans.
            if (null != cs1BoldArr) {
                for (int i = 0; i < cs1BoldArr.length(); i++) {
                    String boldTarget = cs1BoldArr.optString(i);
                    TextUtil.setBoldSpan(activity, sb, csText1, boldTarget, TextUtil.boldFont);
                    TextUtil.setColorSpan(sb, csText1, boldTarget, text_cs1_bold_color);
                }
            }

            AnyTextView tv1 = lifeInfo.findViewById(R.id.life_cs1);
            AnyTextView tv2 = lifeInfo.findViewById(R.id.life_cs2);
            AnyTextView b1 = lifeInfo.findViewById(R.id.life_cs1_btn);
            RelativeLayout btnCont = lifeInfo.findViewById(R.id.life_cs1_btn_cont);

            tv1.setText(sb);

            sb = new SpannableStringBuilder(csText2);
            if (null != cs2BoldArr) {
                for (int i = 0; i < cs2BoldArr.length(); i++) {
                    String boldTarget = cs2BoldArr.optString(i);
                    TextUtil.setBoldSpan(activity, sb, csText2, boldTarget, TextUtil.boldFont);
                }
            }
            tv2.setText(sb);
            b1.setText(buttonTitle);

            // The whole button container takes the tap, not only its label. It opens page 39 with
            // from set to 15 and complete_btn set to true, and only when the host activity is a
            // MainActivity.
            btnCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("from", 15);
                    args.putBoolean("complete_btn", true);

                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).openPage(39, args);
                    }
                }
            });

            // Visibility is set after every text and the listener are in place, so the panel
            // appears complete.
            lifeInfo.setVisibility(View.VISIBLE);
        } else {
            if (null != lifeInfo) {
                lifeInfo.setVisibility(View.GONE);
            }
        }

    }
}
