/*
 * Hosts the couple or marriage review pages in a tabbed ViewPager whose layout depends on two
 * stored texts. onCreate sets the title from the "marriage" extra and observes text 7, whose value
 * becomes displayMode. The first such value starts observing text 66, whose
 * couple_review_font_size is stored in AppConfig before init() builds the pages. init() wires the
 * pager, tab layout and sort buttons, and runs again when text 66 changes, or when text 7 changes
 * once pages exist. With displayMode "Y" there are two RenviLinFragment pages (seq_type 1 and 2);
 * with any other value there is only the seq_type 2 page.
 */
package com.peldavio.someday.activity;

import app.profile.RenviLinFragment;
import app.util.AppConfig;
import app.util.TextUtil;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiResponse;

import com.peldavio.someday.R;
import com.peldavio.someday.room.AppViewModel;
import com.peldavio.someday.widget.AnyTextView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class RenviLinContainer extends AppCompatActivity {

    private ViewPager viewPager;
    private AnyTextView latestTab, oldestTab;
    private ImageButton btnClose;
    private ImageButton tabButton1;
    private ImageButton tabButton2;

    /**
     * Holds the value of text 7. "Y" shows both pages, and "N" also shrinks the header and hides
     * the banner.
     */
    private String displayMode = "Y";
    /**
     * Copied from the "marriage" extra and put into every page's arguments.
     */
    private boolean marriage = false;
    private boolean fontSizeObserved = false;

    /**
     * Runs only once text 7 has arrived, so init() always sees the display mode that came with it.
     * Text 66 is observed once; later calls rebuild the pages with the new display mode.
     */
    private void observeFontSize(AppViewModel appViewModel) {
        // Repeat calls come from later text 7 values. The adapter check skips rebuilding until
        // text 66 has produced a first init().
        if (fontSizeObserved) {
            if (viewPager.getAdapter() != null) {
                init();
            }
            return;
        }
        fontSizeObserved = true;
        appViewModel.getText(66).observe(this, (ApiResponse response) -> {
            if (response == null) {
                return;
            }
            setFontSize(response);
        });
    }

    /**
     * A parse failure keeps the old font size and skips init(), so no pages are built until a
     * parsable text 66 arrives. Example: {"couple_review_font_size":15} sets 15, and a missing key
     * sets 13.
     */
    private void setFontSize(ApiResponse response) {
        try {
            JSONObject root = new JSONObject(response.getValueText());
            AppConfig.renviLinFontSize  = root.optInt("couple_review_font_size", 13);
            init();
        }
        catch (Exception e) {
            return;
        }
    }

    private void setDisplMode(AppViewModel appViewModel, ApiResponse response) {
        if (response == null) {
            return;
        }

        displayMode = response.getValueText(); //표시 모드
        //글자 크기 조정
        observeFontSize(appViewModel);
    }

    /**
     * Can run several times, so it rebuilds the adapter and re-reads the views each time.
     */
    private void init() {
        setupPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.container_tab);
        // Removes the handler added by an earlier init(); without this, each rebuild would stack
        // another onTabSelected handler.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Only "N" shrinks the collapsing toolbar to 130dp and hides the banner.
        if ("N".equals(displayMode)) {
            CollapsingToolbarLayout parent = findViewById(R.id.collapsing_toolbar_layout);
            ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
            parentParams.height = TextUtil.dpToPx(getResources(), 130);
            parent.setLayoutParams(parentParams);

            findViewById(R.id.bannerad_ll).setVisibility(View.GONE);
        }

        btnClose = findViewById(R.id.btn_close);
        tabButton1 = findViewById(R.id.view1);
        tabButton2 = findViewById(R.id.view2);

        tabButton1.setBackground(ContextCompat.getDrawable(this,R.drawable.sh_white_gray_5dp));
        tabButton2.setBackground(ContextCompat.getDrawable(this,R.drawable.sh_white_gray_5dp));

        latestTab = (AnyTextView) findViewById(R.id.latestTxt);
        oldestTab = (AnyTextView) findViewById(R.id.oldestTxt);
        // sort_latest opens the first page and colours its tab at once. Otherwise page 1 is
        // requested, which ViewPager clamps to the last page when only one page exists.
        if (getIntent().getBooleanExtra("sort_latest", false)) {
            viewPager.setCurrentItem(0);
            updateTabColors();
        } else {
            viewPager.setCurrentItem(1);
        }

        // One listener instance serves both sort buttons and tells them apart by identity.
        TabClickListener listener = new TabClickListener();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabButton1.setOnClickListener(listener);
        tabButton2.setOnClickListener(listener);

        // Runs alongside the pager link that setupWithViewPager makes, so it recolours the sort
        // labels on every selection, including ones caused by swiping or by the sort buttons.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateTabColors();
            }
        });
    }

    /**
     * Page 0 highlights latest in white on red; any other page highlights oldest instead.
     */
    private void updateTabColors() {
        if (viewPager.getCurrentItem() == 0) {
            latestTab.setTextColor(getResources().getColor(R.color.white));
            latestTab.setBackgroundResource(R.drawable.sh_red_17_b);
            oldestTab.setTextColor(getResources().getColor(R.color.contentText));
            oldestTab.setBackgroundResource(R.drawable.sh_white_gray_17_b);
        } else {
            latestTab.setTextColor(getResources().getColor(R.color.contentText));
            latestTab.setBackgroundResource(R.drawable.sh_white_gray_17_b);
            oldestTab.setTextColor(getResources().getColor(R.color.white));
            oldestTab.setBackgroundResource(R.drawable.sh_red_17_b);
        }
    }

    /**
     * Each page gets seq_type and the marriage flag in its arguments, and seq_type also serves as
     * the adapter's item id. Example: displayMode "N" yields one page at position 0 with seq_type
     * 2.
     */
    private void setupPager(ViewPager viewPager) {
        Bundle bundle1 = new Bundle();
        bundle1.putInt("seq_type", 1);
        bundle1.putBoolean("marriage_review", marriage);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("seq_type", 2);
        bundle2.putBoolean("marriage_review", marriage);

        // behavior 1: BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getSupportFragmentManager(), 1);
        if ("Y".equals(displayMode)) {
            adapter.addPage(RenviLinFragment.newInstance(bundle1), "Title 1");
        }
        adapter.addPage(RenviLinFragment.newInstance(bundle2), "Title 2");

        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_couple_review);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Parallax Tabs");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read here, before setupPager, which runs only after texts 7 and 66 have arrived.
        marriage = getIntent().getBooleanExtra("marriage", false);
        if (marriage) {
            ((AnyTextView) findViewById(R.id.tv_title)).setText("결혼성공 리뷰");
            ((AnyTextView) findViewById(R.id.h_couple_comment)).setText("결혼에 성공하신 썸데이 회원님들의 실제 리뷰입니다!");
        } else {
            ((AnyTextView) findViewById(R.id.tv_title)).setText("커플성공 리뷰");
        }

        viewPager = (ViewPager) findViewById(R.id.container);

        // Scoped to this activity. The same instance is passed to setDisplMode so that text 66 is
        // observed on it too.
        AppViewModel appViewModel = new ViewModelProvider(this).get(AppViewModel.class);
        //사용자 표시 모드 관찰
        appViewModel.getText(7).observe(this, (ApiResponse response) -> {

            if (response == null) {
                return;
            }

            setDisplMode(appViewModel, response);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu stays empty; the home button still
        // reaches onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();

                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Keeps pages and titles in parallel lists, so they must be added together through addPage to
     * keep their indexes aligned.
     */
    private static class TitledFragmentAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList();
        private final List titles = new ArrayList();

        public TitledFragmentAdapter(FragmentManager manager, int behavior) {
            super(manager, behavior);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments by this id, so seq_type keeps each fragment tied
            // to its type when a rebuild shifts positions. With position ids, dropping the
            // seq_type 1 page would make position 0 reuse that page's old fragment.
            return ((Fragment) fragments.get(position)).getArguments().getInt("seq_type");
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Button 1 maps to page 0 and button 2 to page 1; colours follow through the tab
            // selection handler.
            if (v == tabButton1) {
                viewPager.setCurrentItem(0);
            } else if (v == tabButton2) {
                viewPager.setCurrentItem(1);
            }
        }

    }

}
