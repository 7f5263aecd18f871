/*
 * Shows a waiting message while the profile is under review, with a button that asks the server
 * for the user's current join state. Each tap of the button runs checkState. checkState shows a
 * loading state, sends a status request for AppConstants.userNo, and calls restartDismissTimer on
 * both success and failure. A reply with join state 2 is stored in AppConstants, and MainActivity
 * is told to open page 2. Any other reply only swaps the message for the server's msg text when
 * one is sent.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.util.AppConstants;
import retrofit2.Call;

/**
 * Home while the profile waits for review (join state 0 or 6). The button asks the server again
 * and opens the home list once the account is active (join state 2).
 */
public class ProfileStandbyFragment extends BaseFragment {
    private TextView message;

    public static ProfileStandbyFragment newInstance(int pageId, Bundle args) {
        // The caller's bundle becomes the fragment arguments, and pageId is kept in the inherited
        // screenIndex field.
        ProfileStandbyFragment f = new ProfileStandbyFragment();
        f.setArguments(args);
        f.screenIndex = pageId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        screenName = "ProfileStandbyFragment";
        setTitle(getString(R.string.scr_standby_title));
        // Kept as a field so the response callback can replace the text later.
        message = v.findViewById(R.id.scrText);
        message.setText(R.string.scr_standby_message);
        Button button = v.findViewById(R.id.scrButton);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.scr_check_again);
        button.setOnClickListener(view -> checkState());
        return v;
    }

    private void checkState() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        // The same endpoint path goes into the request and into ApiCallback. The callback
        // overrides call super first, so the shared handling runs before this screen's own steps.
        api.getUserStatus("user/user_status_v2", AppConstants.userNo, 0, 1).enqueue(new ApiCallback(activity, "user/user_status_v2") {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();
                // A reply without join_state falls back to the value already held. That means it
                // cannot open the home list unless the stored state is already 2.
                int joinState = json.optInt("join_state", AppConstants.joinState);
                if (joinState == 2) {
                    AppConstants.joinState = 2;
                    ((MainActivity) activity).openPage(2, null);
                } else if (json.optString("msg").length() > 0) {
                    // Only a non-empty msg replaces the text; otherwise the standby message stays
                    // on screen.
                    message.setText(json.optString("msg"));
                }
            }
        });
    }
}
