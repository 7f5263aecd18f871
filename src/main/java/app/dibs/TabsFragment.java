/*
 * Shows two pages, a ScheduleFragment and a PartnerSearchFragment, under a TabLayout whose custom
 * tab views change color and icon to follow the selected page. onCreateView builds the TabsAdapter
 * and the tabs, and onViewCreated binds the footer and the floating button; both must run before
 * the public helpers that use those views. Most public methods reach the search page through
 * pagerAdapter.getItem(1) and forward the call to it. currentTab, the saved last visit time and
 * the static AppConfig flags are shared state read on resume to restore the selection, badge and
 * search bar.
 */
package app.dibs;

import app.profile.BaseFragment;
import app.profile.ScheduleFragment;
import app.util.AppConfig;
import app.util.AppPrefs;
import app.util.Logger;
import app.util.TextUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.NonSwipeViewPager;
import com.peldavio.someday.widget.AnyTextView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TabsFragment extends BaseFragment implements View.OnClickListener {

    public static TabsFragment newInstance(int screenIndex, Bundle args) {
        TabsFragment fragment = new TabsFragment();

        fragment.setArguments(args);
        fragment.screenIndex = screenIndex;

        return fragment;
    }

    public NonSwipeViewPager viewPager;
    private TabsAdapter pagerAdapter;
    /**
     * Holds 0 while the schedule page is selected and 1 for the search page. The page listener
     * sets it and onFragmentResumed reads it to decide on the search bar.
     */
    public int currentTab = 0;
    private LinearLayout footerLayout;
    private AnyTextView pageNumber, pageTotal;
    private ImageButton fabButton;
    private ImageButton shareButton;
    private AnyTextView badgeText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fm_tab_partner, container, false);

        super.bindViews(view, inflater, container);

        Bundle bundle;

        // Behavior 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible page moves to the resumed state.
        pagerAdapter = new TabsAdapter(getChildFragmentManager(), 1);

        bundle = new Bundle();
        // After recreation the child FragmentManager can already hold these pages, so an instance
        // returned by findChildFragment is reused instead of being created again. The add order
        // puts the schedule page at index 0 and the search page at index 1, and every getItem cast
        // in this class depends on that order.
        Fragment existingFirst = findChildFragment(ScheduleFragment.class);
        Fragment existingSecond = findChildFragment(PartnerSearchFragment.class);
        pagerAdapter.addFragment(existingFirst != null ? existingFirst : ScheduleFragment.newInstance(2, bundle), "오늘의 썸");
        pagerAdapter.addFragment(existingSecond != null ? existingSecond : new PartnerSearchFragment(), "파워서치");

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        shareButton = view.findViewById(R.id.btn_share);
        badgeText = view.findViewById(R.id.badgeView);


        shareButton.setOnClickListener(this);

        TabLayout tabLayout = view.findViewById(R.id.simpleTabLayout);
        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater inflater2 = getLayoutInflater();
        View tab1 = inflater2.inflate(R.layout.tab_item, null);
        tab1.findViewById(R.id.empty_icon).setVisibility(View.VISIBLE);
        AnyTextView tab1Title = tab1.findViewById(R.id.title);
        tab1Title.setText(R.string.some_title_1);
        tab1Title.setTextColor(ContextCompat.getColor(activity, R.color.purple_1));

        View tab2 = inflater2.inflate(R.layout.tab_item, null);
        tab2.findViewById(R.id.empty_icon).setVisibility(View.GONE);
        AnyTextView tab2Title = tab2.findViewById(R.id.title);

        int seconds = (int) (System.currentTimeMillis() / 1000);
        // The difference is compared with 7*24*60*60 = 604800. With lastOpen in seconds, a visit 3
        // days earlier (259200) shows the mark and a visit 8 days earlier (691200) hides it.
        int lastOpen = AppPrefs.getLastVisitTime(activity);

        // show the mark when never visited or visited within the last week
        if(lastOpen <= 0 || (seconds - lastOpen) <= 7 * 24 * 60 * 60) {
            tab2.findViewById(R.id.image).setVisibility(View.VISIBLE);
        }

        tab2Title.setText(R.string.some_title_2);
        tab2Title.setTextColor(ContextCompat.getColor(activity, R.color.gray_6));

        // Tapping the first tab's icon asks the page at index 0 to open its screen, and the
        // ScheduleFragment cast depends on the add order above.
        tab1.findViewById(R.id.empty_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleFragment frg = (ScheduleFragment)pagerAdapter.getItem(0);
                frg.openSomeScreen();
            }
        });

        tabLayout.getTabAt(0).setCustomView(tab1);
        tabLayout.getTabAt(1).setCustomView(tab2);

        // Keeps the tab styling in step with the page. The selected title turns purple_1 and the
        // other turns gray_6, and the first tab's icon shows only while page 0 is selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Returning to the schedule page hides the search bar and brings back
                // MainActivity's bottom tabs.
                if(position == 0) {

                    currentTab = 0;

                    // text color change
                    tabLayout.getTabAt(0).getCustomView().findViewById(R.id.empty_icon).setVisibility(View.VISIBLE);
                    AnyTextView title = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.title);
                    title.setTextColor(ContextCompat.getColor(activity, R.color.purple_1));

                    title = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.title);
                    title.setTextColor(ContextCompat.getColor(activity, R.color.gray_6));

                    if(activity instanceof MainActivity) {
                        ((MainActivity) activity).hideSearchBar();
                    }

                    ((MainActivity) activity).showBottomTabs();
                } else {
                    currentTab = 1;

                    // Recording the visit here restarts the one-week window that onCreateView
                    // checks to decide whether tab2's image mark appears the next time the view is
                    // built.
                    AppPrefs.saveLastVisitTime(activity);

                    // text color change
                    tabLayout.getTabAt(0).getCustomView().findViewById(R.id.empty_icon).setVisibility(View.GONE);

                    AnyTextView title = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.title);
                    title.setTextColor(ContextCompat.getColor(activity, R.color.gray_6));

                    title = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.title);
                    title.setTextColor(ContextCompat.getColor(activity, R.color.purple_1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug("Tab1 onResume");

        // Until AppConfig.initialized is true, resume leaves the spinner, the badge and the
        // argument-driven page jump untouched.
        if(AppConfig.initialized) {
            setSpinnerVisible(false);

            setBadge(true, app.notiCount);

            if(getArguments() != null) {
                // next_frg_id defaults to -1 when absent, and only 202 triggers the switch. The
                // arguments are not cleared here, so every later resume with the same Bundle
                // repeats the jump to page 1 after a 100 ms delay on the main looper.
                int nextId = getArguments().getInt("next_frg_id", -1);

                Logger.debug("next_frg_id : " + nextId);

                if(nextId == 202) {
                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            viewPager.setCurrentItem(1);

                        }
                    }, 100);
                }
            }
        }
    }

    public int getSelectedPosition() {
        if(pagerAdapter != null) {
            PartnerSearchFragment fm = (PartnerSearchFragment)pagerAdapter.getItem(1);
            return fm.getSelectedPosition();
        }

        return 0;
    }

    public int getSubPage() {
        return getSelectedPosition();
    }

    public void setSubPage(int position) {
        if(pagerAdapter != null) {
            ((PartnerSearchFragment) pagerAdapter.getItem(1)).applySelection(position);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        footerLayout = view.findViewById(R.id.layout_footer);
        pageNumber = view.findViewById(R.id.current_page);
        pageTotal = view.findViewById(R.id.page_total);
        fabButton = view.findViewById(R.id.btn_fab);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartnerSearchFragment frg = (PartnerSearchFragment)pagerAdapter.getItem(1);
                frg.onFabClicked();
            }
        });
    }

    /**
     * INVISIBLE keeps the footer's space in the layout, while GONE removes the button from it.
     */
    public void hideControls(boolean visible) {

        footerLayout.setVisibility(View.INVISIBLE);
        fabButton.setVisibility(View.GONE);
    }

    /**
     * Only positions 0 and 3 are forwarded to the search page, and any other position or a null
     * adapter does nothing. onFragmentResumed calls this with 3.
     */
    public void onPageSelected(int position) {

        if(pagerAdapter != null) {
            if (position == 0) {
                PartnerSearchFragment fm = (PartnerSearchFragment) pagerAdapter.getItem(1);
                fm.onFirstPageSelected();
            } else if (position == 3) {
                PartnerSearchFragment fm = (PartnerSearchFragment) pagerAdapter.getItem(1);
                fm.onFourthPageSelected();
            }
        }
    }

    public void refreshFirstTab() {

        if(pagerAdapter != null) {
            PartnerSearchFragment fm = (PartnerSearchFragment) pagerAdapter.getItem(1);
            fm.refreshFirstTab();
        }
    }

    public void refreshSecondTab() {
        if(pagerAdapter != null) {
            PartnerSearchFragment fm = (PartnerSearchFragment) pagerAdapter.getItem(1);
            fm.refreshSecondTab();
        }
    }

    /**
     * Commas are stripped before the comparison. For example, page 4 with total "1,234" becomes
     * 1234, and because 4 < 1234 the page becomes 5, so the footer reads 5 and " / 1,234". A page
     * that already equals the total is not incremented. An empty total skips the increment, and a
     * page of 0 or less leaves the number unchanged. A total that is not numeric after stripping
     * commas throws NumberFormatException.
     */
    public void updatePageInfo(int page, String total) {

        if(!total.equals("")) {
            if(page < Integer.parseInt(total.replaceAll(",", ""))) page++;
        }

        if(page > 0) pageNumber.setText(TextUtil.formatNumber(page + ""));
        pageTotal.setText(" / " + total);
    }

    public void showControls(boolean visible) {
        footerLayout.setVisibility(View.VISIBLE);
        fabButton.setVisibility(View.VISIBLE);
    }

    /**
     * When activated is false, both the share button and the badge are hidden. Otherwise the
     * button shows, and the badge shows count only when count is above 0, so 3 displays "3" and 0
     * hides the badge while keeping its space.
     */
    void setBadge(boolean activated, int count) {
        if(activated) {
            shareButton.setVisibility(View.VISIBLE);

            if(count > 0) {
                badgeText.setVisibility(View.VISIBLE);
                badgeText.setText(String.valueOf(count));
            } else {
                badgeText.setVisibility(View.INVISIBLE);
            }
        } else {
            shareButton.setVisibility(View.INVISIBLE);
            badgeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The share button opens MainActivity page 41 with "from" set to this fragment's screenIndex
     * and then hides the search bar. In any other host activity it does nothing.
     */
    @Override
    public void onClick(View view) {

        if(view == shareButton) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", screenIndex);

            if(activity instanceof MainActivity) {
                ((MainActivity) activity).openPage(41, bundle);
                ((MainActivity) activity).hideSearchBar();
            }
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        if(pagerAdapter != null) {
            ScheduleFragment fm1 = (ScheduleFragment) pagerAdapter.getItem(0);
            fm1.onFragmentResumed();

            // A pendingSelection of -1 or higher is a queued selection, and resetting it to -2
            // ensures it is applied only once. For example, with pendingSelection 2 and
            // skipSelectionRefresh 0, the search page gets applySelection(2) and then
            // onFourthPageSelected. A non-zero skip flag suppresses that call once and is reset to
            // 0.
            if(AppConfig.pendingSelection >= -1) {

                PartnerSearchFragment fm2 = (PartnerSearchFragment) pagerAdapter.getItem(1);
                fm2.applySelection(AppConfig.pendingSelection);

                AppConfig.pendingSelection = -2;

                if(AppConfig.skipSelectionRefresh == 0) {
                    onPageSelected(3);
                } else {
                    AppConfig.skipSelectionRefresh = 0;
                }
            }
        }

        if(AppConfig.initialized) {
            setSpinnerVisible(false);

            int selectedTab = getSelectedPosition();

            // The search bar comes back only when the search tab is current and its selection is
            // 0.
            if(currentTab == 1 && selectedTab == 0) {
                if(activity instanceof MainActivity) {
                    ((MainActivity) activity).showSearchBar();
                }
            }
        }
    }

    /**
     * Returns the same stored instances from getItem, so the casts in TabsFragment reach the
     * fragments the pager shows. The page count equals the number of addFragment calls.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        public TabsAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return (Fragment)fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
