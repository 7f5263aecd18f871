/*
 * One rating value is kept, and every change goes through setRating, which clamps it. onTouchEvent
 * turns a touch x into a half step. onDraw paints each star grey, then paints it again in orange
 * clipped to its filled share. Star size comes from the current view size, so drawing and touch
 * mapping agree.
 */
package com.peldavio.someday.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// Five stars filled in half steps (rating 0 to 5). Unless it is an indicator, touching or dragging
// over it sets the rating and reports it to the listener.
public class ColoredRatingBar extends View {
    private static final int STARS = 5;
    private static final int FILLED = 0xffffa126;
    private static final int EMPTY = 0xffdddddd;

    public interface OnRatingChangeListener {
        void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private boolean indicator;
    private OnRatingChangeListener listener;

    public ColoredRatingBar(Context context) {
        super(context);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float value, boolean fromUser) {
        // Clamps to 0..5 and redraws. The listener hears every call, even one that leaves the
        // value unchanged, and fromUser tells touches from code.
        rating = Math.max(0, Math.min(STARS, value));
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating, fromUser);
        }
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setOnRatingBarChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator) {
            return false;
        }
        // Rounds the touch up to the next half star. With 40 px stars, x = 50 gives ceil(100 / 40)
        // / 2 = 3 / 2 = 1.5. A touch left of the view gives a negative value that setRating clamps
        // to 0. Each move of a drag passes here, so the rating follows the finger.
        float value = (float) Math.ceil(event.getX() * 2 / starSize()) / 2;
        if (value != rating) {
            setRating(value, true);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Asks for five 24 dp squares across and one high, leaving the parent's limits to
        // resolveSize.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        for (int i = 0; i < STARS; i++) {
            buildStar(i * size + size / 2, getHeight() / 2f, size / 2);
            paint.setColor(EMPTY);
            canvas.drawPath(star, paint);
            // The share of star i to fill. With rating 2.5, star 2 gets 0.5, so its left half is
            // orange, while stars 3 and 4 go negative and stay grey.
            float fill = Math.min(1, rating - i);
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(i * size, 0, i * size + size * fill, getHeight());
                paint.setColor(FILLED);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private float starSize() {
        // Stars are square and as large as fits: a fifth of the width, but no taller than the
        // view.
        return Math.min(getWidth() / (float) STARS, getHeight());
    }

    private void buildStar(float cx, float cy, float radius) {
        star.reset();
        // Ten points alternate between the outer radius and 0.45 of it, 36 degrees apart, starting
        // straight up at -90 degrees.
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? radius : radius * 0.45f;
            float x = cx + (float) (Math.cos(angle) * r);
            float y = cy + (float) (Math.sin(angle) * r);
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
