/*
 * Tests the home tab's refusals and edge cases. Each test seeds the fake server state with a
 * member from member(true) and partners from man, launches the main activity, drives taps, and
 * reads back dialogs, toasts, cards and the server records. Taps are followed by Screens.settle so
 * that dialogs and list changes are in place before the asserts read them. The survey tests share
 * a chain of helpers: junhosProfile opens a matched partner's profile from his card, surveys
 * switches that profile to its survey tab, and listPart reads the header or footer of that tab's
 * list.
 */
package com.peldavio.someday.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.profile.ProfileFragment;
import app.profile.ProfileRankingFragment;
import server.State;

/** The rules and refusals under the home jobs. */
public class HomeRulesTest extends HomeBase {

    /**
     * Queues a server popup for the some_list screen that offers to spend one today_some item,
     * with its button labelled 사용하기, so press("사용하기") in the tests answers it.
     */
    private void popupUsingTodaysSome() throws Exception {
        state.home.popup("some_list", new JSONObject().put("message", "오늘의 썸 이용권을 쓸까요?")
                .put("use_item", true).put("sku", "today_some").put("amount", 1).put("btn1_title", "사용하기"));
    }

    @Test
    public void aCardOfAPartnerWhoLeftDoesNotOpen() throws Exception {
        member(true);
        State.User junho = man("준호", 1994);
        state.home.match(me, junho, "2024-01-01 12:00:00").profilePublic = true;
        MainActivity main = home();
        // The partner is marked withdrawn only after the home has loaded, so his card is still
        // listed and the refusal has to come from the check made when the card is tapped.
        junho.withdrawn = true;
        cardRows(main).get(0).findViewById(R.id.next).performClick();
        Screens.settle();
        assertTrue(dialog().toString(), dialog().contains("준호 님은 지금 프로필을 볼 수 없어요."));
        // HomeTest.top is the last fragment in the activity's manager, so this checks that no
        // profile page was pushed.
        assertFalse(HomeTest.top(main) instanceof ProfileFragment);
    }

    @Test
    public void anEmptyListTellsWhenMatchingStarts() throws Exception {
        member(true);
        MainActivity main = home();
        // Runs the main looper one second ahead so the countdown text above the empty list is
        // drawn before the texts are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(cards(main).isEmpty());
        assertTrue(texts(main).contains("첫 썸을 준비하고 있어요"));
        // The time left until the next cards (noon) counts down above the list.
        assertTrue(texts(main).toString(), texts(main).stream().anyMatch(t -> t.matches("남은 시간 \\d\\d:\\d\\d:\\d\\d")));
    }

    @Test
    public void withNobodyLeftTheItemIsKept() throws Exception {
        member(true);
        // The item stays valid far into the future, but no other member exists, so using it can
        // match nobody.
        me.items.add(new State.Item("today_some", "2024-01-01 00:00:00", "2099-01-01 00:00:00"));
        popupUsingTodaysSome();
        MainActivity main = home();
        press("사용하기");
        assertEquals("현재 매칭 가능한 회원이 존재하지 않습니다", ShadowToast.getTextOfLatestToast());
        // After the refusal the item is still valid, so a use that finds nobody does not spend it.
        assertTrue(me.item("today_some").valid);
        assertTrue(cards(main).isEmpty());
    }

    @Test
    public void withoutTheItemItsPurchaseOpens() throws Exception {
        member(true);
        // This time a partner exists but the member holds no today_some item, so the popup's
        // button opens the purchase page, whose arguments carry the sku, instead of matching.
        man("준호", 1994);
        popupUsingTodaysSome();
        MainActivity main = home();
        press("사용하기");
        assertEquals("today_some", HomeTest.top(main).getArguments().getString("sku"));
        assertTrue(me.matches.isEmpty());
    }

    @Test
    public void cancellingThePauseKeepsMatching() throws Exception {
        // pauseFromTheList leaves the pause question open; cancelling it must leave joinState at
        // 2, while confirming it (in HomeTest) sets 1.
        pauseFromTheList();
        press("취소");
        assertEquals(2, me.joinState);
    }

    @Test
    public void aNewerAppVersionIsOfferedOnHome() throws Exception {
        member(true);
        // The home reads the reported latest version when it launches, and the offer dialog quotes
        // that exact string.
        state.more.latestVersion = "4.5.0";
        home();
        assertTrue(dialog().toString(), dialog().contains("새 버전 4.5.0이 나왔어요."));
    }

    /** Junho's profile opened from his card; he voted on one survey today and one ten days ago. */
    private ProfileFragment junhosProfile() throws Exception {
        // Both sides set is_survey_vote, and the card is made public so that a tap opens the
        // profile directly, without the blurred-card dialog.
        member(true).profile.put("is_survey_vote", true);
        State.User junho = man("준호", 1994);
        junho.profile.put("is_survey_vote", true);
        state.home.match(me, junho, "2024-01-01 12:00:00").profilePublic = true;
        state.addSurvey("주말 데이트로 좋은 곳은?", 0, "영화관", "공원");
        state.addSurvey("연락은 얼마나 자주?", 0, "수시로", "가끔");
        // Votes and their dates are keyed by survey number in the order the surveys were added.
        // Survey 1 is dated today and survey 2 ten days back, so only survey 1 falls on the
        // current day.
        junho.votes.put(1, "11");
        junho.voteDates.put(1, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        junho.votes.put(2, "21");
        // 10 * 86400000L is ten days in milliseconds, 864,000,000; the L suffix keeps the
        // multiplication in long arithmetic.
        junho.voteDates.put(2, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 10 * 86400000L)));
        MainActivity main = home();
        cardRows(main).get(0).findViewById(R.id.next).performClick();
        Screens.settle();
        return (ProfileFragment) HomeTest.top(main);
    }

    private static void tap(View view) throws Exception {
        view.performClick();
        // Idles the main looper two seconds before settling, so work posted with a delay of up to
        // two seconds has run before the next read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.settle();
    }

    /** The profile's survey tab, shown. */
    private static ProfileRankingFragment surveys(ProfileFragment profile) throws Exception {
        // btnTab5 brings up the survey list. Only a ProfileRankingFragment that is resumed is
        // returned, so one that is attached but not in front is skipped.
        tap(profile.getView().findViewById(R.id.btnTab5));
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (f instanceof ProfileRankingFragment && f.isResumed()) return (ProfileRankingFragment) f;
        }
        // Failing here names the problem, rather than leaving a null to fail later in the caller.
        throw new AssertionError("no survey tab");
    }

    /** The list's header (index 0) or footer (-1) with the survey tabs and the refresh button. */
    private static View listPart(ProfileRankingFragment surveys, int index) {
        ListView list = surveys.getView().findViewById(R.id.lv_result_2);
        // A negative index maps to the adapter's last position, e.g. with 5 items -1 reads
        // position 4; getView builds a fresh row each time because no view is passed to recycle.
        return list.getAdapter().getView(index < 0 ? list.getAdapter().getCount() - 1 : index, null, list);
    }

    @Test
    public void theProfileViewIsBoundAgainWhenItIsMadeAgain() throws Exception {
        ProfileFragment profile = junhosProfile();
        // As the back stack does when the page comes back: its view is destroyed, then made again.
        FragmentManager fm = profile.getParentFragmentManager();
        // Detaching and then attaching with commitNow destroys the fragment's view and makes it
        // again at once. The tab tap after this checks that the new view's tab buttons work.
        fm.beginTransaction().detach(profile).commitNow();
        fm.beginTransaction().attach(profile).commitNow();
        Screens.settle();
        tap(profile.getView().findViewById(R.id.btnTab3));
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.tab3).getVisibility());
    }

    @Test
    public void aFailedSurveyListIsAskedForAgainFromItsStart() throws Exception {
        List<String> offsets = new ArrayList<>();
        // Records each request's offset and fails the first request with a JSONException. The
        // refresh after that failure must then send offset 0 again, not an advanced offset.
        server.on("getSurveyVoteAllHistory_v2", r -> {
            offsets.add(r.str("offset"));
            if (offsets.size() == 1) throw new JSONException("the server failed");
            return new JSONObject().put("result_value", 0).put("list_data", new JSONArray());
        });
        ProfileRankingFragment surveys = surveys(junhosProfile());
        tap(listPart(surveys, -1).findViewById(R.id.ib_refresh));
        // Exactly two requests are expected, the failed first load and the refresh, and both start
        // at 0.
        assertEquals("[0, 0]", offsets.toString());
    }

    @Test
    public void aSurveyTabTappedWhileTheLastLoadsListsOnlyItsOwn() throws Exception {
        ProfileRankingFragment surveys = surveys(junhosProfile());
        // The month tab is clicked without idling, so its load is still pending when the day tab
        // is tapped. The list may then hold only the day's result, which is survey 1 voted today.
        listPart(surveys, 0).findViewById(R.id.btn_tab_month).performClick();
        tap(listPart(surveys, 0).findViewById(R.id.btn_tab_day));
        assertEquals("[주말 데이트로 좋은 곳은?]", surveyQuestions(surveys.getView().findViewById(R.id.lv_result_2)).toString());
    }
}
