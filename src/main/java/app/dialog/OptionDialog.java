/*
 * Shows a two-button dialog whose title, title size and button labels come from a JSON options
 * object. Listed title phrases are drawn in bold. The first button's label can be switched by
 * AppConfig.buttonLabelType. Each button dismisses the dialog and reports selectedIndex to the
 * listener: the first button passes isConfirm false and the second passes true. The public fields
 * weight, selectedIndex and listener must be set before the dialog is shown or clicked, because
 * onCreate and the click handlers read them.
 */
package app.dialog;

import app.util.AppConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.text.TypefaceSpan;

public class OptionDialog extends Dialog {
    private Context context;
    private JSONObject options;
    /**
     * Handed back unchanged in both callbacks; nothing in this class ever assigns it.
     */
    public int selectedIndex = -1;
    /**
     * Applied only when greater than 1, so the default leaves the layout's own weight in place.
     */
    public int weight = 1;
    public interface OnOptionChosenListener
    {
        void onOptionChosen(int selectedIndex, boolean isConfirm);
    }
    public OnOptionChosenListener listener;

    public OptionDialog(Context context, JSONObject options) {
        super(context);
        this.context = context;
        this.options = options;
    }

    private void populateButtons() {
        AnyTextView tv_title = findViewById(R.id.tv_title);
        RelativeLayout rl_option = findViewById(R.id.rl_option);
        if (weight > 1) {
            // The cast assumes rl_option sits inside a LinearLayout.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)rl_option.getLayoutParams();
            param.weight = weight;
            rl_option.setLayoutParams(param);
        }

        AnyButton btn_1 = findViewById(R.id.btn_1);
        AnyButton btn_2 = findViewById(R.id.btn_2);
        String title = options.optString("title");
        // Title size is in dip and defaults to 15. Missing string keys below come back from
        // optString as "".
        int title_size = options.optInt("title_size", 15);
        String button1 = options.optString("button1");
        String button2 = options.optString("button2");
        String button1_0 = options.optString("button1_0");
        String button1_1 = options.optString("button1_1");
        String button1_2 = options.optString("button1_2");
        String button1_3 = options.optString("button1_3");
        String button1_4 = options.optString("button1_4");
        String button1_val;

        JSONArray title_bold_arr = options.optJSONArray("title_bold_arr");

        // "_" means the first button's label depends on the current label type
        if(button1.equals("_")){
            if (AppConfig.buttonLabelType == 0 ) {
                button1_val = button1_0;
            } else if (AppConfig.buttonLabelType == 1) {
                button1_val = button1_1;
            } else if (AppConfig.buttonLabelType == 2) {
                button1_val = button1_2;
            } else if (AppConfig.buttonLabelType == 3) {
                button1_val = button1_3;
            } else if (AppConfig.buttonLabelType == 4) {
                button1_val = button1_4;
            } else {
                button1_val = button1;
            }
            button1 = button1_val;
        }

        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title_size);
        Typeface bold = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        SpannableStringBuilder ssb_title = new SpannableStringBuilder(title);
        // The null check makes "title_bold_arr" optional; each phrase is bolded at its first
        // occurrence only.
        for (int i = 0; title_bold_arr != null && i < title_bold_arr.length(); i++) {
            String str = title_bold_arr.optString(i);
            ssb_title.setSpan(new TypefaceSpan("", bold), title.indexOf(str), title.indexOf(str) + str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        tv_title.setText(ssb_title);
        btn_1.setText(button1);
        btn_2.setText(button2);

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The first button reports isConfirm false.
                listener.onOptionChosen(selectedIndex, false);
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The second button reports isConfirm true, with the same selectedIndex.
                listener.onOptionChosen(selectedIndex, true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option);

        // Must follow setContentView, because populateButtons finds its views in the inflated
        // layout.
        populateButtons();
    }
}
