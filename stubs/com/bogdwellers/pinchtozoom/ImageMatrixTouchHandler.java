// Stand-in for pinchtozoom's ImageMatrixTouchHandler: on an ImageView, two fingers scale the
// image matrix about their midpoint (1x to 4x) and move it; one finger moves a zoomed image.
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private final Map<View, Float> scales = new WeakHashMap<>();
    private final Matrix start = new Matrix();
    private float[] startPoints;
    private float startScale;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView image = (ImageView) view;
        if (image.getScaleType() != ImageView.ScaleType.MATRIX) {
            Matrix fitted = new Matrix(image.getImageMatrix());
            image.setScaleType(ImageView.ScaleType.MATRIX);
            image.setImageMatrix(fitted);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // a finger came or went: the gesture starts again from the current matrix
            start.set(image.getImageMatrix());
            startScale = scales.containsKey(view) ? scales.get(view) : 1f;
            startPoints = points(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        } else if (action == MotionEvent.ACTION_MOVE && startPoints != null) {
            float[] now = points(event, -1);
            Matrix matrix = new Matrix(start);
            float scale = startScale;
            if (now[4] > 1 && startPoints[4] > 1) {
                scale = Math.max(1f, Math.min(4f, startScale * distance(now) / distance(startPoints)));
                matrix.postScale(scale / startScale, scale / startScale, midX(startPoints), midY(startPoints));
            } else if (scale <= 1f) {
                return true;
            }
            matrix.postTranslate(midX(now) - midX(startPoints), midY(now) - midY(startPoints));
            image.setImageMatrix(matrix);
            scales.put(view, scale);
        }
        return true;
    }

    /** x0, y0, x1, y1 of the first two pointers (except skip) and their count. */
    private static float[] points(MotionEvent event, int skip) {
        float[] p = new float[5];
        for (int i = 0; i < event.getPointerCount() && p[4] < 2; i++) {
            if (i != skip) {
                p[(int) p[4] * 2] = event.getX(i);
                p[(int) p[4] * 2 + 1] = event.getY(i);
                p[4]++;
            }
        }
        return p;
    }

    private static float midX(float[] p) {
        return p[4] > 1 ? (p[0] + p[2]) / 2 : p[0];
    }

    private static float midY(float[] p) {
        return p[4] > 1 ? (p[1] + p[3]) / 2 : p[1];
    }

    private static float distance(float[] p) {
        return Math.max(1f, (float) Math.hypot(p[2] - p[0], p[3] - p[1]));
    }
}
