/*
 * Shows a four-tab survey screen in which a row of tab labels and a swipeable pager stay in step.
 * Tab clicks and page swipes both end in updateTabSelection, which recolors the labels, shows one
 * indicator and passes the tab index to the matching page fragment. The adapter builds each page
 * lazily, maps its pager position to a tab slot with toWrappedPosition, and records the page in an
 * array that the fragment later reads by tab index. Arguments can preselect a tab after a short
 * delay and carry a survey number, held in a static field that is cleared a few seconds later.
 */
package app.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.LoopViewPager;

import app.util.AppConfig;
import app.util.DisplayUtil;
import app.util.Logger;

/**
 * Implements OnClickListener so that the four tab containers registered in onViewBound share one
 * onClick.
 */
public class SurveyFragment2 extends BaseFragment implements View.OnClickListener {

    public LoopViewPager viewPager;
    private SurveyPagerAdapter adapter;
    /**
     * Parallel arrays indexed by tab 0–3; onViewBound fills them, and they must be filled before
     * updateTabSelection runs.
     */
    private TextView[] tabTexts = new TextView[4];
    private ImageView[] tabIndicators = new ImageView[4];
    /**
     * Starts at -1, meaning no tab is chosen yet, so the first updateTabSelection(0) is not cut
     * short by the early return.
     */
    private int selectedTab = -1;
    /**
     * Static, so every instance shares it; it is set from the "survey_no" argument, only logged
     * here, and reset to -1 five seconds after a preselected tab is scheduled.
     */
    public static int beforeSurveyNo = -1;

    public static SurveyFragment2 newInstance(int screenIndex, Bundle bundle) {
        SurveyFragment2 surveyPagerXmlFragment = new SurveyFragment2();
        // onViewBound reads the preselected tab from these arguments, and getItem hands them to
        // every page.
        surveyPagerXmlFragment.setArguments(bundle);
        surveyPagerXmlFragment.screenIndex = screenIndex;
        return surveyPagerXmlFragment;
    }

    private void updateTabSelection(int position) {
        // Choosing the tab that is already current returns before any view or page is touched.
        if (selectedTab == position) {
            return;
        }
        selectedTab = position;
        for (int i = 0; i < tabTexts.length; i++) {
            if (i == position) {
                tabTexts[i].setTextColor(Color.parseColor("#ff1e1d"));
                tabIndicators[i].setVisibility(View.VISIBLE);
            } else {
                tabTexts[i].setTextColor(Color.parseColor("#a0a0a0"));
                tabIndicators[i].setVisibility(View.GONE);
            }
        }

        // position is already a tab index, so it is looked up directly as the slot.
        int realPosition = position;
        Logger.log("onTabSelected, onPageSelected " + realPosition);
        // A slot stays null until getItem has built that page, so the page update is skipped
        // rather than failing.
        SurveyPageFragment f = (SurveyPageFragment) adapter.getFragment(realPosition);
        if (f == null) {
            Logger.log("onTabSelected, fragment is null [1]");
            f = (SurveyPageFragment) adapter.getFragment(position);
        }
        if (f == null) {
            Logger.log("onTabSelected, fragment is null [2]");
        }
        if (f != null) {
            f.setSelectedTab(position);
        }
    }

    // Maps a loop pager position to a tab index (shifted back by one, wrapping below zero).
    private int toWrappedPosition(final int i, final int itemSize) {
        // For itemSize 4: i = 0 gives 4 + (-1) = 3, i = 1 gives 0, i = 4 gives 3 and i = 5 gives
        // 0.
        int result;
        if (i - 1 < 0) {
            result = itemSize + (i - 1);
        } else {
            result = (i - 1) % itemSize;
        }
        Log.i("case_position = ", result + "");
        return result;
    }

    /**
     * Requires selectedTab to be 0–3 with that page already built; with -1 or an unbuilt slot,
     * this call throws.
     */
    public void updateCurrentFragment(int voted_no)
    {
        ((SurveyPageFragment) adapter.getFragment(selectedTab)).markVoted(voted_no);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("onCreateView");
        View view = inflater.inflate(R.layout.fragment_survey_pager, container, false);

        super.bindViews(view, inflater, container);

        setTitle(getString(R.string.survey));
        setBottomVisibility(View.GONE);
        setOverlayVisible(true);

        if (AppConfig.spinnerTitleBar)
        {
            View v = view.findViewById(R.id.titlebar_with_spinner);
            v.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50.0F));
        }

        viewPager = (LoopViewPager) view.findViewById(R.id.pager);
        // Behavior 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
        // the visible page reaches the resumed state.
        adapter = new SurveyPagerAdapter(getChildFragmentManager(), 1);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int viewpagerPosition) {
                // Uses the same mapping as getItem, so the index here matches the slot in which
                // the page was stored.
                int realPosition = toWrappedPosition(viewpagerPosition, 4);

                Logger.log("onPageSelected, realPosition : " + realPosition);

                SurveyPageFragment f = (SurveyPageFragment) adapter.getFragment(realPosition);

                Logger.log("onPageSelected, m_before_survey_no : " + beforeSurveyNo);

                // The page may not be built yet, in which case only the tab row is updated.
                if (f != null) {
                    f.setSelectedTab(realPosition);
                }
                // updateTabSelection passes the index to the page again, unless this tab was
                // already selected.
                updateTabSelection(realPosition);
            }
        });

        // Highlights the first tab on creation, which relies on onViewBound having filled the tab
        // arrays by this point.
        updateTabSelection(0);
        screenName = "SurveyFragment";
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (AppConfig.spinnerTitleBar)
            setSpinnerVisible(true);
    }

    @Override
    public void onViewBound(View v) {

        tabTexts[0] = v.findViewById(R.id.survey_tab_text_1);
        tabTexts[1] = v.findViewById(R.id.survey_tab_text_2);
        tabTexts[2] = v.findViewById(R.id.survey_tab_text_3);
        tabTexts[3] = v.findViewById(R.id.survey_tab_text_4);
        tabIndicators[0] = v.findViewById(R.id.survey_tab_indicator_1);
        tabIndicators[1] = v.findViewById(R.id.survey_tab_indicator_2);
        tabIndicators[2] = v.findViewById(R.id.survey_tab_indicator_3);
        tabIndicators[3] = v.findViewById(R.id.survey_tab_indicator_4);

        v.findViewById(R.id.survey_tab_1).setOnClickListener(this);
        v.findViewById(R.id.survey_tab_2).setOnClickListener(this);
        v.findViewById(R.id.survey_tab_3).setOnClickListener(this);
        v.findViewById(R.id.survey_tab_4).setOnClickListener(this);

        Bundle b = getArguments();
        // The survey number is read only when a selected tab is also supplied.
        if (b != null && b.containsKey("selected_tab"))
        {
            int selected_tab = b.getInt("selected_tab", -1);
            if (b.containsKey("survey_no")) {
                beforeSurveyNo = b.getInt("survey_no", -1);
            }
            Logger.log("m_before_survey_no : " + beforeSurveyNo);

            // selected_tab is 1-based: a value of 2 gives idx 1, while 0 or the -1 default gives a
            // negative idx and nothing is scheduled.
            final int idx = selected_tab - 1;
            if (idx >= 0)
            {
                // Posted 500 ms later on the main looper; the runnable moves the pager and also
                // highlights the tab directly.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(idx);
                        updateTabSelection(idx);
                    }
                }, 500);

                // Clears the shared survey number after 5000 ms, so the value from the arguments
                // lasts only that long, and the reset affects all instances.
                Handler handler2 = new Handler(Looper.getMainLooper());
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        beforeSurveyNo = -1;
                    }
                }, 5000);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Each tab sets both the pager item and the highlight to its index n−1 directly, without
        // going through toWrappedPosition.
        switch (view.getId()) {
            case R.id.survey_tab_1:
                viewPager.setCurrentItem(0);
                updateTabSelection(0);
                break;
            case R.id.survey_tab_2:
                viewPager.setCurrentItem(1);
                updateTabSelection(1);
                break;
            case R.id.survey_tab_3:
                viewPager.setCurrentItem(2);
                updateTabSelection(2);
                break;
            case R.id.survey_tab_4:
                viewPager.setCurrentItem(3);
                updateTabSelection(3);
                break;
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // getString needs an attached context, so the title and overlay are reapplied only while
        // the fragment is added.
        if (isAdded()) {
            setTitle(getString(R.string.survey));
            setOverlayVisible(true);
        }
    }

    public class SurveyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Indexed by tab slot, not by pager position; each getItem call overwrites its slot, and
         * slots that have not been built stay null.
         */
        public Fragment fragments[] = new Fragment[4];
        public SurveyPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based: position 0 gives "OBJECT 1".
            return "OBJECT " + (position + 1);
        }

        @Override
        public Fragment getItem(int i) {
            // Pager item 1 maps to slot 0 and item 0 maps to slot 3, so each page is stored under
            // its tab index.
            int realPosition = toWrappedPosition(i, 4);
            SurveyPageFragment f = new SurveyPageFragment();
            f.setSelectedTab(realPosition);

            Logger.log("getItem, i : " + i);
            Logger.log("getItem, ViewPagerAdapter, position : " + realPosition);
            // Every page receives the arguments of this parent fragment.
            f.setArguments(SurveyFragment2.this.getArguments());
            fragments[realPosition] = f;
            return f;
        }

        public Fragment getFragment(int position) {
            // position must be 0–3; the result is null for a slot whose page has not been built
            // yet.
            return this.fragments[position];
        }
    }
}
