/*
 * When a finger lifts, it maps the touch point to a character offset in the text. If a
 * ClickableSpan covers that offset, it reports the stored position to the listener. The superclass
 * still handles the touch, so the link opens as usual.
 */
package com.peldavio.someday.custom;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

// Follows the links of a text like LinkMovementMethod and also tells the listener, with the
// position it was given, that a link of that row was tapped.
public class ClickableLinkMovement extends LinkMovementMethod {
    public interface OnLinkClickListener {
        void onLinkClick(int position);
    }

    /**
     * Created lazily and not synchronized. Every TextView using it shares listener and position,
     * so whatever values were set last apply.
     */
    private static ClickableLinkMovement instance;
    public OnLinkClickListener listener;
    public int position;

    public static ClickableLinkMovement getInstance() {
        if (instance == null) {
            instance = new ClickableLinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            Layout layout = widget.getLayout();
            // Turns the touch point into text coordinates by subtracting padding and adding
            // scroll: a touch at x 50 with left padding 10 and no scroll gives 40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            if (buffer.getSpans(offset, offset, ClickableSpan.class).length > 0) {
                listener.onLinkClick(position);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
