package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.ColoredRatingBar;

// Lets the user pick a charm score with the stars (half a star = 1 point, 1 to 10). The send
// button (id ch_text_rate_dialog) goes to the listener with the score as its String tag.
public class ChoiceDialog extends Dialog {
    private final View.OnClickListener listener;

    public ChoiceDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_choice_dialog);
        final ColoredRatingBar ratingBar = findViewById(R.id.ui_rating_bar);
        findViewById(R.id.ch_text_rate_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(String.valueOf((int) (ratingBar.getRating() * 2)));
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
