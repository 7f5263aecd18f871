/*
 * Adds no behaviour to AppCompatEditText: both constructors pass the context and layout attributes
 * straight to it.
 */
package com.peldavio.someday.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

// A text field of the app's screens.
public class AnyEditTextView extends AppCompatEditText {
    public AnyEditTextView(Context context) {
        super(context);
    }

    public AnyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
