package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldavio.someday.R;

import app.profile.BaseFragment;

/**
 * The account menu (page 32, from the more tab): each row opens a page that comes back here.
 */
public class AskProposalDetailFragment extends BaseFragment {
    private static final int[] PAGES = {34, 17, 19, 23, 35, 33};

    public static AskProposalDetailFragment newInstance(int pageId, Bundle args) {
        AskProposalDetailFragment f = new AskProposalDetailFragment();
        f.setArguments(args);
        f.screenIndex = pageId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        screenName = "AskProposalDetailFragment";
        setTitle(getString(R.string.scr_account_title));
        ListView list = v.findViewById(R.id.scrList);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.scr_account_menu)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Bundle b = new Bundle();
            b.putInt("from", screenIndex);
            openMainScreen(PAGES[position], b);
        });
        return v;
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        setTitle(getString(R.string.scr_account_title));
    }
}
