/*
 * Shows a product's name in bold above its description, in a vertical layout padded by 8 dp on
 * each side. setDataBinding fills both lines from one JSON object.
 */
package app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

// One product of the like-once comparison: its name over its description.
public class ProductDetailView extends LinearLayout {
    private final TextView nameText;
    private final TextView descriptionText;

    public ProductDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        nameText = new TextView(context);
        nameText.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionText = new TextView(context);
        addView(nameText);
        addView(descriptionText);
    }

    public void setDataBinding(JSONObject product) {
        // A missing key gives empty text through optString, so that line is just left blank.
        nameText.setText(product.optString("name"));
        descriptionText.setText(product.optString("description"));
    }
}
