package com.peldavio.someday.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

// A pager whose adapters report more pages than they hold (several rounds of their tabs) and map
// each page back to a tab with toRealPosition, so swiping runs round the tabs.
public class LoopViewPager extends ViewPager {
    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int toRealPosition(int position, int count) {
        return position % count;
    }
}
