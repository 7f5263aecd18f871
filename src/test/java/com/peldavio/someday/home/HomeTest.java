/*
 * Tests the home tab's main paths: the host chosen by member type, today's card list and its
 * order, opening blurred and public cards, using an item through a server popup, the filter, and
 * pausing. Each test seeds the fake server, launches the main activity, taps cards, tabs or
 * buttons, and reads back the list, dialogs, pushed pages and server records. top returns the
 * newest fragment in the activity's manager; HomeRulesTest also uses it to see which page was
 * pushed.
 */
package com.peldavio.someday.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;

import app.dibs.TabsFragment;
import app.profile.ProfileFragment;
import app.profile.ProfileTabsFragment;
import server.State;

/** The home tab's jobs: its two hosts, today's list, opening, showing and adding cards, filtering, pausing, popups. */
public class HomeTest extends HomeBase {

    /**
     * The last fragment in the activity's manager is taken as the page on top, so a pushed profile
     * or purchase page shows up here; an empty manager throws IndexOutOfBoundsException.
     */
    static Fragment top(MainActivity main) {
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    @Test
    public void aMatchingMemberGetsTodaysSomeAndPowerSearchTabs() throws Exception {
        member(true);
        MainActivity main = home();
        // member(true) sets memberType 2 and powerOn, which gives the tabbed host with
        // today's-some and power-search tabs.
        assertTrue(top(main) instanceof TabsFragment);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("오늘의 썸") && texts.contains("파워 검색") && texts.contains("매칭"));
    }

    @Test
    public void aNewTodaysSomeVersionIsAnnouncedOnce() throws Exception {
        // The member's profile carries some_version 3, which the test expects to bring up the
        // renewal notice on the first launch only.
        member(true).profile.put("some_version", 3);
        // The first list of a run usually meets the expired-item step (the countdown's first tick
        // marks "no offer" before the list comes), which goes on to step 3; later lists reach step 2.
        app.util.AppConfig.expPopupShown = true;
        home();
        assertTrue(dialog().toString(), dialog().contains("오늘의 썸이 새로워졌어요."));
        press("확인");
        // someNoticeShown is reset to false so that the in-memory flag cannot be what hides the
        // notice; the second launch then checks that the confirmed announcement is remembered past
        // that flag.
        app.util.AppConfig.someNoticeShown = false;
        home();
        assertFalse(dialog().contains("오늘의 썸이 새로워졌어요."));
    }

    @Test
    public void aPlainMemberGetsTheProfileTabs() throws Exception {
        // member(false) sets memberType 1 with powerOn off; the height stored here is what the
        // detail view later shows as 168cm.
        member(false).profile.put("height", "168");
        MainActivity main = home();
        assertTrue(top(main) instanceof ProfileTabsFragment);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("닉네임: 민지") && !texts.contains("파워 검색"));
        click(main, R.id.view_btn_profile);
        // Idles one second so the detail fragment is added and drawn before its texts are read;
        // findFirst().get() throws if no ProfileDetailFragment was added.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> detail = allTexts(top(main).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.profile.ProfileDetailFragment).findFirst().get().getView());
        assertTrue(detail.toString(), detail.contains("키: 168cm"));
    }

    @Test
    public void todaysCardsAreListedNewestFirst() throws Exception {
        member(true);
        // The two matches are one day apart, and the later match has to be listed first.
        state.home.match(me, man("준호", 1994), "2024-01-01 12:00:00").profilePublic = true;
        state.home.match(me, man("현우", 1990), "2024-01-02 12:00:00").profilePublic = true;
        MainActivity main = home();
        List<String> cards = cards(main);
        assertEquals(2, cards.size());
        // Age is counted as the current year + 1 - birth year, so a 1990 birth read 35 years later
        // shows 36. The card also shows the area after the age.
        assertTrue(cards.get(0), cards.get(0).contains("현우") && cards.get(0).contains((java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1 - 1990) + "세・서울"));
        assertTrue(cards.get(1), cards.get(1).contains("준호"));
    }

    @Test
    public void openingACardChecksThePartnerThenShowsTheProfile() throws Exception {
        member(true);
        State.User junho = man("준호", 1994);
        state.home.match(me, junho, "2024-01-01 12:00:00").profilePublic = true;
        MainActivity main = home();
        cardRows(main).get(0).findViewById(R.id.next).performClick();
        Screens.settle();
        assertTrue(top(main) instanceof ProfileFragment);
        // The pushed profile's arguments carry the partner's user number as user_no.
        assertEquals(junho.no, top(main).getArguments().getInt("user_no"));
    }

    @Test
    public void aBlurredCardIsOpenedByShowingMyCard() throws Exception {
        member(true);
        State.User junho = man("준호", 1994);
        // The card is kept so the test can check that showing my card sets profilePublic on it.
        // Without profilePublic, the first tap raises the blurred-photo dialog instead of opening
        // the profile.
        server.HomeState.Card card = state.home.match(me, junho, "2024-01-01 12:00:00");
        MainActivity main = home();
        cardRows(main).get(0).findViewById(R.id.next).performClick();
        Screens.settle();
        assertTrue(dialog().toString(), dialog().contains("사진이 흐리게 보여요"));
        press("확인");
        // After the dialog is confirmed, the same card opens the profile on the second tap.
        cardRows(main).get(0).findViewById(R.id.next).performClick();
        Screens.settle();
        assertTrue(card.profilePublic);
        assertEquals(junho.no, top(main).getArguments().getInt("user_no"));
    }

    @Test
    public void aServerPopupUsesTheTodaysSomeItemForAnotherMatch() throws Exception {
        member(true);
        state.home.match(me, man("준호", 1994), "2024-01-01 12:00:00");
        man("현우", 1990);
        // The item is valid far into the future, so the popup's button spends it. The existing
        // match plus the new one gives two cards, with the new partner first.
        me.items.add(new State.Item("today_some", "2024-01-01 00:00:00", "2099-01-01 00:00:00"));
        state.home.popup("some_list", new JSONObject().put("message", "오늘의 썸 이용권이 있어요.")
                .put("use_item", true).put("sku", "today_some").put("amount", 1).put("btn1_title", "사용하기"));
        MainActivity main = home();
        press("사용하기");
        List<String> cards = cards(main);
        assertEquals(2, cards.size());
        assertTrue(cards.get(0), cards.get(0).contains("현우"));
        assertTrue(!me.item("today_some").valid);
    }

    @Test
    public void theFilterKeepsTheChosenLikeStateYoungestFirst() throws Exception {
        member(true);
        // Three matches with birth years 1994, 1990 and 1998, where only the first and third have
        // likeState2 1; they were matched newest first in that order.
        state.home.match(me, man("준호", 1994), "2024-01-03 12:00:00").likeState2 = 1;
        state.home.match(me, man("현우", 1990), "2024-01-02 12:00:00");
        state.home.match(me, man("도윤", 1998), "2024-01-01 12:00:00").likeState2 = 1;
        MainActivity main = home();
        TabsFragment tabs = (TabsFragment) top(main);
        ((TabLayout) tabs.getView().findViewById(R.id.simpleTabLayout)).getTabAt(0)
                .getCustomView().findViewById(R.id.empty_icon).performClick();
        Screens.settle();
        // These two buttons keep the cards with likeState2 1 and sort them youngest first. The
        // apply button shows the resulting count, 2, before the filter is applied.
        click(main, R.id.filter_btn_like_1);
        click(main, R.id.filter_btn_order_1);
        assertTrue(texts(main).contains("적용 (2명)"));
        click(main, R.id.filter_btn_apply);
        List<String> cards = cards(main);
        assertEquals(2, cards.size());
        // The 1998 partner comes before the 1994 one even though he was matched earlier, so the
        // order follows birth year and not match time.
        assertTrue(cards.toString(), cards.get(0).contains("도윤") && cards.get(1).contains("준호"));
    }

    @Test
    public void pausingMatchingFromTheListHoldsTheAccount() throws Exception {
        // Confirming the pause question sets joinState to 1, and a second dialog then says
        // matching is paused.
        pauseFromTheList();
        assertTrue(dialog().contains("매칭을 잠시 쉴까요?"));
        press("확인");
        assertEquals(1, me.joinState);
        assertTrue(dialog().contains("매칭을 쉬어요."));
    }
}
