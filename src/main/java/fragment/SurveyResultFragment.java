/*
 * Shows the vote result of one survey. The question text and the options arrive in the arguments,
 * as a list of option numbers and a list of option texts that run in parallel. Each option is
 * matched by its number against the server's result, then shown with its vote count, its share and
 * a mark on the user's own choice.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.profile.BaseFragment;
import app.util.AppConstants;
import retrofit2.Call;

/**
 * The result of one survey (page 10): each option of the question it is handed with its votes,
 * my own choice marked.
 */
public class SurveyResultFragment extends BaseFragment {
    private ArrayAdapter<String> adapter;

    public static SurveyResultFragment newInstance(int pageId, Bundle args) {
        SurveyResultFragment f = new SurveyResultFragment();
        f.setArguments(args);
        f.screenIndex = pageId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        screenName = "SurveyResultFragment";
        setTitle(getString(R.string.scr_survey_result_title));
        // With no arguments the header reads just "Q. ", and load returns early because the option
        // lists are missing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) v.findViewById(R.id.scrText)).setText("Q. " + args.getString("question", ""));
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) v.findViewById(R.id.scrList)).setAdapter(adapter);
        load(args);
        return v;
    }

    private void load(Bundle args) {
        ArrayList<Integer> nos = args.getIntegerArrayList("option_nos");
        ArrayList<String> contents = args.getStringArrayList("option_contents");
        // Without both option lists nothing is requested and the list stays empty.
        if (nos == null || contents == null) return;
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        // A missing survey_no is sent as 0.
        api.getSurveyResult("survey/result", AppConstants.userNo, args.getInt("survey_no")).enqueue(new ApiCallback(activity, "survey/result") {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();
                JSONArray options = json.optJSONArray("options");
                // Clamping to 1 avoids a division by zero: with no voters, every option shows 0
                // (0%).
                int total = Math.max(1, json.optInt("vote_user_cnt"));
                ArrayList<String> rows = new ArrayList<>();
                // Rows follow the order of option_nos, not the server's order. Each index of nos
                // needs an entry at the same index in contents.
                for (int i = 0; i < nos.size(); i++) {
                    JSONObject o = null;
                    for (int j = 0; options != null && j < options.length(); j++)
                        if (options.optJSONObject(j).optInt("no") == nos.get(i)) o = options.optJSONObject(j);
                    // An option missing from the response shows 0 votes and is never marked as the
                    // user's choice.
                    int count = o == null ? 0 : o.optInt("selected_user_cnt");
                    boolean mine = o != null && o.optBoolean("is_my_selected");
                    // The percentage uses integer division and is truncated: 2 votes out of 3
                    // gives 200 / 3 = 66%.
                    rows.add((mine ? "✔ " : "") + contents.get(i) + "  " + count + "명 (" + count * 100 / total + "%)");
                }
                adapter.clear();
                adapter.addAll(rows);
            }
        });
    }
}
