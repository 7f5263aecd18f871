/*
 * Runs one signup screen where the user taps 45 items, in five groups of nine, and fills five
 * free-text fields of up to 30 characters. Each item cycles through states 0, 1 and 2 in cip(),
 * which caps the total in state 1 or 2 at 30 and the number in state 2 at 10. The per-group state
 * arrays and field texts are copied to AppConstants.lifeStates and lifeTexts on back and on next,
 * and onCreate rebuilds the screen from those globals. onNext requires at least six selections and
 * runs three text checks; it either shows an alert listing the rejected phrases, which clears the
 * matching fields on confirm, or saves and posts everything through submitSignup(). submitSignup()
 * opens the physical input step once the request succeeds.
 */
package com.peldavio.someday.activity;

import com.peldavio.someday.R;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;
import app.callback.DialogClickListener;
import app.validation.ValidationResult;
import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignupLifeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The five itemTexts and itemViews arrays each hold one group's nine items, with index 0 to 8
     * for items _1 to _9, and initViews() fills them. cip() reads them by the same index as the
     * state arrays, so they must be bound before any cip() call.
     */
    private TextView[] itemTexts1 = new TextView[9];
    private TextView[] itemTexts2 = new TextView[9];
    private TextView[] itemTexts3 = new TextView[9];
    private TextView[] itemTexts4 = new TextView[9];
    private TextView[] itemTexts5 = new TextView[9];
    private View[] itemViews1 = new View[9];
    private View[] itemViews2 = new View[9];
    private View[] itemViews3 = new View[9];
    private View[] itemViews4 = new View[9];
    private View[] itemViews5 = new View[9];
    /**
     * The five free-text fields, in on-screen order. That order decides which lifeTexts entry and
     * which request argument each field's text becomes.
     */
    private EditText[] freeTextEdits = new EditText[5];
    /**
     * Each row is the icon pair for one item. cip() draws entry [0] in state 0 and entry [1] in
     * states 1 and 2.
     */
    private int[][] itemIcons1 = {{R.drawable.life_item_1_1_blue, R.drawable.life_item_1_1_white}, {R.drawable.life_item_1_2_blue, R.drawable.life_item_1_2_white}, {R.drawable.life_item_1_3_blue, R.drawable.life_item_1_3_white},
            {R.drawable.life_item_1_4_blue, R.drawable.life_item_1_4_white}, {R.drawable.life_item_1_5_blue, R.drawable.life_item_1_5_white}, {R.drawable.life_item_1_6_blue, R.drawable.life_item_1_6_white}, {R.drawable.life_item_1_7_blue, R.drawable.life_item_1_7_white},
            {R.drawable.life_item_1_8_blue, R.drawable.life_item_1_8_white}, {R.drawable.life_item_1_9_blue, R.drawable.life_item_1_9_white}};
    private int[][] itemIcons2 = {{R.drawable.life_item_2_1_blue, R.drawable.life_item_2_1_white}, {R.drawable.life_item_2_2_blue, R.drawable.life_item_2_2_white}, {R.drawable.life_item_2_3_blue, R.drawable.life_item_2_3_white},
            {R.drawable.life_item_2_4_blue, R.drawable.life_item_2_4_white}, {R.drawable.life_item_2_5_blue, R.drawable.life_item_2_5_white}, {R.drawable.life_item_2_6_blue, R.drawable.life_item_2_6_white}, {R.drawable.life_item_2_7_blue, R.drawable.life_item_2_7_white},
            {R.drawable.life_item_2_8_blue, R.drawable.life_item_2_8_white}, {R.drawable.life_item_2_9_blue, R.drawable.life_item_2_9_white}};
    private int[][] itemIcons3 = {{R.drawable.life_item_3_1_blue, R.drawable.life_item_3_1_white}, {R.drawable.life_item_3_2_blue, R.drawable.life_item_3_2_white}, {R.drawable.life_item_3_3_blue, R.drawable.life_item_3_3_white},
            {R.drawable.life_item_3_4_blue, R.drawable.life_item_3_4_white}, {R.drawable.life_item_3_5_blue, R.drawable.life_item_3_5_white}, {R.drawable.life_item_3_6_blue, R.drawable.life_item_3_6_white}, {R.drawable.life_item_3_7_blue, R.drawable.life_item_3_7_white},
            {R.drawable.life_item_3_8_blue, R.drawable.life_item_3_8_white}, {R.drawable.life_item_3_9_blue, R.drawable.life_item_3_9_white}};
    private int[][] itemIcons4 = {{R.drawable.life_item_4_1_blue, R.drawable.life_item_4_1_white}, {R.drawable.life_item_4_2_blue, R.drawable.life_item_4_2_white}, {R.drawable.life_item_4_3_blue, R.drawable.life_item_4_3_white},
            {R.drawable.life_item_4_4_blue, R.drawable.life_item_4_4_white}, {R.drawable.life_item_4_5_blue, R.drawable.life_item_4_5_white}, {R.drawable.life_item_4_6_blue, R.drawable.life_item_4_6_white}, {R.drawable.life_item_4_7_blue, R.drawable.life_item_4_7_white},
            {R.drawable.life_item_4_8_blue, R.drawable.life_item_4_8_white}, {R.drawable.life_item_4_9_blue, R.drawable.life_item_4_9_white}};
    private int[][] itemIcons5 = {{R.drawable.life_item_5_1_blue, R.drawable.life_item_5_1_white}, {R.drawable.life_item_5_2_blue, R.drawable.life_item_5_2_white}, {R.drawable.life_item_5_3_blue, R.drawable.life_item_5_3_white},
            {R.drawable.life_item_5_4_blue, R.drawable.life_item_5_4_white}, {R.drawable.life_item_5_5_blue, R.drawable.life_item_5_5_white}, {R.drawable.life_item_5_6_blue, R.drawable.life_item_5_6_white}, {R.drawable.life_item_5_7_blue, R.drawable.life_item_5_7_white},
            {R.drawable.life_item_5_8_blue, R.drawable.life_item_5_8_white}, {R.drawable.life_item_5_9_blue, R.drawable.life_item_5_9_white}};
    /**
     * Holds the phrases rejected by the last onNext() check, joined with ", ". The alert's button
     * listener reads it to decide which fields to clear.
     */
    private String removedWords = "";
    private TextView guideText;
    /**
     * Per-item states of group 1. 0 is unselected and 1 and 2 are the two selected levels; group 2
     * to 5 arrays follow the same rule.
     */
    private int[] itemStates1 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] itemStates2 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] itemStates3 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] itemStates4 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] itemStates5 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Restores the previous text and warns when the input grows beyond 30 characters.
    class LengthLimitWatcher implements TextWatcher {
        /**
         * Text as it was just before the latest edit, kept so an edit that goes over the limit can
         * be undone.
         */
        String previousString;
        private final EditText editText;

        LengthLimitWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before every change, so the snapshot always holds the last text this watcher
            // let stand.
            this.previousString = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole edit is undone rather than cut down. For example, a 29-character text plus
            // a 5-character paste gives 34, and the field goes back to the 29 characters.
            if (s.length() > 30) {
                // setText fires this watcher again, this time with the earlier, shorter text.
                editText.setText(this.previousString);
                // The dialog can't be cancelled, so it is only closed through OK, which puts the
                // cursor back in place.
                new AlertDialog.Builder(SignupLifeActivity.this).setMessage(R.string.life_free_text_max_msg).setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Places the cursor after the trimmed length, which never exceeds the real
                        // length, so the index stays in range.
                        editText.setSelection(editText.getText().toString().trim().length());
                    }
                }).setCancelable(false).show();
            }
        }
    }

    /**
     * Opens the next signup step without calling finish(), so this activity stays below it.
     */
    private void openPhysicalInput() {
        startActivity(new Intent(this, SignupPhysicalInputActivity.class));
    }

    /**
     * Each of cip1 to cip5 passes one group's state, icon, view and text arrays to cip(); this one
     * binds group 4. index must be 0 to 8.
     */
    private void cip4(int index) {
        cip(index, this.itemStates4, this.itemIcons4, this.itemViews4, this.itemTexts4);
    }

    private void cip2(int index) {
        cip(index, this.itemStates2, this.itemIcons2, this.itemViews2, this.itemTexts2);
    }

    private void cip1(int index) {
        cip(index, this.itemStates1, this.itemIcons1, this.itemViews1, this.itemTexts1);
    }

    private void cip3(int index) {
        cip(index, this.itemStates3, this.itemIcons3, this.itemViews3, this.itemTexts3);
    }

    private void cip5(int index) {
        cip(index, this.itemStates5, this.itemIcons5, this.itemViews5, this.itemTexts5);
    }

    // Cycles an item through the states 0 -> 1 -> 2 -> 0 and updates its look.
    private void cip(int index, int[] states, int[][] icons, View[] views, TextView[] texts) {
        // States 0 and 1 move up by one, subject to the limits below, and state 2 always wraps
        // back to 0 with no check.
        if (states[index] < 2) {
            if (states[index] == 0) {
                // Selecting a new item is refused once 30 items are already in state 1 or 2. The
                // state stays unchanged and the view is not redrawn. For example, with 29 selected
                // one more tap succeeds, and the next tap on an unselected item shows the toast.
                if (countSelected() == 30 && countSelected() == 30) {
                    TextUtil.showToast(this, R.string.life_max_select_msg);
                    return;
                }
            } else if (states[index] == 1 && countSpecificValue() == 10) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(R.string.life_max_favorite_msg);
                alertBuilder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertBuilder.setCancelable(false);
                alertBuilder.show();
                return;
            }
            states[index] = states[index] + 1;
        } else {
            states[index] = 0;
        }
        // Redraws the item for its new state. Only state 0 uses the blue icon and blue text;
        // states 1 and 2 differ only in background color.
        switch (states[index]) {
            case 0:
                // A color value of 0 is fully transparent, which clears the selected background.
                views[index].setBackgroundColor(0);
                texts[index].setTextColor(Color.parseColor("#12aeff"));
                texts[index].setCompoundDrawablesWithIntrinsicBounds(0, icons[index][0], 0, 0);
                return;
            case 1:
                views[index].setBackgroundColor(Color.parseColor("#5ac7ff"));
                // -1 is 0xFFFFFFFF, opaque white text.
                texts[index].setTextColor(-1);
                texts[index].setCompoundDrawablesWithIntrinsicBounds(0, icons[index][1], 0, 0);
                return;
            case 2:
                views[index].setBackgroundColor(Color.parseColor("#12aeff"));
                texts[index].setTextColor(-1);
                texts[index].setCompoundDrawablesWithIntrinsicBounds(0, icons[index][1], 0, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Counts items in state 1 or 2 across all five groups, from 0 to 45. The loop bound comes from
     * group 1 and relies on every group having nine entries. cip() caps this count at 30, and
     * onNext() needs at least 6.
     */
    public int countSelected() {
        int cnt = 0;
        int i = 0;
        while (i < this.itemStates1.length) {
            if (this.itemStates1[i] > 0) {
                cnt++;
            }
            if (this.itemStates2[i] > 0) {
                cnt++;
            }
            if (this.itemStates3[i] > 0) {
                cnt++;
            }
            if (this.itemStates4[i] > 0) {
                cnt++;
            }
            if (this.itemStates5[i] > 0) {
                cnt++;
            }
            i++;
        }
        return cnt;
    }

    /**
     * Counts items in state 2 only, across all 45. cip() uses it to stop a further move to state 2
     * once the count reaches 10.
     */
    public int countSpecificValue() {
        int cnt = 0;
        int i = 0;
        while (i < this.itemStates1.length) {
            if (this.itemStates1[i] == 2) {
                cnt++;
            }
            if (this.itemStates2[i] == 2) {
                cnt++;
            }
            if (this.itemStates3[i] == 2) {
                cnt++;
            }
            if (this.itemStates4[i] == 2) {
                cnt++;
            }
            if (this.itemStates5[i] == 2) {
                cnt++;
            }
            i++;
        }
        return cnt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_life);
        // The same counter i is reused by the text-restore loop below.
        int i = 0;
        // Each saved state is stepped back once so that cip() moves it forward to the saved value.
        while (i < this.itemStates1.length) {
            // A saved 0 is preset to 2, which cip() wraps back to 0. A saved 1 is preset to 0 and
            // cip() steps it to 1, and a saved 2 is preset to 1 and becomes 2. Because cip() also
            // redraws, this loop paints every item as well as setting its state.
            this.itemStates1[i] = AppConstants.lifeStates[0][i] == 0 ? 2 : AppConstants.lifeStates[0][i] - 1;
            cip1(i);
            this.itemStates2[i] = AppConstants.lifeStates[1][i] == 0 ? 2 : AppConstants.lifeStates[1][i] - 1;
            cip2(i);
            this.itemStates3[i] = AppConstants.lifeStates[2][i] == 0 ? 2 : AppConstants.lifeStates[2][i] - 1;
            cip3(i);
            this.itemStates4[i] = AppConstants.lifeStates[3][i] == 0 ? 2 : AppConstants.lifeStates[3][i] - 1;
            cip4(i);
            this.itemStates5[i] = AppConstants.lifeStates[4][i] == 0 ? 2 : AppConstants.lifeStates[4][i] - 1;
            cip5(i);
            i++;
        }
        // lifeTexts may hold at most five entries, one per field, or the array index overflows.
        // When it is empty, the fields keep whatever text they already have.
        for (i = 0; i < AppConstants.lifeTexts.size(); i++) {
            this.freeTextEdits[i].setText((CharSequence) ((Map) AppConstants.lifeTexts.get(i)).get("content"));
        }
        // Passes the screen key "signup_life" together with fixed default arguments.
        labelProvider.checkAvailablePopup("signup_life", 0, false, 0, 0, 0);
    }

    /**
     * Routes through onBackPressed() so the states and texts are saved the same way as with the
     * system back key.
     */
    public void onPrev(View v) {
        onBackPressed();
    }

    public void onNext(View v) {
        // Fewer than six selected items (states 1 or 2) stops here, before any text check or save.
        if (countSelected() < 6) {
            TextUtil.showToast(this, R.string.life_min_select_msg);
            return;
        }
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Each rejected phrase is trimmed, so the ", " joiner leaves no stray space. Any
                // field containing any one phrase is emptied as a whole. For example, "abc, 123"
                // gives "abc" and "123", and a field "say 123 now" is cleared.
                String[] words = SignupLifeActivity.this.removedWords.split(",");
                for (int j = 0; j < SignupLifeActivity.this.freeTextEdits.length; j++) {
                    String text = SignupLifeActivity.this.freeTextEdits[j].getText().toString().trim();
                    for (String word : words) {
                        if (text.contains(word.trim())) {
                            SignupLifeActivity.this.freeTextEdits[j].setText("");
                            break;
                        }
                    }
                }
            }
        });
        // Both the message and removedWords are reset on every press, so phrases from an earlier
        // attempt don't carry over.
        String message = "";
        this.removedWords = "";
        // Only non-empty trimmed texts are checked. This drops the link between texts and fields,
        // which is why the listener above searches every field for the phrases.
        List<String> texts = new ArrayList();
        for (int i = 0; i < this.freeTextEdits.length; i++) {
            String str = this.freeTextEdits[i].getText().toString().trim();
            if (str.length() > 0) {
                texts.add(str);
            }
        }
        // The first check's result opens the message. Its section lists result.invalidWords
        // between a lead-in string and the shared footer.
        ValidationResult result = StringUtil.validateStep1(this, "D", texts);
        if (!result.valid) {
            Logger.log("checkValidate, step1(불성실), " + result.toString());
            message = "" + (StringUtil.isEmpty("") ? "" : "\n\n\n") + String.format("%s\n\n※ 삭제 문구 : %s\n\n%s", new Object[]{getString(R.string.life_delete_insincere), result.invalidWords, getString(R.string.delete_guide_footer)});
            // Adds to the rejected list with ", " between entries. For example, step1 giving "x"
            // and step2 giving "y" yields "x, y".
            this.removedWords += StringUtil.isEmpty(this.removedWords) ? result.invalidWords : ", " + result.invalidWords;
        }
        ValidationResult result2 = StringUtil.validateStep2(this, "D", texts);
        if (!result2.valid) {
            Logger.log("checkValidate, step2(건전), " + result2.invalidWords);
            // Later sections are separated from earlier ones by blank lines, added only when the
            // message already has text.
            message = message + (StringUtil.isEmpty(message) ? "" : "\n\n\n") + String.format("%s\n\n※ 삭제 문구 : %s\n\n%s", new Object[]{getString(R.string.life_delete_unhealthy), result2.invalidWords, getString(R.string.delete_guide_footer)});
            this.removedWords += StringUtil.isEmpty(this.removedWords) ? result2.invalidWords : ", " + result2.invalidWords;
        }
        // The returned map must hold a Boolean under "isContact" and a String under "contact". A
        // missing "isContact" would make the unboxing on the next line throw.
        HashMap<String, Object> map = TextUtil.validateContact(this, "D", texts, AppConstants.contactFields, AppConstants.contactLabels);
        boolean isContact = ((Boolean) map.get("isContact")).booleanValue();
        String contact = (String) map.get("contact");
        if (isContact) {
            Logger.log("checkValidate, step3(연락처), " + contact);
            // Unlike the two sections above, the contact section has no footer string.
            message = message + (!StringUtil.isEmpty(message) ? "\n\n\n" : "") + String.format("%s\n\n※ 삭제 문구 : %s", new Object[]{getString(R.string.life_delete_contact), contact});
            this.removedWords += !StringUtil.isEmpty(this.removedWords) ? ", " + contact : contact;
        }
        // Any failed check blocks both the save and the request, and the states are not copied to
        // AppConstants on this path. The fields are cleared only once the user presses the alert's
        // button.
        if (!StringUtil.isEmpty(message)) {
            dialogHelper.showAlert(this, message);
            return;
        }
        // Copies all 45 states into the shared array, which is what onCreate restores from when
        // the screen is opened again.
        for (int j = 0; j < this.itemStates1.length; j++) {
            AppConstants.lifeStates[0][j] = this.itemStates1[j];
            AppConstants.lifeStates[1][j] = this.itemStates2[j];
            AppConstants.lifeStates[2][j] = this.itemStates3[j];
            AppConstants.lifeStates[3][j] = this.itemStates4[j];
            AppConstants.lifeStates[4][j] = this.itemStates5[j];
        }
        // Rebuilds lifeTexts as exactly five maps in field order, holding the raw, untrimmed text.
        // submitSignup() reads entries 0 to 4, so all five must be present.
        AppConstants.lifeTexts.clear();
        for (int i = 0; i < this.freeTextEdits.length; i++) {
            Map<String, String> hashMap = new HashMap();
            hashMap.put("no", "0");
            hashMap.put("content", this.freeTextEdits[i].getText().toString());
            AppConstants.lifeTexts.add(hashMap);
        }
        submitSignup();
    }

    // Sends the item states as five comma-separated groups joined by ':'.
    private void submitSignup() {
        // Builds a string of 45 digits, with commas inside each group and a ':' after each of the
        // first four groups. For example, with only item 2 of group 1 in state 1:
        // "0,1,0,0,0,0,0,0,0:0,0,...".
        String IP = "";
        for (int j = 0; j < this.itemStates1.length; j++) {
            if (j == this.itemStates1.length - 1) {
                IP = IP + String.valueOf(this.itemStates1[j]) + ":";
            } else {
                IP = IP + String.valueOf(this.itemStates1[j]) + ",";
            }
        }
        for (int k = 0; k < this.itemStates2.length; k++) {
            if (k == this.itemStates2.length - 1) {
                IP = IP + String.valueOf(this.itemStates2[k]) + ":";
            } else {
                IP = IP + String.valueOf(this.itemStates2[k]) + ",";
            }
        }
        for (int f = 0; f < this.itemStates3.length; f++) {
            if (f == this.itemStates3.length - 1) {
                IP = IP + String.valueOf(this.itemStates3[f]) + ":";
            } else {
                IP = IP + String.valueOf(this.itemStates3[f]) + ",";
            }
        }
        for (int g = 0; g < this.itemStates4.length; g++) {
            if (g == this.itemStates4.length - 1) {
                IP = IP + String.valueOf(this.itemStates4[g]) + ":";
            } else {
                IP = IP + String.valueOf(this.itemStates4[g]) + ",";
            }
        }
        for (int h = 0; h < this.itemStates5.length; h++) {
            if (h == this.itemStates5.length - 1) {
                // The last group gets no trailing separator, so the string ends with a digit.
                IP = IP + String.valueOf(this.itemStates5[h]);
            } else {
                IP = IP + String.valueOf(this.itemStates5[h]) + ",";
            }
        }
        Log.i("SomeDay", "life : " + IP);
        // Sends the action name, AppConstants.userNo, the encoded states, the five texts from
        // lifeTexts and a fixed "2". It relies on onNext() having just refilled lifeTexts with
        // five entries.
        Call<JsonObject> call = ApiClient.getRetrofit().create(ApiService.class).signupStep1("signup_step1_v2", AppConstants.userNo, IP, ((Map) AppConstants.lifeTexts.get(0)).get("content").toString(), ((Map) AppConstants.lifeTexts.get(1)).get("content").toString(), ((Map) AppConstants.lifeTexts.get(2)).get("content").toString(), ((Map) AppConstants.lifeTexts.get(3)).get("content").toString(), ((Map) AppConstants.lifeTexts.get(4)).get("content").toString(), "2");
        // The loading indicator is shown before the call is queued, and both callbacks hide it.
        showLoading();
        call.enqueue(new ApiCallback(this, "signup_step1_v2") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                SignupLifeActivity.this.hideLoading();
                // The next step opens only on success.
                SignupLifeActivity.this.openPhysicalInput();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                // On failure the user stays on this screen. The selections are already saved in
                // AppConstants, so a later press of next sends them again.
                super.onFailure(call, throwable);
                SignupLifeActivity.this.hideLoading();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.signup_life_title);
        // The header back button is hidden, so leaving this screen goes through onPrev() or the
        // system back key, and both reach onBackPressed().
        findViewById(R.id.header_btn_prev).setVisibility(View.GONE);
        findViewById(R.id.header_right_button).setVisibility(View.GONE);
        findViewById(R.id.header_badge).setVisibility(View.GONE);
        this.guideText = (TextView) findViewById(R.id.life_guide_text);
        String text = this.guideText.getText().toString();
        // Splits the guide text at fixed offsets 12, 20, 30 and 42, alternating dark blue and
        // white (-1) segments. The text needs at least 42 characters, or substring throws.
        this.guideText.setText(TextUtil.styledText(text.substring(0, 12), 1, Color.parseColor("#095278"), (int) this.guideText.getTextSize()));
        this.guideText.append(TextUtil.styledText(text.substring(12, 20), 1, -1, (int) this.guideText.getTextSize()));
        this.guideText.append(TextUtil.styledText(text.substring(20, 30), 1, Color.parseColor("#095278"), (int) this.guideText.getTextSize()));
        this.guideText.append(TextUtil.styledText(text.substring(30, 42), 1, -1, (int) this.guideText.getTextSize()));
        this.guideText.append(TextUtil.styledText(text.substring(42, text.length()), 1, Color.parseColor("#095278"), (int) this.guideText.getTextSize()));
        // Each array slot k is bound to the view whose id ends in _(k+1), matching the index cip()
        // uses.
        this.itemViews1[0] = findViewById(R.id.life_item_1_1);
        this.itemViews1[1] = findViewById(R.id.life_item_1_2);
        this.itemViews1[2] = findViewById(R.id.life_item_1_3);
        this.itemViews1[3] = findViewById(R.id.life_item_1_4);
        this.itemViews1[4] = findViewById(R.id.life_item_1_5);
        this.itemViews1[5] = findViewById(R.id.life_item_1_6);
        this.itemViews1[6] = findViewById(R.id.life_item_1_7);
        this.itemViews1[7] = findViewById(R.id.life_item_1_8);
        this.itemViews1[8] = findViewById(R.id.life_item_1_9);
        this.itemTexts1[0] = (TextView) findViewById(R.id.life_item_1_1_text);
        this.itemTexts1[1] = (TextView) findViewById(R.id.life_item_1_2_text);
        this.itemTexts1[2] = (TextView) findViewById(R.id.life_item_1_3_text);
        this.itemTexts1[3] = (TextView) findViewById(R.id.life_item_1_4_text);
        this.itemTexts1[4] = (TextView) findViewById(R.id.life_item_1_5_text);
        this.itemTexts1[5] = (TextView) findViewById(R.id.life_item_1_6_text);
        this.itemTexts1[6] = (TextView) findViewById(R.id.life_item_1_7_text);
        this.itemTexts1[7] = (TextView) findViewById(R.id.life_item_1_8_text);
        this.itemTexts1[8] = (TextView) findViewById(R.id.life_item_1_9_text);
        this.itemViews2[0] = findViewById(R.id.life_item_2_1);
        this.itemViews2[1] = findViewById(R.id.life_item_2_2);
        this.itemViews2[2] = findViewById(R.id.life_item_2_3);
        this.itemViews2[3] = findViewById(R.id.life_item_2_4);
        this.itemViews2[4] = findViewById(R.id.life_item_2_5);
        this.itemViews2[5] = findViewById(R.id.life_item_2_6);
        this.itemViews2[6] = findViewById(R.id.life_item_2_7);
        this.itemViews2[7] = findViewById(R.id.life_item_2_8);
        this.itemViews2[8] = findViewById(R.id.life_item_2_9);
        this.itemTexts2[0] = (TextView) findViewById(R.id.life_item_2_1_text);
        this.itemTexts2[1] = (TextView) findViewById(R.id.life_item_2_2_text);
        this.itemTexts2[2] = (TextView) findViewById(R.id.life_item_2_3_text);
        this.itemTexts2[3] = (TextView) findViewById(R.id.life_item_2_4_text);
        this.itemTexts2[4] = (TextView) findViewById(R.id.life_item_2_5_text);
        this.itemTexts2[5] = (TextView) findViewById(R.id.life_item_2_6_text);
        this.itemTexts2[6] = (TextView) findViewById(R.id.life_item_2_7_text);
        this.itemTexts2[7] = (TextView) findViewById(R.id.life_item_2_8_text);
        this.itemTexts2[8] = (TextView) findViewById(R.id.life_item_2_9_text);
        this.itemViews3[0] = findViewById(R.id.life_item_3_1);
        this.itemViews3[1] = findViewById(R.id.life_item_3_2);
        this.itemViews3[2] = findViewById(R.id.life_item_3_3);
        this.itemViews3[3] = findViewById(R.id.life_item_3_4);
        this.itemViews3[4] = findViewById(R.id.life_item_3_5);
        this.itemViews3[5] = findViewById(R.id.life_item_3_6);
        this.itemViews3[6] = findViewById(R.id.life_item_3_7);
        this.itemViews3[7] = findViewById(R.id.life_item_3_8);
        this.itemViews3[8] = findViewById(R.id.life_item_3_9);
        this.itemTexts3[0] = (TextView) findViewById(R.id.life_item_3_1_text);
        this.itemTexts3[1] = (TextView) findViewById(R.id.life_item_3_2_text);
        this.itemTexts3[2] = (TextView) findViewById(R.id.life_item_3_3_text);
        this.itemTexts3[3] = (TextView) findViewById(R.id.life_item_3_4_text);
        this.itemTexts3[4] = (TextView) findViewById(R.id.life_item_3_5_text);
        this.itemTexts3[5] = (TextView) findViewById(R.id.life_item_3_6_text);
        this.itemTexts3[6] = (TextView) findViewById(R.id.life_item_3_7_text);
        this.itemTexts3[7] = (TextView) findViewById(R.id.life_item_3_8_text);
        this.itemTexts3[8] = (TextView) findViewById(R.id.life_item_3_9_text);
        this.itemViews4[0] = findViewById(R.id.life_item_4_1);
        this.itemViews4[1] = findViewById(R.id.life_item_4_2);
        this.itemViews4[2] = findViewById(R.id.life_item_4_3);
        this.itemViews4[3] = findViewById(R.id.life_item_4_4);
        this.itemViews4[4] = findViewById(R.id.life_item_4_5);
        this.itemViews4[5] = findViewById(R.id.life_item_4_6);
        this.itemViews4[6] = findViewById(R.id.life_item_4_7);
        this.itemViews4[7] = findViewById(R.id.life_item_4_8);
        this.itemViews4[8] = findViewById(R.id.life_item_4_9);
        this.itemTexts4[0] = (TextView) findViewById(R.id.life_item_4_1_text);
        this.itemTexts4[1] = (TextView) findViewById(R.id.life_item_4_2_text);
        this.itemTexts4[2] = (TextView) findViewById(R.id.life_item_4_3_text);
        this.itemTexts4[3] = (TextView) findViewById(R.id.life_item_4_4_text);
        this.itemTexts4[4] = (TextView) findViewById(R.id.life_item_4_5_text);
        this.itemTexts4[5] = (TextView) findViewById(R.id.life_item_4_6_text);
        this.itemTexts4[6] = (TextView) findViewById(R.id.life_item_4_7_text);
        this.itemTexts4[7] = (TextView) findViewById(R.id.life_item_4_8_text);
        this.itemTexts4[8] = (TextView) findViewById(R.id.life_item_4_9_text);
        this.itemViews5[0] = findViewById(R.id.life_item_5_1);
        this.itemViews5[1] = findViewById(R.id.life_item_5_2);
        this.itemViews5[2] = findViewById(R.id.life_item_5_3);
        this.itemViews5[3] = findViewById(R.id.life_item_5_4);
        this.itemViews5[4] = findViewById(R.id.life_item_5_5);
        this.itemViews5[5] = findViewById(R.id.life_item_5_6);
        this.itemViews5[6] = findViewById(R.id.life_item_5_7);
        this.itemViews5[7] = findViewById(R.id.life_item_5_8);
        this.itemViews5[8] = findViewById(R.id.life_item_5_9);
        this.itemTexts5[0] = (TextView) findViewById(R.id.life_item_5_1_text);
        this.itemTexts5[1] = (TextView) findViewById(R.id.life_item_5_2_text);
        this.itemTexts5[2] = (TextView) findViewById(R.id.life_item_5_3_text);
        this.itemTexts5[3] = (TextView) findViewById(R.id.life_item_5_4_text);
        this.itemTexts5[4] = (TextView) findViewById(R.id.life_item_5_5_text);
        this.itemTexts5[5] = (TextView) findViewById(R.id.life_item_5_6_text);
        this.itemTexts5[6] = (TextView) findViewById(R.id.life_item_5_7_text);
        this.itemTexts5[7] = (TextView) findViewById(R.id.life_item_5_8_text);
        this.itemTexts5[8] = (TextView) findViewById(R.id.life_item_5_9_text);
        this.freeTextEdits[0] = (EditText) findViewById(R.id.life_free_text_1);
        this.freeTextEdits[1] = (EditText) findViewById(R.id.life_free_text_2);
        this.freeTextEdits[2] = (EditText) findViewById(R.id.life_free_text_3);
        this.freeTextEdits[3] = (EditText) findViewById(R.id.life_free_text_4);
        this.freeTextEdits[4] = (EditText) findViewById(R.id.life_free_text_5);
        // setFilters replaces the field's filter list with the activity's inputFilter. Each field
        // gets its own watcher because the watcher keeps that field's previous text.
        for (EditText editText : this.freeTextEdits) {
            editText.setFilters(new InputFilter[]{this.inputFilter});
            editText.addTextChangedListener(new LengthLimitWatcher(editText));
        }
        // All 45 item buttons share this activity as their click listener, and onClick() sorts
        // them out by id.
        findViewById(R.id.life_item_1_1_btn).setOnClickListener(this);
        findViewById(R.id.life_item_1_2_btn).setOnClickListener(this);
        findViewById(R.id.life_item_1_3_btn).setOnClickListener(this);
        findViewById(R.id.life_item_1_4_btn).setOnClickListener(this);
        findViewById(R.id.life_item_1_5_btn).setOnClickListener(this);
        findViewById(R.id.life_item_1_6_btn).setOnClickListener(this);
        findViewById(R.id.life_item_1_7_btn).setOnClickListener(this);
        findViewById(R.id.life_item_1_8_btn).setOnClickListener(this);
        findViewById(R.id.life_item_1_9_btn).setOnClickListener(this);
        findViewById(R.id.life_item_2_1_btn).setOnClickListener(this);
        findViewById(R.id.life_item_2_2_btn).setOnClickListener(this);
        findViewById(R.id.life_item_2_3_btn).setOnClickListener(this);
        findViewById(R.id.life_item_2_4_btn).setOnClickListener(this);
        findViewById(R.id.life_item_2_5_btn).setOnClickListener(this);
        findViewById(R.id.life_item_2_6_btn).setOnClickListener(this);
        findViewById(R.id.life_item_2_7_btn).setOnClickListener(this);
        findViewById(R.id.life_item_2_8_btn).setOnClickListener(this);
        findViewById(R.id.life_item_2_9_btn).setOnClickListener(this);
        findViewById(R.id.life_item_3_1_btn).setOnClickListener(this);
        findViewById(R.id.life_item_3_2_btn).setOnClickListener(this);
        findViewById(R.id.life_item_3_3_btn).setOnClickListener(this);
        findViewById(R.id.life_item_3_4_btn).setOnClickListener(this);
        findViewById(R.id.life_item_3_5_btn).setOnClickListener(this);
        findViewById(R.id.life_item_3_6_btn).setOnClickListener(this);
        findViewById(R.id.life_item_3_7_btn).setOnClickListener(this);
        findViewById(R.id.life_item_3_8_btn).setOnClickListener(this);
        findViewById(R.id.life_item_3_9_btn).setOnClickListener(this);
        findViewById(R.id.life_item_4_1_btn).setOnClickListener(this);
        findViewById(R.id.life_item_4_2_btn).setOnClickListener(this);
        findViewById(R.id.life_item_4_3_btn).setOnClickListener(this);
        findViewById(R.id.life_item_4_4_btn).setOnClickListener(this);
        findViewById(R.id.life_item_4_5_btn).setOnClickListener(this);
        findViewById(R.id.life_item_4_6_btn).setOnClickListener(this);
        findViewById(R.id.life_item_4_7_btn).setOnClickListener(this);
        findViewById(R.id.life_item_4_8_btn).setOnClickListener(this);
        findViewById(R.id.life_item_4_9_btn).setOnClickListener(this);
        findViewById(R.id.life_item_5_1_btn).setOnClickListener(this);
        findViewById(R.id.life_item_5_2_btn).setOnClickListener(this);
        findViewById(R.id.life_item_5_3_btn).setOnClickListener(this);
        findViewById(R.id.life_item_5_4_btn).setOnClickListener(this);
        findViewById(R.id.life_item_5_5_btn).setOnClickListener(this);
        findViewById(R.id.life_item_5_6_btn).setOnClickListener(this);
        findViewById(R.id.life_item_5_7_btn).setOnClickListener(this);
        findViewById(R.id.life_item_5_8_btn).setOnClickListener(this);
        findViewById(R.id.life_item_5_9_btn).setOnClickListener(this);
        // Labels are set last, after every text view has been looked up.
        applyLabelTexts();
    }

    private void applyLabelTexts() {
        String[] item_01 = getResources().getStringArray(R.array.signup_life_items_1);
        String[] item_02 = getResources().getStringArray(R.array.signup_life_items_2);
        String[] item_03 = getResources().getStringArray(R.array.signup_life_items_3);
        String[] item_04 = getResources().getStringArray(R.array.signup_life_items_4);
        String[] item_05 = getResources().getStringArray(R.array.signup_life_items_5);
        // The loop length comes from the first array. Each of the five arrays must hold at least
        // that many entries, and no more than nine can be shown.
        for (int i = 0; i < item_01.length; i++) {
            this.itemTexts1[i].setText(item_01[i]);
            this.itemTexts2[i].setText(item_02[i]);
            this.itemTexts3[i].setText(item_03[i]);
            this.itemTexts4[i].setText(item_04[i]);
            this.itemTexts5[i].setText(item_05[i]);
        }
    }

    @Override
    public void onBackPressed() {
        // Copies the states and texts the same way onNext() does, so going back keeps the user's
        // choices for when this screen is next opened.
        for (int j = 0; j < this.itemStates1.length; j++) {
            AppConstants.lifeStates[0][j] = this.itemStates1[j];
            AppConstants.lifeStates[1][j] = this.itemStates2[j];
            AppConstants.lifeStates[2][j] = this.itemStates3[j];
            AppConstants.lifeStates[3][j] = this.itemStates4[j];
            AppConstants.lifeStates[4][j] = this.itemStates5[j];
        }
        AppConstants.lifeTexts.clear();
        for (int i = 0; i < this.freeTextEdits.length; i++) {
            Map<String, String> hashMap = new HashMap();
            hashMap.put("no", "0");
            hashMap.put("content", this.freeTextEdits[i].getText().toString());
            AppConstants.lifeTexts.add(hashMap);
        }
        // The flag is consumed here, so only one back press goes to the main info screen. On that
        // path super.onBackPressed() is skipped.
        if (AppConfig.returnToMainInfo) {
            AppConfig.returnToMainInfo = false;
            startActivity(new Intent(this, SignupMainInfoInputActivity.class));
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is tracked on every resume, not only on first creation.
        tracker.trackScreen("screen_signup_life", null);
    }

    @Override
    public void onClick(View v) {
        // The first digit of the button id picks the group and the second digit, minus one, gives
        // the index. For example, life_item_3_6_btn calls cip3(5). Case order doesn't matter, and
        // ids not listed are ignored.
        switch (v.getId()) {
            case R.id.life_item_1_8_btn:
                cip1(7);
                return;
            case R.id.life_item_4_2_btn:
                cip4(1);
                return;
            case R.id.life_item_2_1_btn:
                cip2(0);
                return;
            case R.id.life_item_1_6_btn:
                cip1(5);
                return;
            case R.id.life_item_3_6_btn:
                cip3(5);
                return;
            case R.id.life_item_5_4_btn:
                cip5(3);
                return;
            case R.id.life_item_4_4_btn:
                cip4(3);
                return;
            case R.id.life_item_1_4_btn:
                cip1(3);
                return;
            case R.id.life_item_2_3_btn:
                cip2(2);
                return;
            case R.id.life_item_2_4_btn:
                cip2(3);
                return;
            case R.id.life_item_2_7_btn:
                cip2(6);
                return;
            case R.id.life_item_4_3_btn:
                cip4(2);
                return;
            case R.id.life_item_5_6_btn:
                cip5(5);
                return;
            case R.id.life_item_1_1_btn:
                cip1(0);
                return;
            case R.id.life_item_4_5_btn:
                cip4(4);
                return;
            case R.id.life_item_5_5_btn:
                cip5(4);
                return;
            case R.id.life_item_4_8_btn:
                cip4(7);
                return;
            case R.id.life_item_3_8_btn:
                cip3(7);
                return;
            case R.id.life_item_1_9_btn:
                cip1(8);
                return;
            case R.id.life_item_2_8_btn:
                cip2(7);
                return;
            case R.id.life_item_3_5_btn:
                cip3(4);
                return;
            case R.id.life_item_3_1_btn:
                cip3(0);
                return;
            case R.id.life_item_3_7_btn:
                cip3(6);
                return;
            case R.id.life_item_2_5_btn:
                cip2(4);
                return;
            case R.id.life_item_5_3_btn:
                cip5(2);
                return;
            case R.id.life_item_3_2_btn:
                cip3(1);
                return;
            case R.id.life_item_5_8_btn:
                cip5(7);
                return;
            case R.id.life_item_3_9_btn:
                cip3(8);
                return;
            case R.id.life_item_1_3_btn:
                cip1(2);
                return;
            case R.id.life_item_4_6_btn:
                cip4(5);
                return;
            case R.id.life_item_5_7_btn:
                cip5(6);
                return;
            case R.id.life_item_2_2_btn:
                cip2(1);
                return;
            case R.id.life_item_5_1_btn:
                cip5(0);
                return;
            case R.id.life_item_5_2_btn:
                cip5(1);
                return;
            case R.id.life_item_5_9_btn:
                cip5(8);
                return;
            case R.id.life_item_4_9_btn:
                cip4(8);
                return;
            case R.id.life_item_2_9_btn:
                cip2(8);
                return;
            case R.id.life_item_3_4_btn:
                cip3(3);
                return;
            case R.id.life_item_2_6_btn:
                cip2(5);
                return;
            case R.id.life_item_3_3_btn:
                cip3(2);
                return;
            case R.id.life_item_1_2_btn:
                cip1(1);
                return;
            case R.id.life_item_4_7_btn:
                cip4(6);
                return;
            case R.id.life_item_1_5_btn:
                cip1(4);
                return;
            case R.id.life_item_4_1_btn:
                cip4(0);
                return;
            case R.id.life_item_1_7_btn:
                cip1(6);
                return;
            default:
                return;
        }
    }
}
