package app.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.LoopViewPager;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.CaptureManager;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 프로필 화면 메인 프래그먼트.
 * LoopViewPager를 통해 5개 탭을 관리하며,
 * 사용자 프로필 API 호출, 매력 지수 로딩, 하단 탭 네비게이션을 담당한다.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    /** 마지막으로 생성된 인스턴스에 전달된 화면 인덱스 */
    public static int lastUserNo = 0;
    /** 이 프로필 화면(3번)에서 연 화면에 넘기는 from 값 */
    public static final int FROM_PROFILE = 3;

    /** 프로필 탭별 ViewPager */
    public LoopViewPager viewPager;
    private ProfilePagerAdapter pagerAdapter;
    /** API로부터 조회된 사용자 프로필 정보 */
    public JSONObject userProfile;
    /** 하트 메시지 - 매력 평가, 진단, 참여 */
    public String heartMessageMatch;
    public String heartMessageDiagnosis;
    public String heartMessageEvent;
    /** 탭 인덱스별 프래그먼트 참조 배열 */
    private Fragment[] fragments = new Fragment[5];
    /** 현재 선택된 탭 인덱스 */
    private int currentTab = 0;
    /** 하단 탭 버튼 TextView 배열 */
    private TextView[] tabTextViews = new TextView[5];
    /** 하단 탭 밑줄 ImageView 배열 */
    private ImageView[] tabIndicators = new ImageView[5];
    /** 열어야 할 항목 ID (0 이하이면 없음) */
    public int pendingAlertId = -1;
    /** true이면 openReviewIfNeeded에서 후기 화면을 연다 */
    public boolean openReviewOnResume = false;
    /** 후기 화면에 전달할 최신순 정렬 여부 */
    public boolean sortLatest = true;

    /**
     * 새 프로필 프래그먼트 인스턴스를 생성한다.
     *
     * @param index  화면 인덱스
     * @param bundle 번들 데이터
     * @return 생성된 프로필 프래그먼트
     */
    public static ProfileFragment newInstance(int index, Bundle bundle) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        fragment.screenIndex = index;
        // lastUserNo is static, so it is shared by all instances and keeps only the most recent
        // index.
        lastUserNo = index;
        return fragment;
    }

    /**
     * 프로필 뷰를 생성하고, 필요하면 알림 가능 여부를 확인한다.
     *
     * @param inflater           LayoutInflater
     * @param container          부모 뷰 그룹
     * @param savedInstanceState 저장된 상태
     * @return 생성된 뷰
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        screenName = "ProfileFrag";
        super.bindViews(v, inflater, container);
        // -1 means the server has not yet answered. A successful reply stores 1 or 0, so later
        // views skip this request. loginType 2 is the only case that checks.
        if (AppConfig.alertAvailable == -1 && AppConstants.loginType == 2) {
            checkAlert(0, 0);
        }
        return v;
    }
    /**
     * 알림 수신 가능 여부를 서버에 확인한다.
     * available 응답 시 AppConfig.alertAvailable을 1(가능) 또는 0(불가)으로 갱신한다.
     */
    private void checkAlert(int userNo, int adminPush) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.checkAlert("alert/check_alert", AppConstants.userNo,
                "profile_charm_rate", userNo, adminPush).enqueue(new ApiCallback(this.activity, "alert/check_alert") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // A reply without "available" counts as unavailable and stores 0.
                boolean available = jsonObject.optBoolean("available", false);
                if (available) {
                    AppConfig.alertAvailable = 1;
                } else {
                    AppConfig.alertAvailable = 0;
                }
            }
        });
    }

    /**
     * 뷰 바인딩 후 콜백으로, ViewPager와 5개 하단 탭 뷰를 연결한다.
     *
     * @param view 생성된 루트 뷰
     */
    @Override
    public void onViewBound(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        tabTextViews[0] = view.findViewById(R.id.text1);
        tabTextViews[1] = view.findViewById(R.id.text2);
        tabTextViews[2] = view.findViewById(R.id.text3);
        tabTextViews[3] = view.findViewById(R.id.text4);
        tabTextViews[4] = view.findViewById(R.id.text5);
        tabIndicators[0] = view.findViewById(R.id.tab1);
        tabIndicators[1] = view.findViewById(R.id.tab2);
        tabIndicators[2] = view.findViewById(R.id.tab3);
        tabIndicators[3] = view.findViewById(R.id.tab4);
        tabIndicators[4] = view.findViewById(R.id.tab5);

        view.findViewById(R.id.btnTab1).setOnClickListener(this);
        view.findViewById(R.id.btnTab2).setOnClickListener(this);
        view.findViewById(R.id.btnTab3).setOnClickListener(this);
        view.findViewById(R.id.btnTab4).setOnClickListener(this);
        view.findViewById(R.id.btnTab5).setOnClickListener(this);
    }

    /**
     * 하단 탭 버튼 클릭 시 해당 ViewPager 페이지로 전환한다.
     *
     * @param v 클릭된 버튼 뷰
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTab1:
                viewPager.setCurrentItem(24, false);
                break;
            case R.id.btnTab2:
                viewPager.setCurrentItem(25, false);
                break;
            case R.id.btnTab3:
                viewPager.setCurrentItem(26, false);
                break;
            case R.id.btnTab4:
                viewPager.setCurrentItem(27, false);
                break;
            case R.id.btnTab5:
                viewPager.setCurrentItem(28, false);
                break;
        }
    }

    /**
     * 사용자 번호와 매칭 번호를 담아 MainActivity의 4번 화면을 연다.
     */
    @Override
    public void clearTitleAndInput() {
        boolean fromSearchResult = getArguments().getBoolean("from_search_result", false);
        Bundle chatRoomArgs = new Bundle();
        chatRoomArgs.putInt("user_no", getArguments().getInt("user_no"));
        // The match number is passed as a string, and the search flag as 1 or 0.
        chatRoomArgs.putString("match_number", "" + AppConfig.matchNumber);
        chatRoomArgs.putInt("from_search_result", fromSearchResult ? 1 : 0);
        Activity activity = this.activity;
        // The page opens only when the host is MainActivity. Otherwise nothing happens.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openPage(4, chatRoomArgs);
        }
    }

    /**
     * BaseFragment에서 호출되는 라이프사이클 콜백.
     * 타이틀/헤더를 갱신하고 현재 활성 탭의 프래그먼트에 resume을 알린다.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        try {
            super.setTitle(getArguments().getString("user_name"));
            super.setLeftButton(true, R.drawable.btn_back);

            super.setOverlayVisible(false);
            boolean fromSearchResult = getArguments().getBoolean("from_search_result", false);
            // The first argument to setHeader is false only for profiles opened from search
            // results.
            if (fromSearchResult) {
                super.setHeader(false, R.drawable.helper, false, "");
            } else {
                super.setHeader(true, R.drawable.helper, false, "");
            }
            CaptureManager.apply(this.activity);
            // viewPager is null after onDestroyView, so the resume work below is skipped then.
            if (viewPager != null) {
                if (currentTab == 0) {
                    ProfileDetailFragment2 fragment = (ProfileDetailFragment2) pagerAdapter.getFragmentAt(0);
                    if (fragment != null) {
                        fragment.onParentResume();
                    }
                } else if (currentTab == 1) {
                    ProfilePhotoFragment fragment = (ProfilePhotoFragment) pagerAdapter.getFragmentAt(1);
                    fragment.loadInterview();
                }
                buildHeartMessages();
            }
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    /**
     * 매력 지수 정보를 서버에서 조회한다.
     * 성공 시 userProfile 객체에 매력 지수 관련 필드를 추가하고 콜백을 호출한다.
     *
     * @param callback 완료 콜백
     * @param charm    기존 프로필 JSONObject (매력 지수 필드를 추가할 대상)
     */
    public void loadCharmRate(final ProfileCallback callback, final JSONObject charm) {
        int userNo = getArguments().getInt("user_no");
        ApiService service = ApiClient.getInstance().create(ApiService.class);

        // The server expects this flag as "Y" or "N", not as a boolean.
        String isTodaySome = getArguments().getBoolean("is_today_some") ? "Y" : "N";

        service.getCharmRate("get_charm_rate_v2", AppConstants.userNo, userNo,
                isTodaySome).enqueue(new ApiCallback(this.activity, "get_charm_rate_v2") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    // Only result_value 0 adds the charm fields. 4 passes the profile on without
                    // them, and any other value never calls the callback.
                    if (jsonObject.optInt("result_value") == 0) {
                        // The profile object passed in is stored and changed in place, not copied.
                        // A missing rate or rate_percent throws before the callback, so the
                        // callback is then not called.
                        userProfile = charm;
                        userProfile.put("charm_rate", jsonObject.getInt("rate"));
                        userProfile.put("charm_rate_percent", jsonObject.getDouble("rate_percent"));
                        userProfile.put("is_today_some", getArguments().getBoolean("is_today_some"));
                        userProfile.put("from_search_result", getArguments().getBoolean("from_search_result"));
                        userProfile.put("user_pos_int", getArguments().getInt("user_pos_int"));
                        callback.onResult(userProfile);
                    } else if (jsonObject.optInt("result_value") == 4) {
                        userProfile = charm;
                        try {
                            userProfile.put("is_today_some", getArguments().getBoolean("is_today_some"));
                            userProfile.put("from_search_result", getArguments().getBoolean("from_search_result"));
                            userProfile.put("user_pos_int", getArguments().getInt("user_pos_int"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onResult(userProfile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 사용자 기본 프로필 정보를 서버에서 조회한다.
     * 응답을 받으면 매력 지수를 이어서 로딩하고, 닉네임이 있으면 타이틀로 설정한다.
     *
     * @param callback 완료 콜백
     */
    public void loadUserProfile(final ProfileCallback callback) {
        int userNo = getArguments().getInt("user_no");
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        boolean fromSearchResult = getArguments().getBoolean("from_search_result", false);
        boolean fromNotiList = getArguments().getBoolean("from_noti_list", false);
        service.getUserProfile("user/get_user_profile_v2", AppConstants.userNo, userNo, fromSearchResult ? 1 : 0, fromNotiList ? 1 : 0)
                .enqueue(new ApiCallback(this.activity, "user/get_user_profile_v2") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // The caller's callback is reached only through loadCharmRate, so it fires after
                // both requests have returned.
                loadCharmRate(callback, jsonObject);
                String nickname = JsonUtil.getString(jsonObject, "nickname");
                if (!StringUtil.isEmpty(nickname)) {
                    setTitle(nickname);
                }
            }
        });
    }

    /**
     * 5개 탭 페이지를 생성하고 관리하는 페이저 어댑터.
     * 실제 페이지 수는 탭 수의 10배(가상 무한 스크롤용)로 설정된다.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The pager reports 50 pages, ten rounds of the five tabs, and wrapIndex maps each page
         * back to its tab. For example, page 37 is 37 % 5 = 2, the life tab.
         */
        ProfilePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        /** 전체 페이지 수 */
        @Override
        public int getCount() {
            return 50;
        }

        /** 페이지 제목 */
        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }

        /** 저장 상태에서 프래그먼트 상태 배열을 제외한다. */
        @Override
        public Parcelable saveState() {
            // The "states" entry is cleared so the per-page fragment states are left out of the
            // saved state. The rest of the bundle is kept.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }

        /** 위치에 해당하는 탭 프래그먼트를 생성하고 참조를 저장한다. */
        @Override
        public Fragment getItem(int position) {
            int tabPage = wrapIndex(position, 5);
            Fragment result = null;
            switch (tabPage) {
                case 0:
                    result = new ProfileDetailFragment2();
                    break;
                case 1:
                    result = new ProfilePhotoFragment();
                    break;
                case 2:
                    result = new ProfileLifeFragment();
                    break;
                case 3:
                    result = new PhysicalProfileFragment();
                    break;
                case 4:
                    result = new ProfileRankingFragment();
                    break;
            }


            result.setArguments(getArguments());

            // Several pages share one tab index, so this slot holds whichever fragment for that
            // tab was created last. Earlier ones for the same tab are no longer reachable through
            // getFragmentAt.
            fragments[tabPage] = result;
            return result;
        }

        /**
         * The position here is a tab index from 0 to 4, not a pager page. The result is null until
         * the adapter has created a page for that tab.
         */
        Fragment getFragmentAt(int position) {
            return fragments[position];
        }
    }

    /**
     * 뒤로 가기 버튼 처리.
     * 첫 번째 탭에서는 상세 프래그먼트의 상태에 따라 안내 메시지를 보여주고 처리 여부를 정한다.
     *
     * @return true이면 이벤트 소비 완료, false이면 시스템 기본 뒤로 가기 수행
     */
    public boolean handleBackPress() {
        // This returns false only when the detail fragment exists and has not been rated. In that
        // case the heart guide is shown first. Every other path consumes the event.
        if (viewPager != null && pagerAdapter != null && viewPager.getCurrentItem() == 0) {
            ProfileDetailFragment2 fragment = (ProfileDetailFragment2) pagerAdapter.getFragmentAt(0);
            if (fragment != null) {
                boolean handled = false;
                if (fragment.isCharmRated()) {
                    handled = true;
                } else {
                    fragment.showHeartGuide(this.heartMessageMatch, true);
                }
                // This is set whenever the detail fragment exists, whether or not the event is
                // consumed.
                fragment.setExitRequested(true);
                return handled;
            }
            return true;
        }

        return true;
    }

    /**
     * 타이틀/헤더를 설정하고, ViewPager 어댑터와 페이지 변경 리스너를 구성한 뒤
     * 사용자 프로필을 로딩한다.
     */
    @Override
    public void onResume() {
        super.onResume();
        super.setTitle(getArguments().getString("user_name"));
        super.setLeftButton(true, R.drawable.btn_back);
        super.setBottomVisibility(View.GONE);
        super.setOverlayVisible(false);
        super.setSpinnerVisible(true);
        boolean fromSearchResult = getArguments().getBoolean("from_search_result", false);
        if (fromSearchResult) {
            super.setHeader(false, R.drawable.helper, false, "");
        } else {
            super.setHeader(true, R.drawable.helper, false, "");
        }
        // The match number is set here from user_no because clearTitleAndInput later reads it when
        // it opens the chat page.
        AppConfig.matchNumber = AppConfig.getMatchNumber(getArguments().getInt("user_no"));
        helper.putBoolean("no_noti", true);
        helper.putBoolean("MindUsedChanceToLoadOnCreateView", false);
        helper.putBoolean(readyTabKey, false);

        // LoopViewPager를 무한 스크롤 방식으로 사용하며, 탭 버튼은 별도 뷰로 구성한다.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), 1);
        // The adapter must be attached before the current page is set. Otherwise the pager has no
        // pages to move to.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(24, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            /** 페이지 선택 시 해당 탭의 프래그먼트에 알리고 탭 표시를 갱신한다. */
            @Override
            public void onPageSelected(int i) {
                // currentTab always holds the wrapped tab index. navigateBack, onPause,
                // onFragmentResumed and openReviewIfNeeded rely on it instead of the raw page.
                int tab = wrapIndex(i, 5);
                currentTab = tab;

                switch (tab) {
                    case 0:
                        ProfileDetailFragment2 fa = (ProfileDetailFragment2) fragments[0];
                        if (fa != null) {
                            fa.onDetailPageShown();
                        }
                        break;
                    case 1:
                        ProfilePhotoFragment f2 = (ProfilePhotoFragment) fragments[1];
                        if (f2 != null) {
                            f2.refreshRating(false);
                        }
                        break;
                    case 2:
                        ProfileLifeFragment f3 = (ProfileLifeFragment) fragments[2];
                        if (f3 != null) {
                            f3.loadCharmRate(false);
                        }
                        break;
                    case 3:
                        PhysicalProfileFragment f4 = (PhysicalProfileFragment) fragments[3];
                        if (f4 != null) {
                            f4.loadCharmRate(false);
                        }
                        break;
                    case 4:
                        ProfileRankingFragment f5 = (ProfileRankingFragment) fragments[4];
                        if (f5 != null) {
                            f5.loadCharmRate(false);
                        }
                        break;
                }
                highlightTab(i);
            }
        });

        loadUserProfile(new ProfileCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                for (int i = 0; i < 5; i++) {
                    Fragment fragment = fragments[i];
                }
            }
        });

        CaptureManager.apply(this.activity);
        buildHeartMessages();

        // A value of 0 or less means no item is pending. Resetting it to -1 after opening page 38
        // ensures the item opens only once.
        if (pendingAlertId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 300);
            bundle.putInt("id_need_to_open", pendingAlertId);
            ((MainActivity) this.activity).openPage(38, bundle);

            pendingAlertId = -1;
        }


    }

    public interface ProfileCallback {
        /**
         * 사용자 프로필 API 조회 완료 시 호출.
         *
         * @param jsonObject 사용자 프로필 데이터
         */
        void onResult(JSONObject jsonObject);
    }

    /**
     * 하트 메시지 3종(매력 평가, 진단, 참여)을 구성한다.
     * 각 시나리오의 하트 개수를 동적으로 반영한다.
     */
    private void buildHeartMessages() {
        JSONObject heart = AppConfig.heartSaveList;
        // Without a heart config, the three messages keep their previous values, which are null
        // before the first successful build.
        if (heart == null) {
            return;
        }
        JSONObject r0 = heart.optJSONObject("0");
        JSONObject r2 = heart.optJSONObject("2");
        JSONObject r3 = heart.optJSONObject("3");
        if (r0 != null) {
            String charmHeart = r0.optString("heart_cnt");
            String diagHeart = r2.optString("heart_cnt");
            String eventHeart = r3.optString("heart_cnt");
            heartMessageMatch = "매력지수를 평가하시면 하트 " + charmHeart + "개를 드려요!";
            heartMessageDiagnosis = "진단을 받으시면 하트 " + diagHeart + "개를 드려요!\n3분이면 OK!";
            heartMessageEvent = "4개 참여 시마다 하트 " + eventHeart + "개를 드려요!";
        }
    }

    /**
     * 페이지 인덱스를 탭 범위 내로 순환시킨다.
     *
     * @param index 원본 페이지 인덱스
     * @param count 탭 수
     * @return 순환 인덱스
     */
    private int wrapIndex(int index, int count) {
        // Plain % keeps the sign of index, so this stays within 0 to count - 1 only for
        // non-negative input. All callers pass pager positions, which are never negative.
        return index % count;
    }

    /**
     * 선택된 페이지에 따라 하단 탭 텍스트 색상과 밑줄 표시를 변경한다.
     *
     * @param index 현재 선택된 페이지 인덱스
     */
    private void highlightTab(int index) {
        for (int i = 0; i < tabTextViews.length; i++) {
            // Exactly one tab is highlighted with a red label and a visible underline. The other
            // four are grey with no underline.
            if (i == wrapIndex(index, 5)) {
                tabTextViews[i].setTextColor(Color.parseColor("#ff1e1d"));
                tabIndicators[i].setVisibility(View.VISIBLE);
            } else {
                tabTextViews[i].setTextColor(Color.parseColor("#a0a0a0"));
                tabIndicators[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * 뷰 참조를 정리한다.
     */
    @Override
    public void onDestroyView() {
        // After this, the view references are null. The tab arrays are emptied, not dropped, so a
        // view made again (from the back stack) is bound into them. onFragmentResumed and
        // openReviewIfNeeded check viewPager before using it.
        tabTextViews = new TextView[5];
        tabIndicators = new ImageView[5];
        viewPager = null;
        super.onDestroyView();
    }

    /**
     * 필요하면 로딩 스피너를 숨기고, 첫 번째 탭이 선택되어 있으면 상세 탭에 알린다.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The spinner is hidden here only when AppConfig.spinnerDisabled is set.
        if (AppConfig.spinnerDisabled) {
            super.setSpinnerVisible(false);
        }
        // Only the detail tab is told about the pause, and only while it is the selected tab.
        if (currentTab == 0) {
            ProfileDetailFragment2 fragment = (ProfileDetailFragment2) fragments[0];
            if (fragment != null) {
                fragment.onParentPause();
            }

        }
    }

    /**
     * 문자열을 상세 정보 탭 프래그먼트에 전달한다.
     *
     * @param query 전달할 문자열
     */
    public void applySearchQuery(String query) {
        ProfileDetailFragment2 fragment = (ProfileDetailFragment2) pagerAdapter.getFragmentAt(0);
        fragment.applyQuery(query);
    }

    /**
     * 상세 정보 및 4번 탭의 UI를 갱신한다.
     */
    public void refreshSearchViews() {
        ProfileDetailFragment2 fragment = (ProfileDetailFragment2) pagerAdapter.getFragmentAt(0);
        fragment.refreshSearchView();

        ProfileRankingFragment fragment2 = (ProfileRankingFragment) pagerAdapter.getFragmentAt(4);
        fragment2.reloadHistory();
    }

    /**
     * 첫 번째 탭이면 상세 탭에 뒤로 가기 처리를 맡기고,
     * 다른 탭이면 첫 번째 탭으로 이동한다.
     *
     * @return true이면 네비게이션 이벤트가 소비된 것
     */
    public boolean navigateBack() {
        // On tab 0 the detail fragment decides the result. If it doesn't exist yet, the event is
        // not consumed.
        if (currentTab == 0) {
            ProfileDetailFragment2 fragment = (ProfileDetailFragment2) fragments[0];
            if (fragment != null) {
                return fragment.handleBack();
            }
        } else {
            // Any other tab goes back to tab 0 and always consumes the event.
            selectPage(0);
            return true;
        }
        return false;
    }

    /**
     * 지정된 탭 인덱스에 해당하는 ViewPager 페이지(24 + index)로 전환한다.
     *
     * @param index 이동할 탭 인덱스 (0~4)
     */
    public void selectPage(int index) {
        // index must be 0 to 4, giving pages 24 to 28, which lie inside the 50 pages.
        viewPager.setCurrentItem(24 + index, false);
    }

    /**
     * 매력 지수를 4번 탭 프래그먼트에 전달한다.
     *
     * @param charmRate 새로운 매력 지수
     */
    public void notifyCharmChanged(int charmRate) {
        ProfileRankingFragment fragment = (ProfileRankingFragment) pagerAdapter.getFragmentAt(4);
        fragment.loadCharmRate(true);
    }

    /**
     * 4번 탭에서 연 설문에 투표하고 돌아오면 MainActivity 가 호출한다. 4번 탭의 설문 목록을 다시 불러온다.
     *
     * @param surveyNo 투표한 설문 번호
     */
    public void onSurveyVoted(int surveyNo) {
        ProfileRankingFragment fragment = (ProfileRankingFragment) pagerAdapter.getFragmentAt(4);
        if (fragment != null) fragment.reloadSurveyFromTab(surveyNo);
    }

    /**
     * 기본 정보 탭(0번) 프래그먼트를 새로고침한다.
     */
    public void refreshFirstTab() {
        ProfileDetailFragment2 fragment = (ProfileDetailFragment2) pagerAdapter.getFragmentAt(0);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /**
     * 첫 번째 탭이면 상세 탭을 갱신하고,
     * 후기 열기 플래그가 설정되어 있으면 후기 컨테이너를 실행한다.
     */
    public void openReviewIfNeeded() {
        if (viewPager == null) {
            return;
        }
        if (currentTab == 0) {
            ProfileDetailFragment2 fragment = (ProfileDetailFragment2) pagerAdapter.getFragmentAt(0);
            fragment.updateProfileView();
            fragment.updateCharmView();
            fragment.updateReviewView();
        }

        if (openReviewOnResume) {
            // The flag is cleared before the activity starts, so one request opens the review
            // screen only once.
            openReviewOnResume = false;
            Intent intent = new Intent(activity, RenviLinContainer.class);
            intent.putExtra("sort_latest", sortLatest);
            startActivity(intent);
        }
    }
}
