// Stand-in for CrystalRangeSeekbar 1.1.x (com.crystal:crystalrangeseekbar): a bar with two thumbs
// choosing a whole-number range between a minimum and a maximum. The thumbs keep their place
// along the bar (0 to 1), so a new minimum or maximum moves the selected range at once; the start
// values take effect on apply().
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0, maxValue = 100, minStartValue = 0, maxStartValue = 100;
    private float normMin = 0, normMax = 1;
    private boolean draggingMin;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        super(context);
    }

    /**
     * The AttributeSet goes only to View, and no attribute of the seek bar is read from it.
     * CrystalRangeSeekbar reads XML attributes such as min_value, max_value and bar_color, but
     * here the range stays 0 to 100 and the colours stay fixed until the setters are called.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        notifyChange();
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        notifyChange();
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    public void apply() {
        normMin = norm(minStartValue);
        normMax = Math.max(normMin, norm(maxStartValue));
        notifyChange();
        invalidate();
    }

    public Number getSelectedMinValue() {
        return Math.round(minValue + normMin * (maxValue - minValue));
    }

    public Number getSelectedMaxValue() {
        return Math.round(minValue + normMax * (maxValue - minValue));
    }

    private float norm(float value) {
        return maxValue > minValue ? Math.max(0, Math.min(1, (value - minValue) / (maxValue - minValue))) : 0;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        notifyChange();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private void notifyChange() {
        if (changeListener != null)
            changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
    }

    private float radius() {
        return getHeight() / 3f;
    }

    private float toX(float norm) {
        float r = radius();
        return r + (getWidth() - 2 * r) * norm;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, r = radius();
        paint.setStrokeWidth(r / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(r, y, getWidth() - r, y, paint);
        paint.setColor(Color.rgb(0xff, 0x40, 0x81));
        canvas.drawLine(toX(normMin), y, toX(normMax), y, paint);
        canvas.drawCircle(toX(normMin), y, r, paint);
        canvas.drawCircle(toX(normMax), y, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float r = radius(), width = getWidth() - 2 * r;
        float value = Math.max(0, Math.min(1, width > 0 ? (event.getX() - r) / width : 0));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(event.getX() - toX(normMin)) < Math.abs(event.getX() - toX(normMax))
                        || (normMin == normMax && value < normMin);
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: the touch point already moves the thumb
            case MotionEvent.ACTION_MOVE:
                if (draggingMin)
                    normMin = Math.min(value, normMax);
                else
                    normMax = Math.max(value, normMin);
                notifyChange();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (finalValueListener != null)
                    finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                return true;
            default:
                return true;
        }
    }
}
