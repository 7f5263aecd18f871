// Stand-in for material-dialogs 0.9.x (com.afollestad.material-dialogs:core) on android.app.Dialog:
// a title, a content text, an optional item list or custom view, and up to three buttons, all
// built in code. A button or item click calls its callback and then dismisses the dialog.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {
    private final Builder builder;

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        if (builder.backgroundColor != 0)
            root.setBackgroundColor(builder.backgroundColor);
        if (builder.title != null) {
            TextView title = text(builder.title, builder.titleColor, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(title);
        }
        if (builder.content != null)
            root.addView(text(builder.content, builder.contentColor, 16));
        if (builder.items != null) {
            for (int i = 0; i < builder.items.length; i++) {
                TextView item = text(builder.items[i], builder.contentColor, 16);
                item.setPadding(0, pad / 2, 0, pad / 2);
                final int position = i;
                item.setOnClickListener(v -> {
                    if (builder.listCallback != null)
                        builder.listCallback.onSelection(this, v, position, builder.items[position]);
                    dismiss();
                });
                root.addView(item);
            }
        }
        if (builder.customView != null) {
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(builder.customView);
                root.addView(scroll);
            } else {
                root.addView(builder.customView);
            }
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        button(buttons, builder.neutralText, DialogAction.NEUTRAL, 0, builder.onNeutral);
        button(buttons, builder.negativeText, DialogAction.NEGATIVE, 0, builder.onNegative);
        button(buttons, builder.positiveText, DialogAction.POSITIVE, builder.positiveColor, builder.onPositive);
        root.addView(buttons);
        setContentView(root);
        setCancelable(builder.cancelable);
    }

    private TextView text(CharSequence text, int color, int sp) {
        TextView view = new TextView(builder.context);
        view.setText(text);
        view.setTextSize(sp);
        if (color != 0)
            view.setTextColor(color);
        return view;
    }

    private void button(LinearLayout parent, CharSequence label, DialogAction which, int color, SingleButtonCallback callback) {
        if (label == null)
            return;
        Button button = new Button(builder.context);
        button.setText(label);
        if (color != 0)
            button.setTextColor(color);
        button.setOnClickListener(v -> {
            if (callback != null)
                callback.onClick(this, which);
            // Each button click dismisses after its callback, and so does each item click above;
            // material-dialogs also dismisses on these by default but lets autoDismiss(false) keep
            // the dialog open, which this builder cannot do.
            dismiss();
        });
        parent.addView(button);
    }

    public static class Builder {
        protected final Context context;
        CharSequence title, content, positiveText, negativeText, neutralText;
        CharSequence[] items;
        int titleColor, contentColor, backgroundColor, positiveColor;
        SingleButtonCallback onPositive, onNegative, onNeutral;
        ListCallback listCallback;
        View customView;
        boolean wrapInScrollView;
        boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder contentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder neutralText(CharSequence text) {
            neutralText = text;
            return this;
        }

        public Builder neutralText(int textRes) {
            return neutralText(context.getText(textRes));
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * material-dialogs throws IllegalStateException when customView follows content or items;
         * this stub accepts both and lays the content and items out above the custom view.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
