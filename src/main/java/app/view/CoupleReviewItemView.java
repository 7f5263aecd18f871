/*
 * Builds a vertical card with a bold header line above the review text. bind reads the review's
 * JSON fields, looks up the area name in the app's cache and formats the header. setData calls
 * bind, and setMaxLines cuts long messages with an ellipsis.
 */
package app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavio.someday.SomeDayApp;

import org.json.JSONObject;

import java.util.Locale;

import app.model.Region;

// One couple review: "김*** (남/31세/서울)  2024.01.02" over the review text.
public class CoupleReviewItemView extends LinearLayout {
    private final TextView infoText;
    private final TextView messageText;

    public CoupleReviewItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 12 dp to pixels with the screen density, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        infoText = new TextView(context);
        infoText.setTypeface(Typeface.DEFAULT_BOLD);
        messageText = new TextView(context);
        addView(infoText);
        addView(messageText);
    }

    public void bind(SomeDayApp app, JSONObject review) {
        String nickname = review.optString("f_nickname");
        // f_sex "1" selects the first label; any other value, including a missing one, selects the
        // second.
        String gender = "1".equals(review.optString("f_sex")) ? "남" : "여";
        // If the area code is not in the cache, the header shows a fixed placeholder instead of a
        // region name.
        Region region = app.findCachedItem(review.optInt("f_area_code1"));
        // Only the nickname's first character is shown, followed by three asterisks; an empty
        // nickname leaves just the asterisks. Dashes in the date become dots, so "2024-01-02"
        // shows as "2024.01.02", and a missing age prints 0.
        infoText.setText(String.format(Locale.KOREA, "%s*** (%s/%d세/%s)  %s",
                nickname.isEmpty() ? "" : nickname.substring(0, 1), gender, review.optInt("global_age"),
                region == null ? "미정" : region.name, review.optString("f_review_day").replace("-", ".")));
        messageText.setText(review.optString("f_review_msg"));
    }

    public void setData(SomeDayApp app, JSONObject review) {
        bind(app, review);
    }

    public void setMaxLines(int lines) {
        messageText.setMaxLines(lines);
        messageText.setEllipsize(TextUtils.TruncateAt.END);
    }
}
