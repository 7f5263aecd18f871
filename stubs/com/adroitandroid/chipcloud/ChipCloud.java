// Stand-in for ChipCloud 2.x (com.adroitandroid:chipcloud): a flow layout of text chips. In MULTI
// mode a click toggles a chip, SINGLE keeps one chip selected, NONE only reports the click as
// chipSelected. Colours change at once (the transition times are accepted and not animated).
// borderWidth/cornerRadius draw a rounded border as the project's variant of the view did.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChipCloud extends ViewGroup {

    public enum Mode {
        SINGLE, MULTI, REQUIRED, NONE
    }

    private Configure config = new Configure();
    private boolean[] selected = new boolean[0];

    public ChipCloud(Context context) {
        super(context);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void apply(Configure config) {
        this.config = config;
        removeAllViews();
        String[] labels = config.labels == null ? new String[0] : config.labels;
        selected = new boolean[labels.length];
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < labels.length; i++) {
            TextView chip = new TextView(getContext());
            chip.setText(labels[i]);
            chip.setAllCaps(config.allCaps);
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            if (config.textSize > 0)
                chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.textSize);
            if (config.typeface != null)
                chip.setTypeface(config.typeface);
            final int index = i;
            chip.setOnClickListener(v -> onChipClick(index));
            addView(chip);
            paint(i);
        }
    }

    private void onChipClick(int index) {
        if (config.mode == Mode.NONE) {
            if (config.chipListener != null)
                config.chipListener.chipSelected(index);
        } else if (selected[index]) {
            if (config.mode != Mode.REQUIRED)
                deselectIndex(index);
        } else {
            select(index);
        }
    }

    private void select(int index) {
        if (config.mode == Mode.SINGLE || config.mode == Mode.REQUIRED) {
            for (int i = 0; i < selected.length; i++)
                if (selected[i] && i != index)
                    deselectIndex(i);
        }
        selected[index] = true;
        paint(index);
        if (config.chipListener != null)
            config.chipListener.chipSelected(index);
    }

    public void deselectIndex(int index) {
        selected[index] = false;
        paint(index);
        if (config.chipListener != null)
            config.chipListener.chipDeselected(index);
    }

    private void paint(int index) {
        TextView chip = (TextView) getChildAt(index);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(config.cornerRadius);
        background.setColor(selected[index] ? config.selectedColor : config.deselectedColor);
        if (config.borderWidth > 0)
            background.setStroke(config.borderWidth, config.selectedColor);
        chip.setBackground(background);
        chip.setTextColor(selected[index] ? config.selectedFontColor : config.deselectedFontColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View chip = getChildAt(i);
            chip.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            if (x + chip.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + config.verticalSpacing;
                rowHeight = 0;
            }
            x += chip.getMeasuredWidth() + config.minHorizontalSpacing;
            rowHeight = Math.max(rowHeight, chip.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View chip = getChildAt(i);
            if (x + chip.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + config.verticalSpacing;
                rowHeight = 0;
            }
            chip.layout(x, y, x + chip.getMeasuredWidth(), y + chip.getMeasuredHeight());
            x += chip.getMeasuredWidth() + config.minHorizontalSpacing;
            rowHeight = Math.max(rowHeight, chip.getMeasuredHeight());
        }
    }

    public static class Configure {
        private ChipCloud chipCloud;
        int selectedColor, selectedFontColor, deselectedColor, deselectedFontColor;
        int textSize, borderWidth, cornerRadius, minHorizontalSpacing, verticalSpacing;
        String[] labels;
        Mode mode = Mode.SINGLE;
        boolean allCaps;
        Typeface typeface;
        ChipListener chipListener;

        public Configure chipCloud(ChipCloud chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        public Configure selectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Configure selectedFontColor(int color) {
            selectedFontColor = color;
            return this;
        }

        public Configure deselectedColor(int color) {
            deselectedColor = color;
            return this;
        }

        public Configure deselectedFontColor(int color) {
            deselectedFontColor = color;
            return this;
        }

        public Configure selectTransitionMS(int ms) {
            return this;
        }

        public Configure deselectTransitionMS(int ms) {
            return this;
        }

        public Configure labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        public Configure mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Configure allCaps(boolean allCaps) {
            this.allCaps = allCaps;
            return this;
        }

        public Configure textSize(int px) {
            textSize = px;
            return this;
        }

        public Configure typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Configure minHorizontalSpacing(int px) {
            minHorizontalSpacing = px;
            return this;
        }

        public Configure verticalSpacing(int px) {
            verticalSpacing = px;
            return this;
        }

        public Configure borderWidth(int px) {
            borderWidth = px;
            return this;
        }

        public Configure cornerRadius(int px) {
            cornerRadius = px;
            return this;
        }

        public Configure chipListener(ChipListener listener) {
            chipListener = listener;
            return this;
        }

        public void build() {
            chipCloud.apply(this);
        }
    }
}
