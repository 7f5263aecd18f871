/*
 * A fixed-size view that draws a 270-degree arc and rotates it a little on each frame, so it keeps
 * spinning while it is drawn.
 */
package indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.loader.Loader;

// A turning ring, sizeDp wide, that shows that something is loading.
public class RingIndicatorView extends View implements Loader {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float angle;

    public RingIndicatorView(Context context, float sizeDp) {
        super(context);
        // The size is converted from dp to pixels: 48 dp at density 2 gives 96 px.
        size = (int) (sizeDp * getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 8f);
        paint.setColor(0xff008aff);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's measure specs are ignored, so the view is always size by size.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn centred on the path, so insetting by a full stroke width keeps the
        // ring inside the bounds.
        float inset = paint.getStrokeWidth();
        canvas.drawArc(inset, inset, size - inset, size - inset, angle, 270, false, paint);
        // The arc turns 10 degrees per frame, 36 frames per full turn, and each draw asks for the
        // next frame.
        angle = (angle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
