package com.peldavio.someday.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

// A text field that tells its screen (through a Handler) when back is pressed while the keyboard
// is up, so the screen can close the keyboard and tidy the input.
public class ExtensionEditText extends AppCompatEditText {
    private boolean hideKeyboardOnBack;
    private Handler backHandler;

    public ExtensionEditText(Context context) {
        super(context);
    }

    public ExtensionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHiddenKeyboardOnBackPressed(boolean hide) {
        hideKeyboardOnBack = hide;
    }

    public void setOnBackPressedHandler(Handler handler) {
        backHandler = handler;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (hideKeyboardOnBack && backHandler != null && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            backHandler.sendEmptyMessage(0);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
