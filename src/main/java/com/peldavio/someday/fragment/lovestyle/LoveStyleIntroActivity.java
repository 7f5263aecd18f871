/*
 * Shows the love-style test introduction with three phrases set in a custom typeface, and starts
 * LoveStyleTestActivity when the start button is tapped. The test's outcome is passed back up:
 * this activity finishes with result code 11 when the test returned RESULT_OK and 0 otherwise.
 */
package com.peldavio.someday.fragment.lovestyle;

import com.peldavio.someday.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.text.TypefaceSpan;
import app.util.TextUtil;

import com.peldavio.someday.activity.BaseActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

public class LoveStyleIntroActivity extends BaseActivity {

    public ActivityResultLauncher loveStyleTestLauncher;
    private AnyTextView introText;
    private AnyButton startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovestyle_intro);

        introText = findViewById(R.id.lovestyle_text);

        // Turns literal backslash-n sequences in the string resource into real line breaks before
        // the spans are placed, so the span offsets are measured on the final text.
        String introString = getString(R.string.lovestyle_intro_text).replace("\\n", System.lineSeparator());
        Typeface typeface = TextUtil.loadTypeface(this, TextUtil.FONT_FILE);
        SpannableStringBuilder builder = new SpannableStringBuilder(introString);

        // Each span starts at the phrase's first occurrence and covers its character count (7, 7
        // and 5). The phrases must appear in the resource text, otherwise indexOf yields -1 and
        // setSpan throws.
        builder.setSpan(new TypefaceSpan("", typeface), introString.indexOf("사랑유형 진단"), introString.indexOf("사랑유형 진단") + 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new TypefaceSpan("", typeface), introString.indexOf("47개의 질문"), introString.indexOf("47개의 질문") + 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new TypefaceSpan("", typeface), introString.indexOf("연애 성향"), introString.indexOf("연애 성향") + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        introText.setText(builder);

        startButton = findViewById(R.id.lovestyle_btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoveStyleIntroActivity.this, LoveStyleTestActivity.class);
                loveStyleTestLauncher.launch(intent);
            }
        });

        // Registered in onCreate, before the activity starts, as the Activity Result API requires;
        // the click listener reads the field only when tapped, by which time it is set.
        loveStyleTestLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(Object o) {
                        ActivityResult activityResult = (ActivityResult)o;
                        handleResult(activityResult);
                    }

                    public void handleResult(ActivityResult activityResult){
                        // The intro closes in both cases, and 0 equals Activity.RESULT_CANCELED.
                        if (activityResult.getResultCode() == Activity.RESULT_OK) {
                            setResult(11);
                            finish();
                        } else {
                            setResult(0);
                            finish();
                        }
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
