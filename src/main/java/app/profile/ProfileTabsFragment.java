/*
 * Hosts four profile tabs in a looping pager, with a row of tab titles and marker icons that is
 * kept in step with the current page and the banner. The inner adapter stores each page it creates
 * or restores in a four-slot array by real position. The other methods reach pages only through
 * getFragmentAt and cast them by index to the type expected for that tab. loadUserProfile stores
 * the server profile in profile, and page changes, selectTab and back handling pass it on to the
 * active tab. Each onResume fetches the heart policy texts again and reselects the current page.
 */
package app.profile;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.Logger;
import app.util.StringUtil;

import retrofit2.Call;

import android.graphics.Color;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.google.gson.JsonObject;

public class ProfileTabsFragment extends BaseFragment implements View.OnClickListener {
    private LoopViewPager pager;
    private TabPagerAdapter pagerAdapter;
    public JSONObject profile;
    /**
     * Both arrays are indexed by tab: 0 home, 1 life modify, 2 detail, 3 survey. These match the
     * adapter's positions.
     */
    private TextView[] tabTitles = new TextView[4];
    private ImageView[] tabIcons = new ImageView[4];
    /**
     * Built by loadHeartPolicy from the server's heart_cnt values; each stays null until that
     * reply has been parsed.
     */
    String policyText1;
    String policyText2;
    String policyText3;
    /**
     * Used as the adapter's page count and as the modulus passed to LoopViewPager.toRealPosition.
     */
    private final int tabCount = 4;

    /**
     * loadUserProfile calls this with the raw reply only after storing it in profile.
     */
    public interface ProfileCallback {
        void onProfileLoaded(JSONObject jSONObject);
    }

    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * One slot per real tab, filled by getItem and instantiateItem; a slot stays null until
         * its page exists.
         */
        public Fragment[] fragments = new Fragment[ProfileTabsFragment.this.tabCount];

        public TabPagerAdapter(FragmentManager fragmentManager, int i) {
            super(fragmentManager, i);
        }

        @Override
        public int getCount() {
            return ProfileTabsFragment.this.tabCount;
        }

        @Override
        public Fragment getItem(int i) {
            BaseFragment fragment;
            // The looping pager reports virtual positions; map them to one of the tabs
            int position = LoopViewPager.toRealPosition(i, ProfileTabsFragment.this.tabCount);
            if (position == 0) {
                fragment = new ProfileHomeFragment();
            } else if (position == 1) {
                fragment = new LifeModifyFragment();
            } else if (position != 2) {
                fragment = position != 3 ? null : new SurveyFragment();
            } else {
                fragment = new ProfileDetailFragment();
                fragment.screenIndex = ProfileTabsFragment.this.screenIndex;
            }
            // Every page is handed this fragment's getArguments() through setArguments, the same call newInstance uses
            // to pass in its Bundle.
            fragment.setArguments(ProfileTabsFragment.this.getArguments());
            // Stored under the real position, so getFragmentAt(0..3) finds the page whatever
            // virtual index the pager used.
            this.fragments[LoopViewPager.toRealPosition(i, ProfileTabsFragment.this.tabCount)] = fragment;
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            Fragment fragment = (Fragment) super.instantiateItem(viewGroup, i);
            this.fragments[LoopViewPager.toRealPosition(i, ProfileTabsFragment.this.tabCount)] = fragment;
            return fragment;
        }

        /**
         * Takes a real index from 0 to 3 and returns null for a page not created yet.
         */
        public Fragment getFragmentAt(int i) {
            return this.fragments[i];
        }
    }

    /**
     * onCreateView reads "selected_tab" and onViewBound reads "exam_msg" through getArguments(). screenIndex
     * is set after setArguments and later passed on to the detail page.
     */
    public static ProfileTabsFragment newInstance(int i, Bundle bundle) {
        ProfileTabsFragment profileTabsFragment = new ProfileTabsFragment();
        profileTabsFragment.setArguments(bundle != null ? bundle : new Bundle());
        profileTabsFragment.screenIndex = i;
        return profileTabsFragment;
    }

    /**
     * Colours the title of tab i red and shows its marker, greys all other tabs, and moves the
     * pager to i. Tabs 1 and 2 show the banner and the others hide it. For tab 2, the saved
     * profile is pushed to the detail page once both exist.
     */
    private void selectTab(int i) {
        int i2 = 0;
        while (true) {
            TextView[] textViewArr = this.tabTitles;
            if (i2 >= textViewArr.length) {
                break;
            }
            if (i2 == i) {
                textViewArr[i2].setTextColor(Color.parseColor("#ff1e1d"));
                this.tabIcons[i2].setVisibility(0);
                this.pager.setCurrentItem(i2);
            } else {
                textViewArr[i2].setTextColor(Color.parseColor("#a0a0a0"));
                this.tabIcons[i2].setVisibility(8);
            }
            i2++;
        }
        if (i == 1 || i == 2) {
            super.setBannerVisible(true, getString(R.string.default_title));
        } else {
            super.setBannerVisible(false, getString(R.string.default_title));
        }
        if (i == 2) {
            Fragment fragmentAt = this.pagerAdapter.getFragmentAt(2);
            if ((fragmentAt instanceof ProfileDetailFragment) && this.profile != null) {
                ((ProfileDetailFragment) fragmentAt).setProfile(this.profile);
            }
        }
    }

    /**
     * Reads keys "1", "2" and "3", each holding a heart_cnt, and places each count into its own
     * fixed message. For example, heart_cnt "10" under "1" ends up in policyText1. Every lookup
     * runs before any assignment, so a missing key throws JSONException, which is logged and
     * leaves all three texts unchanged.
     */
    private void loadHeartPolicy() {
        ApiClient.getRetrofit().create(ApiService.class).getHeartSaveList("heart_savelist", AppConstants.userNo).enqueue(new ApiCallback(this.activity, "heart_savelist") {
            @Override
            public void onSuccess(JSONObject jSONObject) {
                super.onSuccess(jSONObject);
                try {
                    // The value is discarded, but getString still sends a reply without result_msg
                    // to the catch.
                    jSONObject.getString("result_msg");
                    JSONObject jSONObject2 = jSONObject.getJSONObject("1");
                    JSONObject jSONObject3 = jSONObject.getJSONObject("2");
                    JSONObject jSONObject4 = jSONObject.getJSONObject("3");
                    String string2 = jSONObject2.getString("heart_cnt");
                    String string3 = jSONObject3.getString("heart_cnt");
                    String string4 = jSONObject4.getString("heart_cnt");
                    StringBuilder sb = new StringBuilder();
                    sb.append("모든 인터뷰에 답변하시면 하트 ");
                    sb.append(string2);
                    sb.append("개를 드려요!");
                    ProfileTabsFragment.this.policyText1 = sb.toString();
                    ProfileTabsFragment profileTabsFragment = ProfileTabsFragment.this;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("진단을 받으시면 하트 ");
                    sb2.append(string3);
                    sb2.append("개를 드려요!\n3분이면 OK!");
                    profileTabsFragment.policyText2 = sb2.toString();
                    ProfileTabsFragment profileTabsFragment2 = ProfileTabsFragment.this;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("4개 참여 시마다 하트 ");
                    sb3.append(string4);
                    sb3.append("개를 드려요!");
                    profileTabsFragment2.policyText3 = sb3.toString();
                    Log.i("SomeDay", "policyHeartCnt1 = " + ProfileTabsFragment.this.policyText1);
                    Log.i("SomeDay", "policyHeartCnt2 = " + ProfileTabsFragment.this.policyText2);
                    Log.i("SomeDay", "policyHeartCnt3 = " + ProfileTabsFragment.this.policyText3);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        });
    }

    @Override
    public void clearTitleAndInput() {
        Fragment fragmentAt = this.pagerAdapter.getFragmentAt(this.pager.getCurrentItem());
        if (this.pager.getCurrentItem() == 1) {
            ((LifeModifyFragment) fragmentAt).requestSave();
        } else if (this.pager.getCurrentItem() == 2) {
            ((ProfileDetailFragment) fragmentAt).requestSave();
        }
    }

    /**
     * Fetches the user's own profile, passing AppConstants.userNo for both user arguments. Only a
     * success stores profile and calls the callback; on failure the callback is never called.
     */
    public void loadUserProfile(final ProfileCallback profileCallback) {
        Call<JsonObject> call = ApiClient.getRetrofit().create(ApiService.class).getUserProfile("user/get_user_profile_v2", AppConstants.userNo, AppConstants.userNo, Integer.valueOf(0), Integer.valueOf(0));
        showLoading();
        call.enqueue(new ApiCallback(this.activity, "user/get_user_profile_v2") {
            @Override
            public void onFailure(Call apiCall, Throwable th) {
                super.onFailure(apiCall, th);
                ProfileTabsFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jSONObject) {
                super.onSuccess(jSONObject);
                ProfileTabsFragment.this.restartDismissTimer();
                ProfileTabsFragment.this.profile = jSONObject;
                profileCallback.onProfileLoaded(jSONObject);
            }
        });
    }

    /**
     * Per tab: home returns false, life modify returns validateBeforeLeave, detail returns its own
     * handleBack, and survey reloads with profile and returns false. Any other index returns true.
     */
    public boolean handleBack() {
        Fragment fragmentAt = this.pagerAdapter.getFragmentAt(this.pager.getCurrentItem());
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == 0) {
            return false;
        }
        if (currentItem != 1) {
            if (currentItem == 2) {
                return ((ProfileDetailFragment) fragmentAt).handleBack();
            }
            if (currentItem != 3) {
                return true;
            }
            ((SurveyFragment) fragmentAt).reloadData(this.profile);
            return false;
        } else if (((LifeModifyFragment) fragmentAt).validateBeforeLeave()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false before the view is bound, because pager is still null. Otherwise it reports
     * the modified flag of the life modify or detail page. On the survey tab it also reloads the
     * survey data and then returns false.
     */
    public boolean hasUnsavedChanges() {
        if (this.pager == null) {
            return false;
        }
        Fragment fragmentAt = this.pagerAdapter.getFragmentAt(this.pager.getCurrentItem());
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == 1) {
            return ((LifeModifyFragment) fragmentAt).modified;
        }
        if (currentItem == 2) {
            return ((ProfileDetailFragment) fragmentAt).modified;
        }
        if (currentItem == 3) {
            ((SurveyFragment) fragmentAt).reloadData(this.profile);
        }
        return false;
    }

    /**
     * Requires the home page to exist in slot 0 already.
     */
    public void setHomeSelection(int i) {
        ((ProfileHomeFragment) this.pagerAdapter.getFragmentAt(0)).setSelection(i);
    }

    /**
     * Requires the survey page to exist in slot 3 already.
     */
    public void refreshHeartTab() {
        ((SurveyFragment) this.pagerAdapter.getFragmentAt(3)).refreshVoteHistory();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_profile_tab, viewGroup, false);
        super.bindViews(inflate, layoutInflater, viewGroup);
        super.setTitle(getString(R.string.profile_modify_title));
        super.setOverlayVisible(true);
        super.setLeftButton(true, R.drawable.btn_back);
        // getInt returns 0 when "selected_tab" is absent, which selects the home tab.
        if (getArguments() != null) {
            selectTab(getArguments().getInt("selected_tab"));
        }
        // When the bottom bar is shown, the pager gets 50dp of bottom padding so pages are not
        // drawn under it.
        if (AppConfig.bottomBarVisible) {
            inflate.findViewById(R.id.pager_layout).setPadding(0, 0, 0, DisplayUtil.dpToPx(this.activity, 50.0f));
        }
        this.screenName = "ProfileModifyFragment";
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onFragmentResumed();
        super.setTitle(getString(R.string.profile_modify_title));
        super.setOverlayVisible(true);
        super.setLeftButton(true, R.drawable.btn_back);
        super.setHeader(false, 0, false, "");
        loadHeartPolicy();
        selectTab(this.pager.getCurrentItem());
    }

    @Override
    public void onViewBound(View view) {
        this.tabTitles[0] = (TextView) view.findViewById(R.id.view_tab_from_home);
        this.tabTitles[1] = (TextView) view.findViewById(R.id.view_tab_change_profile);
        this.tabTitles[2] = (TextView) view.findViewById(R.id.view_tab_profile);
        this.tabTitles[3] = (TextView) view.findViewById(R.id.view_tab_heart_history);
        this.tabIcons[0] = (ImageView) view.findViewById(R.id.view_selected_from_home);
        this.tabIcons[1] = (ImageView) view.findViewById(R.id.view_selected_change_profile);
        this.tabIcons[2] = (ImageView) view.findViewById(R.id.view_selected_profile);
        this.tabIcons[3] = (ImageView) view.findViewById(R.id.view_selected_heart_history);
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page reaches
        // the resumed state.
        this.pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), 1);
        this.pager = (LoopViewPager) view.findViewById(R.id.pager);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                ProfileTabsFragment.this.selectTab(i);
                // Hand the loaded profile to the newly shown tab
                if (ProfileTabsFragment.this.profile != null) {
                    Fragment fragmentAt = ProfileTabsFragment.this.pagerAdapter.getFragmentAt(i);
                    // Home and life modify receive the profile, survey reloads with it, and detail
                    // refreshes itself without it.
                    if (i == 0) {
                        ((ProfileHomeFragment) fragmentAt).applyProfile(ProfileTabsFragment.this.profile);
                    } else if (i == 1) {
                        ((LifeModifyFragment) fragmentAt).applyLifeData(ProfileTabsFragment.this.profile);
                    } else if (i != 2) {
                        if (i == 3) {
                            ((SurveyFragment) fragmentAt).reloadData(ProfileTabsFragment.this.profile);
                        }
                    } else {
                        ((ProfileDetailFragment) fragmentAt).refreshProfile();
                    }
                }
            }
        });
        view.findViewById(R.id.view_btn_from_home).setOnClickListener(this);
        view.findViewById(R.id.view_btn_change_profile).setOnClickListener(this);
        view.findViewById(R.id.view_btn_profile).setOnClickListener(this);
        view.findViewById(R.id.view_btn_heart_history).setOnClickListener(this);
        // newInstance always attaches a Bundle. A non-empty "exam_msg" is shown as an alert each
        // time the view is bound.
        String string = getArguments().getString("exam_msg");
        if (!StringUtil.isEmpty(string)) {
            new DialogHelper().showAlert(getContext(), string);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab button selects its index: home 0, change profile 1, profile 2, heart history 3.
        switch (view.getId()) {
            case R.id.view_btn_change_profile /*R.id.view_btn_change_profile*/:
                selectTab(1);
                return;
            case R.id.view_btn_from_home /*R.id.view_btn_from_home*/:
                selectTab(0);
                return;
            case R.id.view_btn_heart_history /*R.id.view_btn_heart_history*/:
                selectTab(3);
                return;
            case R.id.view_btn_profile /*R.id.view_btn_profile*/:
                selectTab(2);
                return;
            default:
                return;
        }
    }
}
