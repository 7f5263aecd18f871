/*
 * Builds a two-page tab screen over a ViewPager and shows the user's heart count above the tabs.
 * The pages are the two fragments held in pages, and their titles come from a string array. The
 * count comes from the getMyProfile call, which also stores it in AppConstants.heartCount for
 * other screens. refresh() is the re-entry point: it opens the reviews activity if the flag is
 * set, reloads the earning page's list through the child fragment manager, then reloads the count.
 */
package app.dorteza;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.profile.BaseFragment;
import app.util.AppConstants;
import app.util.JsonUtil;

/**
 * The heart store (page 7): my heart count over two tabs, buying hearts (DorteZaFragment) and
 * earning them (GatherHeartFragment). The "tab" argument picks the first tab. GatherHeartFragment
 * leaves pageMode and the review-after-FAQ choice here.
 */
public class HeartTabFragment extends BaseFragment {
    public int pageMode = 0;
    /**
     * Cleared by refresh() as it is acted on, so the reviews screen opens at most once per
     * request.
     */
    public boolean showReviewAfterFaq = false;
    /**
     * Passed as the sort_latest extra to the reviews activity.
     */
    public boolean reviewSortLatest = true;
    private ViewPager pager;
    private TextView heartText;
    /**
     * Created once per HeartTabFragment and handed to the adapter, so getItem returns the same
     * instance for a position each time; the array length also bounds selectTab.
     */
    private final Fragment[] pages = {new DorteZaFragment(), new GatherHeartFragment()};

    /**
     * The arguments may carry "tab" (0 or 1); screenIndex is inherited from the base class.
     */
    public static HeartTabFragment newInstance(int pageId, Bundle args) {
        HeartTabFragment f = new HeartTabFragment();
        f.setArguments(args);
        f.screenIndex = pageId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_tabs, container, false);
        bindViews(v, inflater, container);
        screenName = "HeartTabFragment";
        setTitle(getString(R.string.scr_heart_store_title));
        heartText = v.findViewById(R.id.scrText);
        heartText.setVisibility(View.VISIBLE);
        pager = v.findViewById(R.id.scrPager);
        String[] titles = getResources().getStringArray(R.array.scr_heart_tabs);
        // The child fragment manager is used because the pages live inside this fragment;
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() { return pages.length; }

            @Override
            public Fragment getItem(int position) { return pages[position]; }

            @Override
            public CharSequence getPageTitle(int position) { return titles[position]; }
        });
        ((TabLayout) v.findViewById(R.id.scrTabs)).setupWithViewPager(pager);
        // Applied after setupWithViewPager so the tab strip follows the chosen page; a missing key
        // gives tab 0.
        if (getArguments() != null) selectTab(getArguments().getInt("tab", 0));
        refreshHeartCount();
        return v;
    }

    public void selectTab(int tab) {
        // Out-of-range values such as 2 or -1 are ignored, and before onCreateView the pager is
        // null, so the call does nothing.
        if (pager != null && tab >= 0 && tab < pages.length) pager.setCurrentItem(tab);
    }

    /**
     * Back from the FAQ: opens the couple reviews if the free-heart page asked for it, and
     * reloads the free-heart actions and the heart count.
     */
    public void refresh() {
        if (showReviewAfterFaq) {
            showReviewAfterFaq = false;
            startActivity(new Intent(activity, RenviLinContainer.class).putExtra("sort_latest", reviewSortLatest));
        }
        Fragment freeHearts = findChildFragment(GatherHeartFragment.class);
        // isAdded keeps the call away from a page that the pager has not attached.
        if (freeHearts != null && freeHearts.isAdded()) ((GatherHeartFragment) freeHearts).loadHeartActionList();
        refreshHeartCount();
    }

    public void refreshHeartCount() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        // The result arrives asynchronously. The count is always stored, but the text is set only
        // while this fragment is still added, since getString needs an attached context.
        api.getMyProfile("getMyProfile", AppConstants.userNo, "", "").enqueue(new ApiCallback(activity, "getMyProfile") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                AppConstants.heartCount = JsonUtil.getInt(json, "heart_cnt");
                if (heartText != null && isAdded()) heartText.setText(getString(R.string.scr_heart_count, AppConstants.heartCount));
            }
        });
    }
}
