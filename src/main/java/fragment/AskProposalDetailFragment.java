/*
 * Shows the account menu strings as a plain list and maps a tapped row through PAGES by its index.
 * A positive entry opens that main page. A negative entry picks a fragment built here and swaps it
 * in through MainActivity. Each opened page gets a Bundle whose "from" is this screen's id.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import app.profile.BaseFragment;
import app.profile.MeetBlockFragment;
import app.profile.PhoneNumberInputFragment2;
import app.profile.SignOutFragment;

/**
 * The account menu (page 32, from the more tab): each row opens a page that comes back here. The
 * pages without a page id (-1 to -3) are stacked under an id whose back returns here (33, 35).
 */
public class AskProposalDetailFragment extends BaseFragment {
    /**
     * Row i of scr_account_menu opens PAGES[i], so the two arrays must stay in the same order and
     * length. Row 6 (-1) is the meet block page under 33, row 7 (-2) phone number input under 33,
     * and row 8 (-3) sign out under 35.
     */
    private static final int[] PAGES = {34, 17, 19, 23, 35, 33, -1, -2, -3};

    public static AskProposalDetailFragment newInstance(int pageId, Bundle args) {
        AskProposalDetailFragment f = new AskProposalDetailFragment();
        f.setArguments(args);
        // The page id is stored as screenIndex, and each row hands it on as "from".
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
            int page = PAGES[position];
            if (page > 0) openMainScreen(page, b);
            else ((MainActivity) activity).replaceCurrentFragment(page == -1 ? MeetBlockFragment.newInstance(33, b)
                    : page == -2 ? PhoneNumberInputFragment2.newInstance(33, b) : SignOutFragment.newInstance(35, b));
        });
        return v;
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Sets the title again each time the menu comes back into view, not only when its view is
        // built.
        setTitle(getString(R.string.scr_account_title));
    }
}
