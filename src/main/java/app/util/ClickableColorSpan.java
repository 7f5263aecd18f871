/*
 * A clickable text span that paints its own colours and switches to a pressed text colour and
 * background while its pressed flag is set. The flag changes only through setPressed, and the new
 * colours appear the next time the text is drawn.
 */
package app.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A link span in its own colours, with a pressed look while LinkMovementHandler holds it down. */
public abstract class ClickableColorSpan extends ClickableSpan {
    private final int textColor;
    private final int pressedTextColor;
    private final int pressedBackgroundColor;
    private boolean pressed;

    public ClickableColorSpan(int textColor, int pressedTextColor, int pressedBackgroundColor) {
        this.textColor = textColor;
        this.pressedTextColor = pressedTextColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setColor(pressed ? pressedTextColor : textColor);
        // A background colour of 0 is fully transparent, so an unpressed span shows no highlight.
        paint.bgColor = pressed ? pressedBackgroundColor : 0;
        paint.setUnderlineText(false);
    }
}
