/*
 * Shows a single-button reward dialog built from a JSON object. It sets a title, a subtitle with
 * optional bold and colored phrases and an optional heart icon, and a present row with heart and
 * item amounts. The present row is hidden when no heart amount is given. All view setup happens in
 * populateViews, called from onCreate after the layout is inflated. Pressing the button dismisses
 * the dialog and reports index 0 with isConfirm true. The listener must therefore be set before
 * the button is pressed.
 */
package app.dialog;

import app.util.DisplayUtil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.text.TypefaceSpan;

public class PresentDialog extends Dialog {
    /**
     * Shaped like the other option callbacks, but this dialog only ever sends one fixed pair of
     * values.
     */
    public interface OnPresentConfirmListener
    {
        void onOptionChosen(int selectedIndex, boolean isConfirm);
    }

    private Context context;
    private JSONObject data;
    public PresentDialog.OnPresentConfirmListener listener;

    public PresentDialog(Context context, JSONObject data) {
        super(context);
        this.context = context;
        this.data = data;
    }

    private void populateViews() {
        AnyTextView tv_title = findViewById(R.id.tv_title);
        AnyTextView tv_sub_title = findViewById(R.id.tv_sub_title);
        LinearLayout ll_present = findViewById(R.id.ll_present);
        AnyTextView tv_present_heart_amount = findViewById(R.id.tv_present_heart_amount);
        AnyTextView tv_present_heart_howmany = findViewById(R.id.tv_present_heart_howmany);
        AnyTextView tv_present_item = findViewById(R.id.tv_present_item);
        AnyTextView tv_present_item_howmany = findViewById(R.id.tv_present_item_howmany);
        AnyButton btn_1 = findViewById(R.id.btn_ok);
        String title = data.optString("title");
        // Both text sizes are in dip and default to 14 when their keys are missing.
        int title_size = data.optInt("title_size", 14);
        String sub_title = data.optString("sub_title");
        int sub_title_size = data.optInt("sub_title_size", 14);
        JSONArray sub_title_bold_arr = data.optJSONArray("sub_title_bold_arr");
        JSONArray sub_title_color_arr = data.optJSONArray("sub_title_color_arr");
        String present_heart_amount = data.optString("present_heart_amount");
        String present_heart_howmany = data.optString("present_heart_howmany");
        String present_item = data.optString("present_item");
        String present_item_howmany = data.optString("present_item_howmany");
        String button1 = data.optString("button1");
        // Names a phrase in the subtitle to be drawn as the heart icon. optString gives "" when
        // the key is absent, which selects the fallback branch below.
        String add_heart_on = data.optString("add_heart_on");

        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_size);
        tv_sub_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sub_title_size);

        tv_title.setText(title);
        Typeface bold = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        SpannableStringBuilder ssb_sub_title = new SpannableStringBuilder(sub_title);

        // Both styling arrays are optional. Each listed phrase is styled at its first occurrence
        // in the subtitle only.
        if (sub_title_bold_arr != null) {
            for (int i = 0; i < sub_title_bold_arr.length(); i++) {
                String str = sub_title_bold_arr.optString(i);
                ssb_sub_title.setSpan(new TypefaceSpan("", bold), sub_title.indexOf(str), sub_title.indexOf(str) + str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        if (sub_title_color_arr != null) {
            for (int i = 0; i < sub_title_color_arr.length(); i++) {
                String str = sub_title_color_arr.optString(i);
                // Unlike the bold spans, the color here is fixed and cannot be overridden from the
                // data.
                ssb_sub_title.setSpan(new ForegroundColorSpan(Color.parseColor("#c73053")), sub_title.indexOf(str), sub_title.indexOf(str) + str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // Replace the marked text, or else the first character, with a heart icon
        if (!add_heart_on.isEmpty()) {
            // An ImageSpan draws the drawable in place of the characters it covers, and the bounds
            // fix the icon at 20dp square. For subtitle "get [h] now" with add_heart_on "[h]",
            // characters 4 to 7 are drawn as the icon.
            Drawable d = ContextCompat.getDrawable(context, R.drawable.icon_heart_detail);
            d.setBounds(0, 0, DisplayUtil.dpToPx(context, 20.0F), DisplayUtil.dpToPx(context, 20.0F));
            ssb_sub_title.setSpan(new ImageSpan(d), sub_title.indexOf(add_heart_on), sub_title.indexOf(add_heart_on)+add_heart_on.length(), 0 );
        } else if (sub_title.contains("하트")) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.icon_heart_detail);
            d.setBounds(0, 0, DisplayUtil.dpToPx(context, 20.0F), DisplayUtil.dpToPx(context, 20.0F));
            ssb_sub_title.setSpan(new ImageSpan(d), 0, 1, 0);
        }

        tv_sub_title.setText(ssb_sub_title);

        // An empty heart amount hides the whole present row, so the item texts are skipped as
        // well.
        if (present_heart_amount.equals("")) {
            ll_present.setVisibility(View.GONE);
        } else {
            tv_present_heart_amount.setText(present_heart_amount);
            tv_present_heart_howmany.setText(present_heart_howmany);
            tv_present_item.setText(present_item);
            tv_present_item_howmany.setText(present_item_howmany);
        }
        btn_1.setText(button1);

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Always reports index 0 and isConfirm true, since this dialog has only one
                // button.
                listener.onOptionChosen(0, true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_present);
        populateViews();
    }
}
