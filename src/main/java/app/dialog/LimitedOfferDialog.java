/*
 * Shows a time-limited offer with two countdowns, one to startTime and one to endTime, both held
 * as Unix seconds. onCreate binds the views, requests the offer texts from the API, and creates a
 * main-thread handler. onStart starts a once-per-second loop that calls updateTimer, and onStop
 * clears that loop. Server fields fill most labels, while the constructor's values fill the third
 * left and right rows, the sku subtitles and the CTA sku. startTime also acts as a state: positive
 * means counting down to start, 0 means the restyle is due, and -1 means it is done. The dialog
 * dismisses itself once endTime is reached.
 */
package app.dialog;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.util.Logger;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONObject;

public class LimitedOfferDialog extends Dialog {
    private AnyTextView title;
    private AnyTextView timerText, endTimerText;
    private AnyTextView itemTitle;
    private AnyTextView leftTitle1, leftTitle2, leftTitle3, leftTitle4;
    private AnyTextView rightTitle1, rightTitle2, rightTitle3, rightTitle4;
    private AnyTextView offer12HourItem1, offer12HourSub1;
    private AnyTextView offer12HourItem2, offer12HourSub2;
    private AnyTextView offer24HourItem, offer24HourSub;
    private AnyTextView condition1, condition2, condition3, condition4;
    private AnyButton ctaButton;

    private LinearLayout container;
    private ImageView statusIcon;
    private ImageView itemImage;
    private ImageButton closeButton;

    /**
     * Scratch values shared by both countdowns in updateTimer; each tick overwrites them, first
     * for the start timer and then for the end timer.
     */
    private int hours, minutes, seconds, remainingSeconds;

    private Context context;

    private String titleText;
    private String ctaSku, sku12Hour, sku24Hour;
    /**
     * Both times are Unix seconds, compared against System.currentTimeMillis()/1000. updateTimer
     * changes startTime as its state, so after the start passes it no longer holds the original
     * timestamp.
     */
    private int startTime, endTime;
    private String leftValue, rightValue;

    private int productId, offerId, campaignId;
    public LimitedOfferDialog(Context context, int productId, int offerId, String titleText,
                               String leftValue, String rightValue, String sku12Hour, String sku24Hour,
                              int startTime, int endTime, String ctaSku, int campaignId) {
        super(context);

        this.context = context;
        this.titleText = titleText;
        this.ctaSku = ctaSku;
        this.startTime = startTime;
        this.endTime = endTime;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.sku12Hour = sku12Hour;
        this.sku24Hour = sku24Hour;

        this.offerId = offerId;
        this.productId = productId;

        this.campaignId = campaignId;
    }

    /**
     * Sends the offer id, campaign id and a status to the server and fills the labels from the
     * reply. It must run after bindViews, because the callback writes straight into the bound view
     * fields.
     */
    private void loadOffer(){
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        int status = 1;    // 1: start timer still running, 2: start time passed

        // Example: a startTime 600 seconds in the future gives remaining = 600, so status = 1. A
        // startTime already past gives a negative value, so status = 2. A startTime equal to the
        // current second still counts as 1.
        int remaining = startTime - (int) (System.currentTimeMillis()/1000);
        if (remaining >= 0) {
            status = 1;
        }
        else {
            status = 2;
        }

        // The request is asynchronous, so the labels stay at their layout defaults until onSuccess
        // runs, while the countdown ticks independently.
        apiService.getLimitedOfferOptions("getLimitedOfferOptions_v2", offerId, status, campaignId)
                .enqueue(new ApiCallback(context, "getLimitedOfferOptions_v2") {
                    @Override
                    public void onSuccess(JSONObject resultJson) {
                        super.onSuccess(resultJson);

                        boolean available = resultJson.optBoolean("available");

                        String item_title_1 = resultJson.optString("item_title_1");
                        String item_title_2 = resultJson.optString("item_title_2");
                        String item_img = resultJson.optString("item_img");
                        String left_title_1 = resultJson.optString("left_title_1");
                        String left_title_2 = resultJson.optString("left_title_2");
                        String left_title_4 = resultJson.optString("left_title_4");
                        String right_title_1= resultJson.optString("right_title_1");
                        String right_title_2= resultJson.optString("right_title_2");
                        String right_title_4= resultJson.optString("right_title_4");
                        String offer_12_hour_item_1= resultJson.optString("in_12_hour_1_item");
                        String offer_12_hour_item_2= resultJson.optString("in_12_hour_2_item");
                        String offer_24_hour_item= resultJson.optString("in_24_hour_1_item");
                        String title_cta = resultJson.optString("title_cta");
                        String condition1 = resultJson.optString("condition_1");
                        String condition2 = resultJson.optString("condition_2");
                        String condition3 = resultJson.optString("condition_3");
                        String condition4 = resultJson.optString("condition_4");


                        // 이미지와 타이틀
                        Context imgContext = itemImage.getContext();
                        // The server gives a drawable name, not an id. getIdentifier resolves it
                        // within the app package and returns 0 when no drawable has that name.
                        int resid = imgContext.getResources().getIdentifier(item_img, "drawable", imgContext.getPackageName());
                        itemImage.setImageResource(resid);
                        itemTitle.setText(item_title_2);


                        // 왼쪽 / 오른쪽
                        leftTitle1.setText(left_title_1);
                        leftTitle2.setText(left_title_2);
                        // The third row on each side shows the value from the constructor rather
                        // than a server field.
                        leftTitle3.setText(leftValue);
                        leftTitle4.setText(left_title_4);

                        rightTitle1.setText(right_title_1);
                        rightTitle2.setText(right_title_2);
                        rightTitle3.setText(rightValue);
                        rightTitle4.setText(right_title_4);


                        offer12HourItem1.setText(offer_12_hour_item_1);
                        // Both 12-hour offers show the same sku12Hour string as their subtitle.
                        offer12HourSub1.setText(sku12Hour);
                        offer12HourItem2.setText(offer_12_hour_item_2);
                        offer12HourSub2.setText(sku12Hour);

                        offer24HourItem.setText(offer_24_hour_item);
                        offer24HourSub.setText(sku24Hour);


                        ctaButton.setText(title_cta);


                        // The local strings condition1 to condition4 hide the view fields of the
                        // same names, so the fields are reached through LimitedOfferDialog.this.
                        LimitedOfferDialog.this.condition1.setText(condition1);
                        LimitedOfferDialog.this.condition2.setText(condition2);
                        LimitedOfferDialog.this.condition3.setText(condition3);
                        LimitedOfferDialog.this.condition4.setText(condition4);

                    }
                });

    }

    /**
     * Binds every view field that loadOffer and updateTimer write to, so onCreate must call it
     * before either of them.
     */
    public void bindViews() {
        title = findViewById(R.id.txt_title);

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // titleText is passed as the format argument to the limited_offer_notification_title
        // string resource.
        title.setText(String.format(context.getString(R.string.limited_offer_notification_title), titleText));

        statusIcon = findViewById(R.id.img_status);
        itemImage = findViewById(R.id.img_item);

        itemTitle = findViewById(R.id.txt_item_title);

        container = findViewById(R.id.layout_content);

        leftTitle1 = findViewById(R.id.txt_left_title_1);
        leftTitle2 = findViewById(R.id.txt_left_title_2);
        leftTitle3 = findViewById(R.id.txt_left_title_3);
        leftTitle4 = findViewById(R.id.txt_left_title_4);

        rightTitle1 = findViewById(R.id.txt_right_title_1);
        rightTitle2 = findViewById(R.id.txt_right_title_2);
        rightTitle3 = findViewById(R.id.txt_right_title_3);
        rightTitle4 = findViewById(R.id.txt_right_title_4);

        offer12HourItem1 = findViewById(R.id.txt_offer_12_hour_item_1);
        offer12HourSub1 = findViewById(R.id.txt_offer_12_hour_sub_1);
        offer12HourItem2 = findViewById(R.id.txt_offer_12_hour_item_2);
        offer12HourSub2 = findViewById(R.id.txt_offer_12_hour_sub_2);
        offer24HourItem = findViewById(R.id.txt_offer_24_hour_item);
        offer24HourSub = findViewById(R.id.txt_offer_24_hour_sub);

        //상단 제한 시간
        timerText = findViewById(R.id.txt_start_timer);
        endTimerText = findViewById(R.id.txt_end_timer);

        ctaButton = findViewById(R.id.btn_cta);
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 클릭 로깅
                SomeDayApp app = (SomeDayApp) ((MainActivity)context).getApplication();
                app.analytics.logEvent("time_offer_click_cta", null);

                Bundle extras = new Bundle();
                extras.putInt("from", 2);
                extras.putString("sku", ctaSku);



                ((MainActivity)context).openPage(6, extras);
                dismiss();
            }
        });

        condition1 = findViewById(R.id.txt_condition_1);
        condition2 = findViewById(R.id.txt_condition_2);
        condition3 = findViewById(R.id.txt_condition_3);
        condition4 = findViewById(R.id.txt_condition_4);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_notification_details);

        bindViews();

        loadOffer();
        // Built on the main looper so that updateTimer, which changes views, always runs on the UI
        // thread. Ticks are only queued after onStart.
        tickHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The next tick is queued first, so that when updateTimer dismisses the dialog,
                // onStop clears it again.
                tickHandler.sendEmptyMessageDelayed(0, tickIntervalMs);
                updateTimer();
            }
        };
    }

    /**
     * Field initializers run at construction, so this interval is set before onCreate creates the
     * handler that reads it.
     */
    private int tickIntervalMs = 1000; // 1초
    private Handler tickHandler;

    private void updateTimer () {
        // An endTime of 0 turns the timers off: each tick returns before touching any view, though
        // the handler loop keeps running.
        if (endTime == 0) return;

        // A positive startTime is still counting. Once the start is reached the field is set to 0,
        // and on the next tick the else-if branch restyles the header once and stores -1, so
        // neither branch runs again. A negative value passed in skips both branches from the
        // start.
        if (startTime > 0) {
            String time = "00:00:00";
            remainingSeconds = startTime - (int) (System.currentTimeMillis()/1000);
            if (remainingSeconds <= 0 ) {
                startTime = 0;
            } else {
                // Example: 3725 seconds gives hours 1, minutes 62 % 60 = 2 and seconds 5, shown as
                // "01:02:05". Values under 10 get a leading "0", and hours above 99 show all their
                // digits.
                hours = remainingSeconds / 3600;
                minutes = remainingSeconds / 60 % 60;
                seconds = remainingSeconds % 60;
                time = ((hours<10) ? "0"+hours : hours) + ":"
                        + ((minutes<10) ? "0"+minutes : minutes) + ":"
                        + ((seconds<10) ? "0"+seconds : seconds);
            }

            timerText.setText(time);
        } else if (startTime == 0) {
            startTime = -1;
            // This styling swap, with a new background, the timer-on icon and pink timer text,
            // marks the move from waiting for the start to the offer being live.
            container.setBackgroundResource(R.drawable.bg_tag_after);
            statusIcon.setImageResource(R.drawable.ic_timer_on);
            timerText.setTextColor(ContextCompat.getColor(context, R.color.pinkHighlight));
            timerText.setText("00:00:00");
        }




        // The end countdown is recomputed every tick from the clock, so a delayed tick cannot
        // drift; it uses the same split into hours, minutes and seconds as the start timer.
        remainingSeconds = endTime - (int) (System.currentTimeMillis()/1000);
        hours = remainingSeconds / 3600;
        minutes = remainingSeconds / 60 % 60;
        seconds = remainingSeconds % 60;
        String time = ((hours<10) ? "0"+hours : hours) + ":"
                + ((minutes<10) ? "0"+minutes : minutes) + ":"
                + ((seconds<10) ? "0"+seconds : seconds);

        endTimerText.setText(time);

        // The end is reached at zero or below. An IllegalArgumentException from dismiss is dropped
        // so the tick handler does not crash. Dismissing leads to onStop, which clears the tick
        // already queued for the next second.
        if (remainingSeconds <= 0) {
            try {
                dismiss();
            } catch (IllegalArgumentException e){
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The first tick comes one interval after the dialog starts, so both timers show their
        // layout text for the first second.
        tickHandler.sendEmptyMessageDelayed(0, tickIntervalMs);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("Dialog onStop");
        // A null token removes every pending message and callback, which ends the loop; onStart
        // starts it again if the dialog is shown again.
        tickHandler.removeCallbacksAndMessages(null);
    }

}
