/*
 * Shows a one-button guidance message whose subtitle is built from a JSON options object as styled
 * text. mode chooses the texts: 11 and 12 use the login_* keys and a fixed button label, and any
 * other value uses sub_title and button1. With emailMode, a placeholder in the subtitle is
 * replaced by a label chosen from AppConfig.loginType, and that label is set in bold. Without it,
 * listed words are set in bold and an optional marker is drawn as a heart image. onCreate sets the
 * layout and then calls setupContent, and the confirm button dismisses the dialog and reports mode
 * to the listener.
 */
package app.dialog;

import app.text.TypefaceSpan;
import app.util.AppConfig;
import app.util.DisplayUtil;
import app.util.TextUtil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 로그인 안내
 * */
public class SignUpGuideDialog extends Dialog {

    /**
     * setupContent passes mode as index and always passes isConfirm as true, since the dialog has
     * only a confirm button.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int index, boolean isConfirm);
    }

    public SignUpGuideDialog(Context context, JSONObject options, int mode, boolean emailMode) {
        super(context);

        this.context = context;
        this.options = options;

        this.mode = mode;
        this.emailMode = emailMode;
    }


    /**
     * Must be set before the confirm button is clicked, because the click handler calls it
     * directly.
     */
    public OnOptionSelectedListener listener;

    private Context context;


    private JSONObject options;
    private int mode;
    private boolean emailMode;


    private void setupContent(){
        AnyTextView txtSubTitle = findViewById(R.id.txt_sub_title);
        AnyButton btnConfirm = findViewById(R.id.btn_confirm);

        String subTitle = options.optString("sub_title");
        // The size is in dip and defaults to 15 when the key is missing; the login modes keep this
        // size.
        int subTitleSize = options.optInt("sub_title_size", 15);
        JSONArray arrWord = options.optJSONArray("sub_title_bold_arr");


        String btn1 = options.optString("button1");

        String addHeartOnString = options.optString("add_heart_on");

        // 로그인 화면에서 호출할 때 (mode 11, 12)
        if (mode == 11 || mode == 12){
            subTitle = options.optString("login_msg");
            arrWord = options.optJSONArray("login_bold_arr");
            btn1 = "확인";
        }

        txtSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subTitleSize);
        Typeface typeface = TextUtil.getTypeface(context, TextUtil.boldFont);
        // loginType values 0 to 4 each pick a label; any other value leaves emailName empty. Every
        // "_" in the subtitle becomes the label, but only its first occurrence is set in bold.
        if (emailMode){
            String emailName = "";
            if (AppConfig.loginType == 1){
                emailName = "네이버로 시작하기!";
            }
            else if (AppConfig.loginType == 2){
                emailName = "카카오톡으로 시작하기!";
            }
            else if (AppConfig.loginType == 3){
                emailName = "페이스북으로 시작하기!";
            }
            else if (AppConfig.loginType == 4){
                emailName = "구글 G메일로 시작하기!";
            }
            else if (AppConfig.loginType == 0){
                emailName = "이메일로 가입하기!";
            }


            String strTmp = subTitle.replace("_", emailName);
            SpannableStringBuilder builder = new SpannableStringBuilder(strTmp);
            builder.setSpan(new TypefaceSpan("", typeface),
                    strTmp.indexOf(emailName),
                    strTmp.indexOf(emailName)+ emailName.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            txtSubTitle.setText(builder);
        }
        else {

            SpannableStringBuilder builder = new SpannableStringBuilder(subTitle);
            // Each listed word is bolded only at its first occurrence in subTitle, so later
            // repeats stay regular. A missing array skips the loop.
            for (int i=0; arrWord != null && i<arrWord.length(); i++){
                String str = arrWord.optString(i);
                builder.setSpan(new TypefaceSpan("", typeface),
                        subTitle.indexOf(str),
                        subTitle.indexOf(str) + str.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // add_heart_on 문자열 자리를 하트 이미지로 대체
            if (!addHeartOnString.isEmpty()) {
                // The heart is drawn at a 20dp square, and the ImageSpan covers the first
                // occurrence of the add_heart_on text, so the image is shown in place of that
                // text.
                Drawable heartDrawable = ContextCompat.getDrawable(context, R.drawable.ic_heart_toast);
                heartDrawable.setBounds(0, 0, DisplayUtil.dpToPx(context, 20.0F), DisplayUtil.dpToPx(context, 20.0F));
                builder.setSpan(new ImageSpan(heartDrawable),
                        subTitle.indexOf(addHeartOnString),
                        subTitle.indexOf(addHeartOnString) + addHeartOnString.length(),
                        0);
            }

            txtSubTitle.setText(builder);
        }
        btnConfirm.setText(btn1);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the callback can open other
                // UI without this dialog still showing.
                SignUpGuideDialog.this.dismiss();
                listener.onOptionSelected(mode, true);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupContent looks up its views in this layout, so it has to be called after
        // setContentView.
        setContentView(R.layout.dialog_message_button2);

        setupContent();
    }
}
