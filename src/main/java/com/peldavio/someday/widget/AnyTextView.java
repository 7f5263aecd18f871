/*
 * Adds no behaviour to AppCompatTextView: both constructors pass the context and layout attributes
 * straight to it.
 */
package com.peldavio.someday.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// A text view of the app's screens.
public class AnyTextView extends AppCompatTextView {
    public AnyTextView(Context context) {
        super(context);
    }

    public AnyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
