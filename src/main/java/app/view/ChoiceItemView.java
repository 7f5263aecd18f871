/*
 * Displays one answer as a full-width transparent button inside this layout and remembers the
 * answer's code, which a press sends to itemListener. setTextAndStyle fills both the text (with
 * chosen phrases in bold) and the code from one JSON item; setText and setCode set them
 * separately.
 */
package app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.peldavio.someday.widget.AnyButton;

import org.json.JSONArray;
import org.json.JSONObject;

// One answer of a choice list: a button whose press reports the answer's code to itemListener.
// The view itself is the answer's background, which the list recolours on selection.
public class ChoiceItemView extends LinearLayout {
    public interface ItemListener {
        void onItemPressed(int code);
    }

    public ItemListener itemListener;
    private final AnyButton button;
    private int code;

    public ChoiceItemView(Context context) {
        super(context);
        button = new AnyButton(context);
        // The button stays transparent so the colour the list paints on this layout, returned by
        // getBackgroundView, shows through as the selection state.
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at press time, so the latest setCode or setTextAndStyle value
                // is reported; itemListener must be set before the first press.
                itemListener.onItemPressed(code);
            }
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        button.setText(text);
    }

    public void setCode(int code) {
        this.code = code;
    }

    // {"code": n, "text": "...", "bold_arr": ["words to bold", ...]}
    public void setTextAndStyle(JSONObject item) {
        String text = item.optString("text");
        SpannableStringBuilder styled = new SpannableStringBuilder(text);
        JSONArray bold = item.optJSONArray("bold_arr");
        // If "bold_arr" is missing, the loop never runs. Each phrase is bolded only at its first
        // occurrence: text "A or A" with phrase "A" bolds characters 0 to 1 only.
        for (int i = 0; bold != null && i < bold.length(); i++) {
            int start = text.indexOf(bold.optString(i));
            // A phrase that does not occur in the text gives -1 and is skipped.
            if (start >= 0) {
                styled.setSpan(new StyleSpan(Typeface.BOLD), start, start + bold.optString(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        button.setText(styled);
        // If "code" is missing, optInt gives 0.
        code = item.optInt("code");
    }

    public AnyButton getButton() {
        return button;
    }

    public View getBackgroundView() {
        return this;
    }
}
