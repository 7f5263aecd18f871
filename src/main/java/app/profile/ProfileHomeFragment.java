/*
 * Shows the user's own profile as a list of "label: value" text rows. describe builds the rows
 * from a profile JSONObject and turns numeric codes into text through the app object's label
 * methods. onCreateView sets up an empty adapter and then gets the profile from the parent
 * ProfileTabsFragment. If the parent already holds a profile it is applied at once; otherwise the
 * parent's loadUserProfile is asked to call applyProfile back. applyProfile and setSelection do
 * nothing until onCreateView has built the adapter and list.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0 of the profile tabs: my profile as others first see it (basic fields).
 */
public class ProfileHomeFragment extends BaseFragment {
    private ListView list;
    /**
     * Null until onCreateView runs, which is why applyProfile checks it before touching the rows.
     */
    private ArrayAdapter<String> adapter;

    /**
     * "label: value" rows of a profile; basic fields, or with detail the body and life fields.
     */
    static List<String> describe(SomeDayApp app, JSONObject p, boolean detail) {
        List<String> rows = new ArrayList<>();
        // Without detail: nickname, an optional age, education, job and company. With detail:
        // seven body and life rows. Missing keys come back from optString as empty text and from
        // optInt as 0, so every row except age is still added.
        if (!detail) {
            String birthday = p.optString("birthday");
            rows.add("닉네임: " + p.optString("nickname"));
            // The age row needs a birthday of at least four characters. Those first four are
            // parsed as the birth year and handed to calculateAge, so "19900101" passes 1990.
            if (birthday.length() >= 4)
                rows.add("나이: " + app.calculateAge(Integer.parseInt(birthday.substring(0, 4))) + "세");
            // The education and job rows each join a label looked up from a code with free text
            // from the profile, separated by a space.
            rows.add("학력: " + app.getEducationLabel(p.optInt("academic_ability")) + " " + p.optString("school_name"));
            rows.add("직업: " + app.getJobLabel(p.optInt("job")) + " " + p.optString("work"));
            rows.add("직장: " + p.optString("company_name"));
        } else {
            rows.add("키: " + p.optString("height") + "cm");
            rows.add("체형: " + app.getBodyTypeLabel(p.optInt("body_type")));
            rows.add("혈액형: " + app.getBloodTypeLabel(p.optInt("blood_type")));
            rows.add("흡연: " + app.getSmokeLabel(p.optInt("smoke")));
            rows.add("음주: " + app.getDrinkingLabel(p.optInt("drinking_count")));
            // The religion label is looked up with the profile's sex value as well as the religion
            // code.
            rows.add("종교: " + app.getReligionLabel(p.optInt("sex"), p.optInt("religion")));
            rows.add("결혼: " + app.getMarriageLabel(p.optInt("marriage2")));
        }
        return rows;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        // The base class binds its shared views from the inflated layout before this screen sets
        // its guide text and list.
        bindViews(v, inflater, container);
        ((TextView) v.findViewById(R.id.scrText)).setText(R.string.scr_profile_home_guide);
        list = v.findViewById(R.id.scrList);
        // The adapter starts with no rows; applyProfile fills it.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // The first tab asks for the profile that the tabs then hand on to each other.
        if (getParentFragment() instanceof ProfileTabsFragment && ((ProfileTabsFragment) getParentFragment()).profile != null)
            applyProfile(((ProfileTabsFragment) getParentFragment()).profile);
        else if (getParentFragment() instanceof ProfileTabsFragment)
            ((ProfileTabsFragment) getParentFragment()).loadUserProfile(this::applyProfile);
        return v;
    }

    public void applyProfile(JSONObject profile) {
        if (adapter == null) return;
        // Clearing first makes each call replace the rows, so applying a second profile does not
        // stack onto the first.
        adapter.clear();
        adapter.addAll(describe(app, profile, false));
    }

    public void setSelection(int position) {
        // Ignored until onCreateView has found the list.
        if (list != null) list.setSelection(position);
    }
}
