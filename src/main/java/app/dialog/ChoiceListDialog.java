/*
 * Shows a dialog with one tappable row per entry in the JSON array, above a block of styled help
 * text. Tapping a row dismisses the dialog and passes that row's index to the listener. Tapping
 * the help text dismisses the dialog and asks the hosting activity to open another page. Callers
 * must set textData before the dialog is shown, because onCreate reads it right after bindViews
 * builds the rows. Callers must also set listener before any row is pressed.
 */
package app.dialog;

import app.util.Logger;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.view.ChoiceItemView;
import app.text.TypefaceSpan;

/**
 * Implements the row callback so that each ChoiceItemView built in bindViews reports presses back
 * to this dialog.
 */
public class ChoiceListDialog extends Dialog implements ChoiceItemView.ItemListener {
    private Context context;
    private JSONArray items;
    private LinearLayout itemContainer;
    private AnyTextView textView;
    public OnSelectedListener listener;
    /**
     * Read only in onCreate, under the keys "text", "bold_arr", "color_1" and "color_1_arr".
     */
    public JSONObject textData;

    /**
     * Only stores its arguments; no views exist until onCreate inflates the layout.
     */
    public ChoiceListDialog(Context context, JSONArray arrayItems) {
        super(context);
        this.context = context;
        this.items = arrayItems;
    }

    private void bindViews() {
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
        this.itemContainer = findViewById(R.id.ll_item_container);
        // Rows are added in array order, so a row's position matches its array index.
        // optJSONObject yields null for an entry that is not an object, and that null goes
        // straight to setTextAndStyle.
        for (int i=0; i<this.items.length(); i++) {
            JSONObject obj = this.items.optJSONObject(i);
            ChoiceItemView itemView = new ChoiceItemView(context);
            itemView.itemListener = this;
            itemView.setTextAndStyle(obj);
            itemContainer.addView(itemView);
        }

        // Looked up here so that onCreate can attach spans once bindViews returns.
        textView = findViewById(R.id.tv_text);
    }


    /**
     * The cast requires the dialog's context to be a MainActivity; any other context throws
     * ClassCastException.
     */
    private void onHelpClicked(View v) {
        dismiss();
        Bundle b = new Bundle();
        b.putInt("from", 32);
        ((MainActivity) context).openPage(39, b);
    }
    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public void onItemPressed(int index) {
        // Dismisses before notifying, so the listener runs with the dialog already closing.
        dismiss();
        Logger.log(index + " examplePressed");
        listener.onSelected(index, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_list);

        bindViews();
        String text = textData.optString("text");
        Typeface bold = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        JSONArray bold_arr = textData.optJSONArray("bold_arr");
        SpannableStringBuilder ssb_text = new SpannableStringBuilder(text);

        // indexOf finds only the first match, so each listed phrase is bolded once. For text "ab
        // ab" and phrase "ab", only characters 0 to 2 are bolded.
        for (int i = 0; i < bold_arr.length(); i++) {
            String str = bold_arr.optString(i);
            ssb_text.setSpan(new TypefaceSpan("", bold), text.indexOf(str), text.indexOf(str) + str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Falls back to the given default when the "color_1" key is absent. Color.parseColor
        // throws on a malformed value.
        String color_1 = textData.optString("color_1", "#c73053");
        JSONArray color_1_arr = textData.optJSONArray("color_1_arr");

        for (int i = 0; i < color_1_arr.length(); i++) {
            String str = color_1_arr.optString(i);
            // With EXCLUSIVE_INCLUSIVE, text inserted at the end of a colored phrase takes the
            // color, but text inserted at its start does not.
            ssb_text.setSpan(new ForegroundColorSpan(Color.parseColor(color_1)), text.indexOf(str), text.indexOf(str) + str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // Style the inquiry phrase as a link
        int index_1 = text.indexOf("1:1 문의/제안");
        ssb_text.setSpan(new ForegroundColorSpan(Color.parseColor("#41beff")), index_1, index_1 + "1:1 문의/제안".length(), 0);
        ssb_text.setSpan(new UnderlineSpan(), index_1, index_1 + "1:1 문의/제안".length(), 0);


        textView.setText(ssb_text);
        // The listener covers the whole text view, so a tap anywhere in the text opens the help
        // page, not only on the underlined phrase.
        textView.setOnClickListener(this::onHelpClicked);
    }

    public interface OnSelectedListener
    {
        void onSelected(int selectedIndex, boolean isConfirm);
    }
}
