package com.peldavio.someday.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.peldavio.someday.R;

import app.util.AppConstants;

/**
 * The PIN lock shown before MainActivity when the lock is on. The PIN set on the lock page (page
 * 31) comes back from the server at login as AppConstants.lockPassword; a match returns
 * RESULT_OK, back leaves the app.
 */
public class LockActivity extends BaseActivity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_lock);
    }

    @Override
    public void initViews() {
        input = findViewById(R.id.scrInput);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4) check(s.toString());
            }
        });
    }

    private void check(String pin) {
        if (pin.equals(AppConstants.lockPassword)) {
            setResult(RESULT_OK);
            finish();
        } else {
            input.setText("");
            Toast.makeText(this, R.string.msg_wrong_pin, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
