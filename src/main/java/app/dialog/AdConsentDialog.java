/*
 * A dialog that shows an ad consent notice with bold phrases and a single on/off setting button.
 * onCreate inflates the layout and then calls setupViews, which finds the views, styles the text,
 * and wires the close and setting buttons. A tap on the setting button flips its selected state,
 * stores it in the static AppConfig.settingSelected that other code shares, and reports it to the
 * optional listener. Once requestCount reaches 3, taps only show a notice and leave the setting
 * unchanged.
 */
package app.dialog;

import app.text.TypefaceSpan;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.AppConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;

public class AdConsentDialog extends Dialog {

    /**
     * Receives the new selected state of the setting button after each accepted toggle.
     */
    public interface AdConsentListener {
        void onSettingChanged(boolean isOn);
    }

    /**
     * Optional. It is checked for null before each call, so leaving it unset only skips the
     * notification.
     */
    public AdConsentListener listener;
    private Context context;
    private AnyTextView titleText;
    private AnyTextView descriptionText;
    private ImageButton settingsButton;
    /**
     * Not changed in the shown code. Callers set it, and a value of 3 or more locks the setting
     * button.
     */
    public int requestCount = 0;

    public AdConsentDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must run after setContentView, because every findViewById here would otherwise return null.
     */
    public void setupViews() {
        titleText = findViewById(R.id.titleText);
        descriptionText = findViewById(R.id.descriptionText);

        Typeface boldFont = Typeface.createFromAsset(
                context.getAssets(),
                "font/NotoSansKR-Bold-Hestia.otf"
        );

        // 제목설정
        String title = context.getString(R.string.ad_consent_title);
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        String targetBold = "상대마다 다르게 설정";
        // The phrase must occur in the title resource. indexOf returns -1 when it is missing,
        // which gives the span an invalid range.
        ssb.setSpan(new TypefaceSpan("", boldFont), title.indexOf(targetBold), title.indexOf(targetBold) + targetBold.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        titleText.setText(ssb);

        // 설명설정
        String description = context.getString(R.string.ad_consent_description);
        // Both bold spans go on this one builder, so the two phrases must each occur in the
        // description resource.
        SpannableStringBuilder ssb2 = new SpannableStringBuilder(description);
        String targetBold1 = "거절 사유는 객관식";
        ssb2.setSpan(new TypefaceSpan("", boldFont), description.indexOf(targetBold1), description.indexOf(targetBold1) + targetBold1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        String targetBold2 = "상대가 선택";
        ssb2.setSpan(new TypefaceSpan("", boldFont), description.indexOf(targetBold2), description.indexOf(targetBold2) + targetBold2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        descriptionText.setText(ssb2);


        // 설정 값 설정
        settingsButton = findViewById(R.id.settingsButton);
        // The button starts from the shared static value, so every instance of this dialog opens
        // with the last stored state.
        boolean data = AppConfig.settingSelected;
        settingsButton.setSelected(data);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with requestCount at 3 the notice appears and the method returns before
                // the state, AppConfig or the listener are touched.
                if (requestCount >= 3) {
                    new MaterialDialog.Builder(context)
                            .positiveColor(ContextCompat.getColor(context, R.color.main_color))
                            .content("상대가 좋아요! 메시지를 확인한 후에는 설정을 변경하실 수 없습니다.")
                            .positiveText(R.string.btn_ok).cancelable(false).show();
                    return;
                }
                // The toggle is read back from the view itself, so the stored value and the
                // listener always get the state the button now shows.
                view.setSelected(!view.isSelected());
                AppConfig.settingSelected = view.isSelected();

                if (listener != null) {
                    listener.onSettingChanged(view.isSelected());
                }
            }
        });

        // 닫기 버튼 설정
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews has to follow setContentView, so these two calls must stay in this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ad_consent_dialog);
        setupViews();
    }
}
