/*
 * Shows a dialog with eight benefit rows. On creation it fetches the data for the current user
 * from the "star/star_benefit" endpoint. Each row shows a couple count, a fixed label, a benefit
 * count and a price, where the price is that row's count multiplied by the response's item_price.
 * bindViews must run before the request, because the asynchronous callback writes into the fields
 * it fills. The close button dismisses the dialog. The other button dismisses it and asks
 * MainActivity to open a page, passing along the from value given to the constructor.
 */
package app.dialog;

import app.util.AppConstants;
import app.util.Logger;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

public class StarBenefitDialog extends Dialog {
    /**
     * The price fields are numbered 4 to 11 but pair with array indices 0 to 7: benefitPrice4
     * shows benefit[0] times item_price, and benefitPrice11 shows benefit[7].
     */
    private AnyTextView benefitPrice4;
    private AnyTextView benefitPrice5;
    private AnyTextView benefitPrice6;
    private AnyTextView benefitPrice7;
    private AnyTextView benefitPrice8;
    private AnyTextView benefitPrice9;
    private AnyTextView benefitPrice10;
    private AnyTextView benefitPrice11;
    private AnyTextView coupleCount1;
    private AnyTextView coupleCount2;
    private AnyTextView coupleCount3;
    private AnyTextView coupleCount4;
    private AnyTextView coupleCount5;
    private AnyTextView coupleCount6;
    private AnyTextView coupleCount7;
    private AnyTextView coupleCount8;
    private AnyTextView benefitCount1;
    private AnyTextView benefitCount2;
    private AnyTextView benefitCount3;
    private AnyTextView benefitCount4;
    private AnyTextView benefitCount5;
    private AnyTextView benefitCount6;
    private AnyTextView benefitCount7;
    private AnyTextView benefitCount8;
    private AnyTextView todayLabel1;
    private AnyTextView todayLabel2;
    private AnyTextView todayLabel3;
    private AnyTextView todayLabel4;
    private AnyTextView todayLabel5;
    private AnyTextView todayLabel6;
    private AnyTextView todayLabel7;
    private AnyTextView todayLabel8;

    private Context context;
    /**
     * Not used to build the dialog; it is only forwarded under "from" when the main page is
     * opened.
     */
    private int from;

    public StarBenefitDialog(Context context, int from) {
        super(context);
        this.context = context;
        this.from = from;
    }
    /**
     * The cast requires the dialog's context to be a MainActivity.
     */
    private void onOpenMainClicked(View v) {
        dismiss();
        Bundle b = new Bundle();
        b.putInt("from", this.from);
        b.putInt("id_need_to_open", 83);

        ((MainActivity) this.context).openPage(37, b);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }
    private void requestStarBenefit() {
        // The same key is used as the request path and is passed to ApiCallback.
        String key = "star/star_benefit";

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        // enqueue returns at once, so the rows keep their layout defaults until onSuccess runs.
        api.request(key, AppConstants.userNo).enqueue(new ApiCallback(this.context, key) {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                // optInt gives 0 when item_price is missing, which makes every price 0.
                int item_price = data.optInt("item_price");
                JSONArray benefit = data.optJSONArray("benefit");
                JSONArray coupleCount = data.optJSONArray("couple_count");

                // This branch dismisses without returning, so the labels and benefit rows below
                // are still filled in on the dismissed dialog.
                if (coupleCount == null) {
                    StarBenefitDialog.this.dismiss();
                }
                else {
                    // optInt(i) gives 0 for an index past the array's end, so an array with fewer
                    // than eight entries shows 0 in the trailing rows.
                    coupleCount1.setText(String.format(context.getString(R.string.benefit_couple_count), coupleCount.optInt(0)));
                    coupleCount2.setText(String.format(context.getString(R.string.benefit_couple_count), coupleCount.optInt(1)));
                    coupleCount3.setText(String.format(context.getString(R.string.benefit_couple_count), coupleCount.optInt(2)));
                    coupleCount4.setText(String.format(context.getString(R.string.benefit_couple_count), coupleCount.optInt(3)));
                    coupleCount5.setText(String.format(context.getString(R.string.benefit_couple_count), coupleCount.optInt(4)));
                    coupleCount6.setText(String.format(context.getString(R.string.benefit_couple_count), coupleCount.optInt(5)));
                    coupleCount7.setText(String.format(context.getString(R.string.benefit_couple_count), coupleCount.optInt(6)));
                    coupleCount8.setText(String.format(context.getString(R.string.benefit_couple_count), coupleCount.optInt(7)));
                }

                // These labels are fixed text and do not depend on the response.
                todayLabel1.setText("오늘의 썸 + (5명)");
                todayLabel2.setText("오늘의 썸 + (5명)");
                todayLabel3.setText("오늘의 썸 + (5명)");
                todayLabel4.setText("오늘의 썸 + (5명)");
                todayLabel5.setText("오늘의 썸 + (5명)");
                todayLabel6.setText("오늘의 썸 + (5명)");
                todayLabel7.setText("오늘의 썸 + (5명)");
                todayLabel8.setText("오늘의 썸 + (5명)");

                // The return matters here, because the price lines below dereference benefit and
                // would throw on null.
                if (benefit == null) {
                    StarBenefitDialog.this.dismiss();
                    return;
                }
                else {
                    benefitCount1.setText(String.format(context.getString(R.string.benefit_count), benefit.optInt(0)));
                    benefitCount2.setText(String.format(context.getString(R.string.benefit_count), benefit.optInt(1)));
                    benefitCount3.setText(String.format(context.getString(R.string.benefit_count), benefit.optInt(2)));
                    benefitCount4.setText(String.format(context.getString(R.string.benefit_count), benefit.optInt(3)));
                    benefitCount5.setText(String.format(context.getString(R.string.benefit_count), benefit.optInt(4)));
                    benefitCount6.setText(String.format(context.getString(R.string.benefit_count), benefit.optInt(5)));
                    benefitCount7.setText(String.format(context.getString(R.string.benefit_count), benefit.optInt(6)));
                    benefitCount8.setText(String.format(context.getString(R.string.benefit_count), benefit.optInt(7)));
                }

                // Each price is the benefit count multiplied by the item price
                benefitPrice4.setText(String.format(context.getString(R.string.won), NumberFormat.getInstance().format(benefit.optInt(0) * item_price)));
                // Example: benefit[1] = 3 and item_price = 1200 give 3600. NumberFormat groups it
                // for the default locale (e.g. "3,600") before it is placed into the R.string.won
                // format. The product is computed as an int.
                benefitPrice5.setText(String.format(context.getString(R.string.won), NumberFormat.getInstance().format(benefit.optInt(1) * item_price)));
                benefitPrice6.setText(String.format(context.getString(R.string.won), NumberFormat.getInstance().format(benefit.optInt(2) * item_price)));
                benefitPrice7.setText(String.format(context.getString(R.string.won), NumberFormat.getInstance().format(benefit.optInt(3) * item_price)));
                benefitPrice8.setText(String.format(context.getString(R.string.won), NumberFormat.getInstance().format(benefit.optInt(4) * item_price)));
                benefitPrice9.setText(String.format(context.getString(R.string.won), NumberFormat.getInstance().format(benefit.optInt(5) * item_price)));
                benefitPrice10.setText(String.format(context.getString(R.string.won), NumberFormat.getInstance().format(benefit.optInt(6) * item_price)));
                benefitPrice11.setText(String.format(context.getString(R.string.won), NumberFormat.getInstance().format(benefit.optInt(7) * item_price)));
            }
        });
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated
     * dialog_star_benefit layout.
     */
    public void bindViews() {
        todayLabel1 = findViewById(R.id.tv_price_label_1);
        todayLabel2 = findViewById(R.id.tv_price_label_2);
        todayLabel3 = findViewById(R.id.tv_price_label_3);
        todayLabel4 = findViewById(R.id.tv_price_label_4);
        todayLabel5 = findViewById(R.id.tv_price_label_5);
        todayLabel6 = findViewById(R.id.tv_price_label_6);
        todayLabel7 = findViewById(R.id.tv_price_label_7);
        todayLabel8 = findViewById(R.id.tv_price_label_8);
        // The lookup order has no effect; each field is only read later, in the request callback.
        benefitCount4 = findViewById(R.id.tv_benefit_count_4);
        benefitCount5 = findViewById(R.id.tv_benefit_count_5);
        benefitCount6 = findViewById(R.id.tv_benefit_count_6);
        benefitCount7 = findViewById(R.id.tv_benefit_count_7);
        benefitCount8 = findViewById(R.id.tv_benefit_count_8);
        benefitCount1 = findViewById(R.id.tv_benefit_count_1);
        benefitCount2 = findViewById(R.id.tv_benefit_count_2);
        benefitCount3 = findViewById(R.id.tv_benefit_count_3);
        benefitPrice4 = findViewById(R.id.tv_benefit_price_4);
        benefitPrice5 = findViewById(R.id.tv_benefit_price_5);
        benefitPrice6 = findViewById(R.id.tv_benefit_price_6);
        benefitPrice7 = findViewById(R.id.tv_benefit_price_7);
        benefitPrice8 = findViewById(R.id.tv_benefit_price_8);
        benefitPrice9 = findViewById(R.id.tv_benefit_price_9);
        benefitPrice10 = findViewById(R.id.tv_benefit_price_10);
        benefitPrice11 = findViewById(R.id.tv_benefit_price_11);
        coupleCount1 = findViewById(R.id.tv_couple_count_1);
        coupleCount2 = findViewById(R.id.tv_couple_count_2);
        coupleCount3 = findViewById(R.id.tv_couple_count_3);
        coupleCount4 = findViewById(R.id.tv_couple_count_4);
        coupleCount5 = findViewById(R.id.tv_couple_count_5);
        coupleCount6 = findViewById(R.id.tv_couple_count_6);
        coupleCount7 = findViewById(R.id.tv_couple_count_7);
        coupleCount8 = findViewById(R.id.tv_couple_count_8);

        // Both buttons dismiss the dialog, but only btn_open_main navigates.
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.btn_open_main).setOnClickListener(this::onOpenMainClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_star_benefit);

        bindViews();
        // Started only after bindViews, so the callback always finds its fields bound.
        requestStarBenefit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs each time the dialog stops, for example after dismiss.
        Logger.log("Dialog onStop");
    }
}
