/*
 * Shows the app version above a fixed menu taken from a string array. Tapping any row opens
 * WebViewActivity, and the row's position decides which document it shows.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.WebViewActivity;

import app.profile.BaseFragment;
import app.util.TextUtil;

/**
 * App information (page 44, from the more tab): the version, the terms and the privacy policy.
 */
public class MoreDetailFragment extends BaseFragment {

    public static MoreDetailFragment newInstance(int pageId, Bundle args) {
        MoreDetailFragment f = new MoreDetailFragment();
        f.setArguments(args);
        f.screenIndex = pageId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        screenName = "MoreDetailFragment";
        setTitle(getString(R.string.scr_app_info_title));
        ((TextView) v.findViewById(R.id.scrText)).setText(getString(R.string.scr_app_version, TextUtil.getAppVersion(activity)));
        ListView list = v.findViewById(R.id.scrList);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.scr_app_info_menu)));
        // Only the first row sets use_rule to true. Every other row opens the same activity with
        // it set to false.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(activity, WebViewActivity.class).putExtra("use_rule", position == 0)));
        return v;
    }
}
