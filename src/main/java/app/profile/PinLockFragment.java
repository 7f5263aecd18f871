/*
 * Collects a four-digit PIN from an on-screen keypad, one digit per box. Digit and backspace
 * clicks fill or clear the boxes, and a text watcher on each box moves focus to the next one. When
 * the fourth box fills, the first complete entry is stored in firstPin and the boxes are cleared.
 * Each later entry is compared with firstPin: a match sets unlocked and triggers the activity's
 * back press, and a mismatch shows an error and clears the boxes for another try.
 */
package app.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import app.util.TextUtil;

public class PinLockFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Becomes true only when a second entry matches firstPin, just before the back press.
     */
    public boolean unlocked = false;
    /**
     * An empty string means no PIN has been stored yet, so the next complete entry is stored
     * instead of checked.
     */
    public String firstPin = "";

    /**
     * Boxes in entry order; each holds at most one digit, and their texts concatenated form the
     * PIN.
     */
    private TextView[] pinBoxes = new TextView[4];

    private TextView keyButton0, keyButton1, keyButton2, keyButton3,
            keyButton4, keyButton5, keyButton6, keyButton7,
            keyButton8, keyButton9;

    private TextView errorText;
    private LinearLayout backspaceLayout;

    public static PinLockFragment newInstance(int index, Bundle bundle) {
        PinLockFragment fragment = new PinLockFragment();
        fragment.setArguments(bundle);
        fragment.screenIndex = index;
        return fragment;
    }

    public String getFirstPin(){
        return firstPin;
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        setTitle(getString(R.string.pin_lock_title));
        setLeftButton(true, R.drawable.back_black);
        setHeader(false, 0,false, "");

        setOverlayVisible(false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.fragment_pin_lock,
                container,
                false
        );

        bindViews(view, inflater, container);

        setTitle(getString(R.string.pin_lock_title));
        setLeftButton(true, R.drawable.back_black);
        setHeader(false, 0,false, "");

        setOverlayVisible(false);

        return view;
    }

    @Override
    public void onViewBound(View view) {
        errorText = view.findViewById(R.id.pin_error_text);

        keyButton0 = view.findViewById(R.id.keypad_button_0);
        keyButton1 = view.findViewById(R.id.keypad_button_1);
        keyButton2 = view.findViewById(R.id.keypad_button_2);
        keyButton3 = view.findViewById(R.id.keypad_button_3);
        keyButton4 = view.findViewById(R.id.keypad_button_4);
        keyButton5 = view.findViewById(R.id.keypad_button_5);
        keyButton6 = view.findViewById(R.id.keypad_button_6);
        keyButton7 = view.findViewById(R.id.keypad_button_7);
        keyButton8 = view.findViewById(R.id.keypad_button_8);
        keyButton9 = view.findViewById(R.id.keypad_button_9);

        backspaceLayout = view.findViewById(R.id.layout_keypad_backspace);

        keyButton0.setOnClickListener(this);
        keyButton1.setOnClickListener(this);
        keyButton2.setOnClickListener(this);
        keyButton3.setOnClickListener(this);
        keyButton4.setOnClickListener(this);
        keyButton5.setOnClickListener(this);
        keyButton6.setOnClickListener(this);
        keyButton7.setOnClickListener(this);
        keyButton8.setOnClickListener(this);
        keyButton9.setOnClickListener(this);

        backspaceLayout.setOnClickListener(this);

        pinBoxes[0] = view.findViewById(R.id.pin_box_1);
        pinBoxes[1] = view.findViewById(R.id.pin_box_2);
        pinBoxes[2] = view.findViewById(R.id.pin_box_3);
        pinBoxes[3] = view.findViewById(R.id.pin_box_4);

        // Clicks on the boxes go to onClick, where no case matches their ids, so tapping a box
        // does nothing.
        for(int i=0; i<pinBoxes.length; i++)
            pinBoxes[i].setOnClickListener(this);

        for(int i=0; i<pinBoxes.length; i++){
            final TextView box = pinBoxes[i];
            box.addTextChangedListener(new TextWatcher() {

                // Moves focus to the next box; once the fourth digit is in,
                // stores the PIN or checks it against the stored one.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing a box sets its length to 0 and returns here, so the clears below do
                    // not set off this handler again.
                    if (s.length() != 1) return;

                    int idx;
                    int idx_temp = 0;
                    // idx_temp is the changed box's index plus one, that is, the index of the box
                    // to focus next; only the fourth box gives 4.
                    for(int j=0; j<4; j++){
                        if (box == pinBoxes[j]) {
                            idx_temp = j + 1;
                            break;
                        }
                    }
                    if(idx_temp == 4){
                        // First full entry: keep the joined digits as the PIN and empty the boxes
                        // for the next entry.
                        if (firstPin.equals("")) {
                            errorText.setText("");
                            firstPin = joinPinDigits();
                            for (TextView textView : pinBoxes) {
                                textView.setText("");
                            }
                        } else {
                            // Example: stored "1234" and entered "1234" match; entered "1243" does
                            // not.
                            if (firstPin.equals(joinPinDigits())) {
                                unlocked = true;
                                ((MainActivity) getActivity()).onBackPressed();
                                // Returning skips the focus change, since the screen is being
                                // left.
                                return;
                            } else {
                                errorText.setText(R.string.password_mismatch);
                                TextUtil.showMessage(getActivity(), R.string.msg_wrong_pin);

                                // firstPin is kept, so the next four digits are checked against
                                // the same stored PIN.
                                for (TextView textView : pinBoxes) {
                                    textView.setText("");
                                }
                            }
                        }

                        // After any complete entry, focus goes back to the first box.
                        idx = 0;
                    } else {
                        idx = idx_temp;
                    }
                    pinBoxes[idx].requestFocus();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Do nothing
                }
            });
            // Returning false leaves every key event to the box's default handling.
            box.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
    }

    public void clearState() {

    }

    private int selectedIndex = -1;

    @Override
    public void onClick(View v) {
        // Backspace is checked first; any click that is neither backspace nor a digit matches
        // nothing and is ignored.
        if (v.getId() == R.id.layout_keypad_backspace) {
            removeLastDigit();
            return;
        }
        switch (v.getId()) {
            case R.id.keypad_button_1: appendDigit(1); break;
            case R.id.keypad_button_2: appendDigit(2); break;
            case R.id.keypad_button_3: appendDigit(3); break;
            case R.id.keypad_button_4: appendDigit(4); break;
            case R.id.keypad_button_5: appendDigit(5); break;
            case R.id.keypad_button_6: appendDigit(6); break;
            case R.id.keypad_button_7: appendDigit(7); break;
            case R.id.keypad_button_8: appendDigit(8); break;
            case R.id.keypad_button_9: appendDigit(9); break;
            case R.id.keypad_button_0: appendDigit(0); break;
        }
    }

    /**
     * Fills the first empty box from the left. Example: with "3" and "8" entered, digit 5 goes
     * into the third box. When all four are filled, the digit is dropped.
     */
    private void appendDigit(int digit) {
        if (pinBoxes[0].getText().toString().isEmpty()) {
            pinBoxes[0].setText(String.valueOf(digit));
        } else if (pinBoxes[1].getText().toString().isEmpty()) {
            pinBoxes[1].setText(String.valueOf(digit));
        } else if (pinBoxes[2].getText().toString().isEmpty()) {
            pinBoxes[2].setText(String.valueOf(digit));
        } else if (pinBoxes[3].getText().toString().isEmpty()) {
            pinBoxes[3].setText(String.valueOf(digit));
        }
    }

    /**
     * Clears the box before the first empty one after index 0. Example: "5", "7", "", "" clears
     * the second box. When every box is filled, nothing is cleared.
     */
    private void removeLastDigit() {
        for (int i = 0; i < pinBoxes.length; i++) {
            if ("".equals(pinBoxes[i].getText().toString()) && i != 0) {
                pinBoxes[i-1].setText("");
                break;
            }
        }
    }

    /**
     * Concatenates the box texts in order, so "1", "2", "3", "4" gives "1234"; an empty box adds
     * nothing.
     */
    private String joinPinDigits() {
        String pin = "";
        for (TextView pinBox : pinBoxes) {
            pin += pinBox.getText().toString();
        }
        return pin;
    }
}
