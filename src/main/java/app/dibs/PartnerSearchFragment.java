package app.dibs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import app.profile.BaseFragment;

/**
 * The power search (tab 1 of TabsFragment): four pages, the filter form, its results, my bookmarks
 * ("찜") and the partners who liked me. The pages report counts and scrolling here; this passes
 * them on to TabsFragment (page counter, scroll-to-top button) and to MainActivity's search bar.
 */
public class PartnerSearchFragment extends BaseFragment {
    private SearchFilterFragment filterPage = new SearchFilterFragment();
    private SearchResultFragment resultPage = new SearchResultFragment();
    private DibsListFragment dibsPage = new DibsListFragment();
    private LikeListFragment likePage = new LikeListFragment();
    private final Fragment[] pages = {filterPage, resultPage, dibsPage, likePage};
    private ViewPager pager;
    private TabLayout tabs;
    private String[] titles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_tabs, container, false);
        screenName = "PartnerSearchFragment";
        titles = getResources().getStringArray(R.array.scr_search_tabs);
        pager = v.findViewById(R.id.scrPager);
        pager.setOffscreenPageLimit(pages.length);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() { return pages.length; }

            @Override
            public Fragment getItem(int position) { return pages[position]; }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment f = (Fragment) super.instantiateItem(container, position);
                pages[position] = f;
                if (position == 0) filterPage = (SearchFilterFragment) f;
                else if (position == 1) resultPage = (SearchResultFragment) f;
                else if (position == 2) dibsPage = (DibsListFragment) f;
                else if (position == 3) likePage = (LikeListFragment) f;
                return f;
            }

            @Override
            public CharSequence getPageTitle(int position) { return titles[position]; }
        });
        tabs = v.findViewById(R.id.scrTabs);
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The bookmarks and the likes are asked for each time their page shows.
                if (position == 2) {
                    dibsPage.setOffset(0);
                    dibsPage.loadDibsList();
                } else if (position == 3) onFourthPageSelected();
                if (!(activity instanceof MainActivity)) return;
                if (position == 0) ((MainActivity) activity).showSearchBar();
                else ((MainActivity) activity).hideSearchBar();
            }
        });
        return v;
    }

    private TabsFragment tabsParent() {
        return getParentFragment() instanceof TabsFragment ? (TabsFragment) getParentFragment() : null;
    }

    public int getSelectedPosition() { return pager == null ? 0 : pager.getCurrentItem(); }

    public void applySelection(int position) {
        if (pager != null && position >= 0 && position < pages.length) pager.setCurrentItem(position);
    }

    public void onFirstPageSelected() { applySelection(0); }

    /**
     * Shows the likes page again from its first slice.
     */
    public void onFourthPageSelected() {
        if (likePage.isAdded()) {
            likePage.setPageNo(0);
            likePage.loadLikeList();
        }
    }

    /**
     * The match-mode refresh button: the filter form starts over.
     */
    public void refreshFirstTab() {
        applySelection(0);
        if (filterPage.isAdded()) filterPage.clearForm();
    }

    /**
     * The match-mode search button: searches with the current filter (applyFilters follows).
     */
    public void refreshSecondTab() {
        if (filterPage.isAdded()) filterPage.sendResult();
    }

    public void applyFilters(int minAge, int maxAge, String areas, String marriages, int minHeight, int maxHeight,
                             int minIncome, int maxIncome, int minExtra, int maxExtra, String bloodTypes, String smoke,
                             String drinkCount, String drinkAmount, String education, String job, String salary,
                             String religion, String profileView) {
        applySelection(1);
        resultPage.setFilter(minAge, maxAge, areas, marriages, minHeight, maxHeight, minIncome, maxIncome, minExtra,
                maxExtra, bloodTypes, smoke, drinkCount, drinkAmount, education, job, salary, religion, profileView);
    }

    public void onFabClicked() {
        if (getSelectedPosition() == 1) resultPage.scrollToTop();
        else if (getSelectedPosition() == 2) dibsPage.scrollToTop();
    }

    /**
     * The live count of the filter form, shown on MainActivity's search button.
     */
    public void updateCount(int count) {
        if (activity instanceof MainActivity) ((MainActivity) activity).setSearchButtonText(count);
    }

    public void setTotalAmount(String total) {
        if (tabsParent() != null) tabsParent().updatePageInfo(0, total);
    }

    public void updateScrollInfo(int firstVisible, String total) {
        if (tabsParent() != null) tabsParent().updatePageInfo(firstVisible, total);
    }

    public void onListScrolled(int firstVisible, String total) { updateScrollInfo(firstVisible, total); }

    public void onResultScrolled(int firstVisible, String total) { updateScrollInfo(firstVisible, total); }

    /**
     * Scrolled past the first rows: the page counter and the scroll-to-top button show.
     */
    public void onScrolledAway(boolean visible) {
        if (tabsParent() != null) tabsParent().showControls(visible);
    }

    public void setScrollTopVisible(boolean visible) { onScrolledAway(visible); }

    /**
     * Back near the top: they hide again.
     */
    public void onScrolledToTop(boolean visible) {
        if (tabsParent() != null) tabsParent().hideControls(visible);
    }

    public void onScrolledNearTop(boolean visible) { onScrolledToTop(visible); }

    public void setFabVisible(boolean visible) { onScrolledToTop(visible); }

    public void setDibsTotalCount(String count) {
        TabLayout.Tab tab = tabs == null ? null : tabs.getTabAt(2);
        if (tab != null) tab.setText(titles[2] + " " + count);
    }

    /**
     * A result card opened for the first time; the result page keeps its own view counter.
     */
    public void onNewProfileViewed() {
        if (filterPage.isAdded()) filterPage.updateCounts();
    }

    /**
     * The lists are not narrowed: all bookmarks, all likes, every area.
     */
    public int getSearchType() { return 0; }

    public int getListFilter() { return 0; }

    public int getOwnArea() { return 0; }
}
