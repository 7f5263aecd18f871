/*
 * Shows a dialog about two purchasable items whose texts all come from a JSON options object, with
 * keys built as "item_N_...", where N is 1 or 2. The constructor stores the context, the options
 * and two active flags, and onCreate inflates the layout and then calls setupViews. When only one
 * item is active, the first slot shows that item and the second bundle container is hidden. When
 * both are active, the second slot shows item 2, and the bonus and expiry flags decide which
 * subtitles and extra title appear. Each buy button opens page 6 of MainActivity with a sku and
 * then dismisses the dialog.
 */
package app.dialog;

import app.util.AppPrefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * The context passed in must be a MainActivity, because both buy buttons cast it to one to open
 * the purchase page.
 */
public class ExpiredItemDialog extends Dialog {


    private ImageButton closeButton;

    /**
     * Together these flags choose the layout: item1Active decides whether item 1 or item 2 fills
     * the first slot, and both must be true for the second bundle to show.
     */
    boolean item1Active, item2Active;
    /**
     * Read only through opt* getters, so a missing key yields "" for strings and false for
     * booleans instead of throwing.
     */
    JSONObject options;

    private Context context;

    public ExpiredItemDialog(Context context, JSONObject options, boolean item1Active, boolean item2Active) {
        super(context);

        this.context = context;
        this.options = options;

        this.item1Active = item1Active;
        this.item2Active = item2Active;
    }
    /**
     * Must run after setContentView, because every findViewById here needs the inflated dialog
     * layout; onCreate keeps that order.
     */
    public void setupViews(){
        closeButton = (ImageButton)findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // -- 어떤 상품이 발송 필터/이상형 설정일지 결정하기 위해 num 을 만들어 놓고 사용 --
        int num = 2 ;

        // Hidden unless both flags are true, so a single active item shows only in the first slot.
        LinearLayout bundleContainer = (LinearLayout) findViewById(R.id.layout_content_2);
        if (!item1Active || !item2Active) {
            bundleContainer.setVisibility(View.GONE);
        }

        AnyTextView item1_title_1 = (AnyTextView) findViewById(R.id.txt_item1_title_1);
        AnyTextView item1_title_2_1 = (AnyTextView) findViewById(R.id.txt_item1_title_2_1);
        AnyTextView item1_title_2_2 = (AnyTextView) findViewById(R.id.txt_item1_title_2_2);
        AnyTextView item1_title_2_3 = (AnyTextView) findViewById(R.id.txt_item1_title_2_3);

        ImageView item1_icon = (ImageView) findViewById(R.id.img_item1_icon);
        AnyTextView item1_name = (AnyTextView) findViewById(R.id.txt_item1_name);

        // The first-slot button buys whichever item the slot shows. When item1Active is set it
        // shows item 1 and sends "like_30_day"; otherwise it shows item 2 and sends the same sku
        // as the item 2 button.
        AnyButton item1_button = (AnyButton) findViewById(R.id.btn_bundle_item1);
        item1_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                // The "from" and "sku" extras are the values MainActivity.openPage receives for
                // page 6; both buttons pass from = 2.
                extras.putInt("from", 2);

                if (item1Active) {
                    extras.putString("sku", "like_30_day");
                } else {
                    extras.putString("sku", "ideal_type_setting_30_day");
                }

                ((MainActivity)context).openPage(6, extras);
                dismiss();
            }
        });


        AnyTextView item1_info_1_1 = (AnyTextView) findViewById(R.id.txt_item1_expire_info_1_1);
        AnyTextView item1_info_1_2 = (AnyTextView) findViewById(R.id.txt_item1_expire_info_1_2);
        AnyTextView item1_info_2_1 = (AnyTextView) findViewById(R.id.txt_item1_expire_info_2_1);
        AnyTextView item1_info_2_2 = (AnyTextView) findViewById(R.id.txt_item1_expire_info_2_2);
        AnyTextView item1_info_2_3 = (AnyTextView) findViewById(R.id.txt_item1_expire_info_2_3);



        ImageView item2_icon = (ImageView) findViewById(R.id.img_item2_icon);
        AnyTextView extraTitle = (AnyTextView) findViewById(R.id.txt_item_title_extra);

        // Only reachable when both items are active, since its container is hidden otherwise, so
        // it always buys item 2.
        AnyButton item2_button = (AnyButton) findViewById(R.id.btn_bundle_item2);
        item2_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putInt("from", 2);
                extras.putString("sku", "ideal_type_setting_30_day");

                ((MainActivity)context).openPage(6, extras);
                dismiss();
            }
        });


        // 두 아이템의 만료 상태가 다를 때만 보이는 영역
        LinearLayout centerBonus = (LinearLayout) findViewById(R.id.layout_item_title_center);
        AnyTextView extra_title_2_1 = (AnyTextView) findViewById(R.id.txt_item_title_2_1);
        AnyTextView extra_title_2_2 = (AnyTextView) findViewById(R.id.txt_item_title_2_2);
        AnyTextView extra_title_2_3 = (AnyTextView) findViewById(R.id.txt_item_title_2_3);

        AnyTextView item2_name = (AnyTextView) findViewById(R.id.txt_item2_name);

        AnyTextView item2_info_1_1 = (AnyTextView) findViewById(R.id.txt_item2_expire_info_1_1);
        AnyTextView item2_info_1_2 = (AnyTextView) findViewById(R.id.txt_item2_expire_info_1_2);
        AnyTextView item2_info_2_1 = (AnyTextView) findViewById(R.id.txt_item2_expire_info_2_1);
        AnyTextView item2_info_2_2 = (AnyTextView) findViewById(R.id.txt_item2_expire_info_2_2);
        AnyTextView item2_info_2_3 = (AnyTextView) findViewById(R.id.txt_item2_expire_info_2_3);


        // The expiry flags matter only in the both-active block below, where they choose between
        // bonus subtitles and the extra title area.
        boolean item1_expired = options.optBoolean("item_1_expired");
        boolean item2_expired = options.optBoolean("item_2_expired");

        // Bonus flags are recorded each time setupViews runs, which is once per onCreate, so
        // showing the dialog again records them again.
        if (options.optBoolean("item_1_bonus")){
            AppPrefs.record(context, "item_exp_popup_bonus_1");
        }

        if (options.optBoolean("item_2_bonus")){
            AppPrefs.record(context, "item_exp_popup_bonus_2");
        }


        // item 1 이 활성 상태
        if (item1Active){
            // 얘는 무조건
            item1_title_1.setText(options.optString("item_1_title_1"));

            // The "item_"+1+"_..." concatenation yields keys such as "item_1_title_2_1". The
            // both-active block reuses the same pattern with a variable number.
            item1_title_2_1.setText(options.optString("item_"+1+"_title_2_1"));
            item1_title_2_2.setText(options.optString("item_"+1+"_title_2_2"));
            item1_title_2_3.setText(options.optString("item_"+1+"_title_2_3"));

            // The icon is fixed per item and does not come from options: s28_img_filter marks item
            // 1 and s28_img_payo marks item 2.
            Picasso.get().load(R.drawable.s28_img_filter).into(item1_icon);
            item1_name.setText(options.optString("item_1_item_name"));

            item1_info_1_1.setText(options.optString("item_1_expire_info_1_1"));
            item1_info_1_2.setText(options.optString("item_1_expire_info_1_2"));
            item1_info_2_1.setText(options.optString("item_1_expire_info_2_1"));
            item1_info_2_2.setText(options.optString("item_1_expire_info_2_2"));
            item1_info_2_3.setText(options.optString("item_1_expire_info_2_3"));

            // The second slot is filled only here, when both are active. If item 2 alone is
            // active, its content goes into the first slot in the else branch instead.
            if (item2Active){
                Picasso.get().load(R.drawable.s28_img_payo).into(item2_icon);

                item2_name.setText(options.optString("item_2_item_name"));

                item2_info_1_1.setText(options.optString("item_2_expire_info_1_1"));
                item2_info_1_2.setText(options.optString("item_2_expire_info_1_2"));
                item2_info_2_1.setText(options.optString("item_2_expire_info_2_1"));
                item2_info_2_2.setText(options.optString("item_2_expire_info_2_2"));
                item2_info_2_3.setText(options.optString("item_2_expire_info_2_3"));
            }

        }
        // item 2 가 활성 상태
        else {
            // Reached whenever item1Active is false, whatever item2Active is, so the first slot's
            // views are filled from the item 2 keys.
            item1_title_1.setText(options.optString("item_2_title_1"));

            item1_title_2_1.setText(options.optString("item_"+2+"_title_2_1"));
            item1_title_2_2.setText(options.optString("item_"+2+"_title_2_2"));
            item1_title_2_3.setText(options.optString("item_"+2+"_title_2_3"));

            Picasso.get().load(R.drawable.s28_img_payo).into(item1_icon);
            item1_name.setText(options.optString("item_2_item_name"));

            item1_info_1_1.setText(options.optString("item_2_expire_info_1_1"));
            item1_info_1_2.setText(options.optString("item_2_expire_info_1_2"));
            item1_info_2_1.setText(options.optString("item_2_expire_info_2_1"));
            item1_info_2_2.setText(options.optString("item_2_expire_info_2_2"));
            item1_info_2_3.setText(options.optString("item_2_expire_info_2_3"));

        }


        // 두 아이템이 모두 활성 상태일 때
        if (item1Active && item2Active){
            // 타이틀은 무조건 item 1 로
            item1_title_1.setText(options.optString("item_1_title_1"));

            // A subtitle swap happens only when exactly one item is a bonus and both share the
            // same expiry state. Example: item_1_bonus false, item_2_bonus true, both expired
            // gives num = 2, so the first slot's subtitles switch to item 2's. If item 1 is the
            // bonus, num = 1 and the item 1 subtitles are written again.
            if (options.optBoolean("item_1_bonus") != options.optBoolean("item_2_bonus")) {
                // 둘 중에 하나 보너스면
                if (item1_expired == item2_expired) {
                    // 보너스인 아이템의 제목을 보여준다
                    num = options.optBoolean("item_1_bonus")?1:2;
                    item1_title_2_1.setText(options.optString("item_"+num+"_title_2_1"));
                    item1_title_2_2.setText(options.optString("item_"+num+"_title_2_2"));
                    item1_title_2_3.setText(options.optString("item_"+num+"_title_2_3"));
                }

            }

            // With equal expiry states the extra title and centre area are hidden. With different
            // states they show item 2's title and subtitles, while the first slot keeps item 1's.
            // In the single-item case neither visibility call runs, so the layout's defaults stay.
            if (item1_expired == item2_expired){
                extraTitle.setVisibility(View.GONE);
                centerBonus.setVisibility(View.GONE);
            }
            else {
                extraTitle.setVisibility(View.VISIBLE);
                centerBonus.setVisibility(View.VISIBLE);
                extraTitle.setText(options.optString("item_2_title_1"));
                extra_title_2_1.setText(options.optString("item_2_title_2_1"));
                extra_title_2_2.setText(options.optString("item_2_title_2_2"));
                extra_title_2_3.setText(options.optString("item_2_title_2_3"));
            }
        }
    }

    /**
     * Layout inflation has to come before setupViews; reversing the two calls would make every
     * findViewById return null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_expired_item);

        setupViews();
    }
}
