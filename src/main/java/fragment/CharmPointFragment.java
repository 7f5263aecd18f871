/*
 * Builds the view at once and fills the text later. It shows the loading state and asks the server
 * for the user's charm rate with the user number and a sex letter. On success it writes charmrate,
 * sexavg and ageavg into the scr_charm_point string. Both success and failure restart the dismiss
 * timer after the base callback has run.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.profile.BaseFragment;
import app.util.AppConstants;
import retrofit2.Call;

/**
 * My charm point (page 28): the score others gave me, with the averages of my sex and age.
 * chargePoint stays -1 while nothing has been charged here.
 */
public class CharmPointFragment extends BaseFragment {
    public int chargePoint = -1;

    public static CharmPointFragment newInstance(int pageId, Bundle args) {
        CharmPointFragment f = new CharmPointFragment();
        f.setArguments(args);
        f.screenIndex = pageId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        screenName = "CharmPointFragment";
        setTitle(getString(R.string.scr_charm_point_title));
        TextView text = v.findViewById(R.id.scrText);
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        // Only gender 1 sends "M"; every other value sends an empty string.
        api.getUserCharmRate("getUserCharmRate", AppConstants.userNo, AppConstants.gender == 1 ? "M" : "")
                .enqueue(new ApiCallback(activity, "getUserCharmRate") {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        super.onFailure(call, t);
                        restartDismissTimer();
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        restartDismissTimer();
                        // optString gives an empty string for a missing key, so a reply without
                        // one of the three fields leaves that spot blank instead of throwing.
                        text.setText(getString(R.string.scr_charm_point, json.optString("charmrate"),
                                json.optString("sexavg"), json.optString("ageavg")));
                    }
                });
        return v;
    }
}
