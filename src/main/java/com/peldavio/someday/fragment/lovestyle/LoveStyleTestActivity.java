/*
 * Runs a 50-step yes/no questionnaire: the questions are fetched from the server and shown one at
 * a time, with phrases chosen by the server set in a custom typeface. Answers live in a fixed list
 * of 50 "0"/"1" strings, indexed by question number minus one. questionNumber is the cursor that
 * the click listener advances and updateProgress reads to draw the text and progress bar. After
 * question 50 the answers are posted as one comma-separated string and the activity finishes with
 * RESULT_OK; leaving early needs confirmation and returns RESULT_CANCELED.
 */
package com.peldavio.someday.fragment.lovestyle;

import com.peldavio.someday.R;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.text.TypefaceSpan;
import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.TextUtil;

import retrofit2.Call;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.activity.BaseActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.JsonObject;

public class LoveStyleTestActivity extends BaseActivity {

    /**
     * Set only by the exit dialog's confirm action, so the next onBackPressed call leaves instead
     * of showing the dialog again.
     */
    private boolean backPressed = false;

    private View progressContainer;
    private View progressBar;

    private JSONArray questions;
    private ArrayList answers;

    private AnyTextView questionText;
    private AnyButton yesButton;
    private AnyButton noButton;

    private int progressMaxWidth = 0;
    /**
     * 1-based number of the question on screen; the index into questions and answers is this minus
     * one.
     */
    private int questionNumber = 1;

    /**
     * Set on each answer and cleared only after the next question is shown, so taps during the 500
     * ms delay are ignored; after the fiftieth answer it stays set.
     */
    private boolean clickLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovestyle_test);

        progressContainer = findViewById(R.id.lovestyle_progress_container);
        progressBar = findViewById(R.id.lovestyle_progress_bar);

        questionText = findViewById(R.id.lovestyle_text);
        AnswerClickListener listener = new AnswerClickListener();
        yesButton = findViewById(R.id.lovestyle_btn_yes);
        noButton = findViewById(R.id.lovestyle_btn_no);
        yesButton.setOnClickListener(listener);
        noButton.setOnClickListener(listener);

        questions = new JSONArray();
        answers = new ArrayList();
        // Pre-filled with "0" for all 50 positions so that set() by index works and questions
        // never shown are sent as "0" unless a linked answer changes them.
        for (int i = 0; i < 50; i++) {
            answers.add("0");
        }

        // The screen width in dp is the full bar length, reached at question 50.
        progressMaxWidth = DisplayUtil.getScreenWidthDp(this);

        this.loadQuestions();
    }

    private class AnswerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (clickLocked) return;
            clickLocked = true;

            // Questions 3, 18 and 24 are never shown; a "yes" to 7, 19 or 23 also answers them
            if (v == yesButton) {
                answers.set(questionNumber - 1, "1");
                yesButton.setBackgroundResource(R.drawable.lovestyle_btn_yes_selected);

                if (questionNumber == 7) {
                    answers.set(2, "1");
                } else if (questionNumber == 19) {
                    answers.set(17, "1");
                } else if (questionNumber == 23) {
                    answers.set(23, "1");
                }
            } else {
                answers.set(questionNumber - 1, "0");
                noButton.setBackgroundResource(R.drawable.lovestyle_btn_no_selected);

                if (questionNumber == 7 || questionNumber == 19 || questionNumber == 23) {
                    answers.set(questionNumber - 1, "0");
                }
            }

            int interval = 500;
            // The fiftieth answer is saved at once. Any earlier answer keeps the chosen button
            // highlighted for 500 ms and then advances, stepping over 3, 18 or 24 with one extra
            // increment, so after question 2 comes question 4.
            if (questionNumber >= 50) {
                saveAnswers();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        questionNumber++;
                        if (questionNumber == 3 || questionNumber == 18 || questionNumber == 24) {
                            questionNumber++;
                        }
                        updateProgress();
                        clickLocked = false;
                    }
                }, interval);
            }
        }
    }

    private void loadQuestions() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getLoveStylesQuestions("getLoveStylesQuestions", 2);

        showLoading();
        call.enqueue(new ApiCallback(context, "getLoveStylesQuestions") {
            @Override
            public void onSuccess(JSONObject rceive) {
                super.onSuccess(rceive);
                hideLoading();
                try {
                    // If list_data is missing, questions stays the empty array made in onCreate;
                    // updateProgress then fails to read question 1 inside its own try, so only the
                    // buttons and bar are reset.
                    questions = rceive.getJSONArray("list_data");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                updateProgress();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first press opens the confirmation dialog. Confirming sets backPressed and calls
        // this method again, which now reports RESULT_CANCELED and lets the default back handling
        // finish the activity.
        if (backPressed) {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    private void onExitDialogConfirm(MaterialDialog dialog, DialogAction action) {
        backPressed = true;
        onBackPressed();
    }

    private void updateProgress() {
        // Both buttons go back to the unselected look before the next question shows, removing the
        // highlight set by the last click.
        yesButton.setBackgroundResource(R.drawable.lovestyle_btn_default);
        noButton.setBackgroundResource(R.drawable.lovestyle_btn_default);

        try {
            JSONObject currentQuestion = questions.getJSONObject(questionNumber - 1);
            JSONArray boldTextArray = currentQuestion.optJSONArray("bold_arr");
            String questionString = currentQuestion.optString("content").replace("\\n", System.lineSeparator());

            Typeface typeface = TextUtil.loadTypeface(this, TextUtil.FONT_FILE);
            SpannableStringBuilder builder = new SpannableStringBuilder(questionString);

            // Each phrase in bold_arr gets the custom typeface at its first occurrence only;
            // phrases absent from the text are skipped, and a missing bold_arr leaves the text
            // plain.
            for (int i = 0; boldTextArray != null && i < boldTextArray.length(); i++) {
                String boldText = boldTextArray.optString(i);
                if (questionString.contains(boldText)) {
                    builder.setSpan(new TypefaceSpan("", typeface), questionString.indexOf(boldText), questionString.indexOf(boldText) + boldText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            questionText.setText(builder);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        double progressValue = questionNumber;
        // Just after a skipped question, the bar shows half a step less. For example, on question
        // 4 with width 360 it shows 360 / 50 × 3.5 = 25 dp.
        if (questionNumber == 4) {
            progressValue = 3.5;
        } else if (questionNumber == 19) {
            progressValue = 18.5;
        } else if (questionNumber == 25) {
            progressValue = 24.5;
        }

        int width = (int)(((double)progressMaxWidth / 1.0 / 50.0) * progressValue);
        // The computed value is in dp and passed through dpToPx before use. For example, 360 / 50
        // × 10 = 72 goes in on question 10.
        width = DisplayUtil.dpToPx(this, width);

        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        layoutParams.width = width;
        progressBar.setLayoutParams(layoutParams);
    }

    /**
     * Not cancelable, so the user must pick a button; only the positive button has a handler, and
     * the test goes on after the other one.
     */
    private void showExitDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.contentColor(ContextCompat.getColor(this, R.color.dialog_content_text))
                .content(R.string.lovestyle_exit_message)
                .positiveText(R.string.dialog_btn_ok)
                .cancelable(false)
                .positiveText(R.string.lovestyle_exit_yes)
                .negativeText(R.string.lovestyle_exit_no)
                .onPositive(this::onExitDialogConfirm)
                .show();
    }

    private void saveAnswers() {
        StringBuilder answersBuilder = new StringBuilder();
        int i = 0;
        // i counts the entries written, so all 50 values are joined with a comma between each pair
        // and none after the last, which gives 49 commas.
        for (String answer : (ArrayList<String>)answers) {
            answersBuilder.append(answer);
            i++;
            if (i < 50) {
                answersBuilder.append(",");
            }
        }
        String answersString = answersBuilder.toString();

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.postRequest("saveLoveStylesVoteResult", AppConstants.userNo, answersString, 2);

        showLoading();

        call.enqueue(new ApiCallback(context, "saveLoveStylesVoteResult") {
            @Override
            public void onSuccess(JSONObject receive) {
                super.onSuccess(receive);
                hideLoading();

                // The global heart count is replaced only by a positive heart_cnt. The voted flag
                // is set on any success, and RESULT_OK makes LoveStyleIntroActivity finish with
                // its code 11.
                int heartCount = receive.optInt("heart_cnt", 0);
                if (heartCount > 0) {
                    AppConstants.heartCount = heartCount;
                }
                AppConstants.isLoveStylesVote = true;

                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }
        });
    }

}
