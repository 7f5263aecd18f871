/*
 * Rejects nickname input made up only of surrogate code units (characters beyond the Basic
 * Multilingual Plane, such as most emoji) and shows the server-provided emoji message.
 */
package com.peldavio.someday.activity;

import app.util.DialogHelper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EmojiInputFilter implements InputFilter {
    final String emoji;
    final SignupMainInfoInputActivity activity;

    EmojiInputFilter(SignupMainInfoInputActivity activity, String emoji) {
        this.activity = activity;
        this.emoji = emoji;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int index = start; index < end; index++) {
            Pattern pattern = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+");
            Matcher matcher = pattern.matcher(source);

            // The whole source is tested, not only start..end, and a hyphen anywhere lets the text
            // through. Returning "" drops the insertion, while the null at the end keeps it
            // unchanged, as the InputFilter contract defines.
            if (matcher.matches() && !source.toString().matches(".*-.*")) {
                new DialogHelper().showAlert(activity.getActivityContext(), emoji);
                return "";
            }
        }

        return null;
    }
}
