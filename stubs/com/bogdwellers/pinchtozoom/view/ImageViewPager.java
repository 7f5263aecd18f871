// Stand-in for pinchtozoom's ImageViewPager: a ViewPager that leaves two-finger gestures to the
// page (the pinch zoom) instead of paging.
package com.bogdwellers.pinchtozoom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getPointerCount() < 2 && super.onInterceptTouchEvent(event);
    }
}
