/*
 * Adds no behaviour to AppCompatButton: both constructors pass the context and layout attributes
 * straight to it.
 */
package com.peldavio.someday.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

// A button of the app's screens.
public class AnyButton extends AppCompatButton {
    public AnyButton(Context context) {
        super(context);
    }

    public AnyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
