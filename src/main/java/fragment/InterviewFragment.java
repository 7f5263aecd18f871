/*
 * Shows each interview question with the user's answer under it, loaded by two chained requests:
 * refresh fetches the questions, then loadAnswers fetches the user's history and pairs it to them.
 * The answers list runs parallel to questions and to the adapter rows, so a list position indexes
 * all three, and openAnswer and onActivityResult depend on that. Inside MainActivity a tap opens
 * page 16. Elsewhere it starts an activity for a result, uploads the returned texts and photos
 * with modifyInterview, and then reloads through onAnswerModified. Outside MainActivity a Next
 * button also appears, and it moves on only when at least one question has an answer.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.SignupInterviewAnswerActivity;
import com.peldavio.someday.activity.SignupPhotoSelectActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.profile.BaseFragment;
import app.util.AppConfig;
import app.util.AppConstants;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * The interview questions with my answers (page 15). A tap opens the answer editor: page 16 inside
 * MainActivity, or SignupInterviewAnswerActivity during signup, whose answers are saved here.
 */
public class InterviewFragment extends BaseFragment {
    /**
     * Replaced on every successful question fetch. A response without list_data gives an empty
     * array, so the list ends up empty instead of failing.
     */
    private JSONArray questions = new JSONArray();
    /**
     * Entry i is the history object that answers question i, or null when that question has no
     * answer. It is cleared and rebuilt in question order on every loadAnswers.
     */
    private final ArrayList<JSONObject> answers = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Set once an answer upload succeeds and never cleared in this class; isModified reports it.
     */
    private boolean modified = false;

    public static InterviewFragment newInstance(int pageId, Bundle args) {
        InterviewFragment f = new InterviewFragment();
        f.setArguments(args);
        f.screenIndex = pageId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        screenName = "InterviewFragment";
        setTitle(getString(R.string.scr_interview_title));
        ((TextView) v.findViewById(R.id.scrText)).setText(R.string.scr_interview_guide);
        ListView list = v.findViewById(R.id.scrList);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // The position is used both as the index into questions and as the index into answers.
        list.setOnItemClickListener((parent, view, position, id) -> openAnswer(position));
        // The Next button is shown only when the hosting activity is not MainActivity; inside
        // MainActivity it keeps whatever visibility the layout gives it.
        if (!(activity instanceof MainActivity)) {
            Button next = v.findViewById(R.id.scrButton);
            next.setVisibility(View.VISIBLE);
            next.setText(R.string.scr_next);
            next.setOnClickListener(view -> onNext());
        }
        refresh();
        return v;
    }

    public boolean isModified() { return modified; }

    /**
     * Answers are saved on the answer page itself, so leaving this list needs no confirmation.
     */
    public boolean showExitConfirm() { return false; }

    /**
     * The index is not used: the questions and the history are both fetched again, and every row
     * is rebuilt.
     */
    public void onAnswerModified(int questionIdx) {
        modified = true;
        refresh();
    }

    /**
     * The history request is sent from the question request's onSuccess, so loadAnswers always
     * matches against the question list that just arrived. If the first request fails, no history
     * is requested.
     */
    public void refresh() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        api.request("getInterviewQuestions").enqueue(new ApiCallback(activity, "getInterviewQuestions") {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                questions = json.optJSONArray("list_data") != null ? json.optJSONArray("list_data") : new JSONArray();
                loadAnswers();
            }
        });
    }

    private void loadAnswers() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        api.requestWithToken("getMyInterviewHistory", AppConstants.userNo).enqueue(new ApiCallback(activity, "getMyInterviewHistory") {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();
                // The profile pages cache the history; a changed answer must be read again there.
                AppConfig.interviewHistory = null;
                answers.clear();
                JSONArray list = json.optJSONArray("list_data");
                ArrayList<String> rows = new ArrayList<>();
                // The inner loop does not stop at a match, so the last history entry with the
                // question's number wins. For example, with entries of question_no 3, 7 and 3,
                // question no 3 gets the third entry.
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject q = questions.optJSONObject(i);
                    JSONObject answer = null;
                    for (int j = 0; list != null && j < list.length(); j++) {
                        if (list.optJSONObject(j).optInt("question_no") == q.optInt("no"))
                            answer = list.optJSONObject(j);
                    }
                    answers.add(answer);
                    // A row shows only the first answer field (answer1), or the not-answered text
                    // when no entry matched.
                    rows.add("Q. " + q.optString("question") + "\n"
                            + (answer == null ? getString(R.string.scr_not_answered) : answer.optString("answer1")));
                }
                // The adapter is swapped only after the loop, so the rows are in step with the
                // answers just rebuilt.
                adapter.clear();
                adapter.addAll(rows);
            }
        });
    }

    private void openAnswer(int position) {
        JSONObject q = questions.optJSONObject(position);
        JSONObject answer = answers.get(position);
        Bundle args = new Bundle();
        args.putInt("from", screenIndex);
        args.putInt("question_no", q.optInt("no"));
        args.putInt("question_idx", position);
        args.putString("question", q.optString("question"));
        args.putString("question_detail", q.optString("detail"));
        // A gender of 1 selects answer_sample; any other value selects answer_sample_f.
        args.putString("answer_sample", q.optString(AppConstants.gender == 1 ? "answer_sample" : "answer_sample_f"));
        args.putBoolean("is_need_photo", q.optInt("is_need_photo") == 1);
        JSONArray photos = answer == null ? null : answer.optJSONArray("photo");
        // There are always five answer slots and five photo slots. Missing values are passed as
        // empty strings, and optString returns an empty string for a photo index past the array's
        // end.
        for (int i = 0; i < 5; i++) {
            args.putString("answer" + (i + 1), answer == null ? "" : answer.optString("answer" + (i + 1)));
            args.putString("photo_url" + (i + 1), photos == null ? "" : photos.optString(i));
        }
        // In the signup case, request code 1 is what onActivityResult checks for.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openPage(16, args);
        } else {
            startActivityForResult(new Intent(activity, SignupInterviewAnswerActivity.class).putExtras(args), 1);
        }
    }

    /**
     * Saves the answers and photos that SignupInterviewAnswerActivity returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, a cancelled result, or no data are ignored.
        if (requestCode != 1 || resultCode != android.app.Activity.RESULT_OK || data == null) return;
        // If the extra is missing, question 0 is assumed.
        int idx = data.getIntExtra("question_idx", 0);
        RequestBody[] texts = new RequestBody[5];
        MultipartBody.Part[] photos = new MultipartBody.Part[5];
        for (int i = 0; i < 5; i++) {
            String answer = data.getStringExtra("answer" + (i + 1));
            // An empty or missing answer leaves its slot null in the array passed to
            // modifyInterview.
            if (answer != null && answer.length() > 0)
                texts[i] = RequestBody.create(MediaType.parse("text/plain"), answer);
            String path = data.getStringExtra("photo_path" + (i + 1));
            // A photo is attached only when the path names a file that exists. Its form field is
            // photo1 to photo5, matching its slot.
            if (path != null && path.length() > 0 && new File(path).exists())
                photos[i] = MultipartBody.Part.createFormData("photo" + (i + 1), new File(path).getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), new File(path)));
        }
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        // The question number is read from the current questions at the returned index.
        api.modifyInterview(AppConstants.userNo, questions.optJSONObject(idx).optInt("no"), 1,
                null, null, null, null, null, texts[0], texts[1], texts[2], texts[3], texts[4],
                photos[0], photos[1], photos[2], photos[3], photos[4], null, null, null, null, null)
                .enqueue(new ApiCallback(activity, "modifyInterview") {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        super.onFailure(call, t);
                        restartDismissTimer();
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        // On success, modified is set and the whole list reloads.
                        onAnswerModified(idx);
                    }
                });
    }

    private void onNext() {
        boolean answered = false;
        // If no questions have loaded, answers is empty, so this also counts as nothing answered
        // and shows the toast.
        for (JSONObject a : answers) answered |= a != null;
        if (!answered) {
            Toast.makeText(activity, R.string.scr_interview_need, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(activity, SignupPhotoSelectActivity.class));
    }
}
