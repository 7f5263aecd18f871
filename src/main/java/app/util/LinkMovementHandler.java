/*
 * Extends the platform's link movement so that a ClickableColorSpan under the finger shows as
 * pressed from touch down until release or cancel, while the base class still handles the click.
 * The single pressedSpan field ties the down event to the later up or cancel.
 */
package app.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/** Link clicks, marking the touched ClickableColorSpan pressed while the finger is down. */
public class LinkMovementHandler extends LinkMovementMethod {
    private ClickableColorSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            Layout layout = widget.getLayout();
            // Turns the touch point into layout coordinates by removing padding and adding scroll,
            // so a padded or scrolled view still finds the right character.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableColorSpan[] spans = buffer.getSpans(offset, offset, ClickableColorSpan.class);
            // When spans overlap, only the first one returned is marked pressed.
            pressedSpan = spans.length > 0 ? spans[0] : null;
            if (pressedSpan != null) pressedSpan.setPressed(true);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressedSpan != null) {
            pressedSpan.setPressed(false);
            pressedSpan = null;
        }
        // Every event, whether handled above or not, still reaches LinkMovementMethod, which fires
        // the click on release.
        return super.onTouchEvent(widget, buffer, event);
    }
}
