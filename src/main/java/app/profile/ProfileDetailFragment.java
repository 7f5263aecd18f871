package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Tab 2 of the profile tabs: the body and life fields of my profile. The fields are shown, not
 * edited, so there is never anything to save.
 */
public class ProfileDetailFragment extends BaseFragment {
    public boolean modified = false;
    private JSONObject profile;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        ((TextView) v.findViewById(R.id.scrText)).setText(R.string.scr_profile_detail_guide);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) v.findViewById(R.id.scrList)).setAdapter(adapter);
        refreshProfile();
        return v;
    }

    public void setProfile(JSONObject profile) {
        this.profile = profile;
        refreshProfile();
    }

    public void refreshProfile() {
        if (adapter == null || profile == null) return;
        adapter.clear();
        adapter.addAll(ProfileHomeFragment.describe(app, profile, true));
    }

    /**
     * Nothing is edited here, so back is never held.
     */
    public boolean handleBack() {
        return modified;
    }

    public void requestSave() {
        modified = false;
    }
}
