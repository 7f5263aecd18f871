package com.peldavio.someday.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.profile.ProfileFragment;
import server.State;

/** The rules and refusals under the home jobs. */
public class HomeRulesTest extends HomeBase {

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
        junho.withdrawn = true;
        cardRows(main).get(0).findViewById(R.id.next).performClick();
        Screens.settle();
        assertTrue(dialog().toString(), dialog().contains("준호 님은 지금 프로필을 볼 수 없어요."));
        assertFalse(HomeTest.top(main) instanceof ProfileFragment);
    }

    @Test
    public void anEmptyListTellsWhenMatchingStarts() throws Exception {
        member(true);
        MainActivity main = home();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(cards(main).isEmpty());
        assertTrue(texts(main).contains("첫 썸을 준비하고 있어요"));
        // The time left until the next cards (noon) counts down above the list.
        assertTrue(texts(main).toString(), texts(main).stream().anyMatch(t -> t.matches("남은 시간 \\d\\d:\\d\\d:\\d\\d")));
    }

    @Test
    public void withNobodyLeftTheItemIsKept() throws Exception {
        member(true);
        me.items.add(new State.Item("today_some", "2024-01-01 00:00:00", "2099-01-01 00:00:00"));
        popupUsingTodaysSome();
        MainActivity main = home();
        press("사용하기");
        assertEquals("현재 매칭 가능한 회원이 존재하지 않습니다", ShadowToast.getTextOfLatestToast());
        assertTrue(me.item("today_some").valid);
        assertTrue(cards(main).isEmpty());
    }

    @Test
    public void withoutTheItemItsPurchaseOpens() throws Exception {
        member(true);
        man("준호", 1994);
        popupUsingTodaysSome();
        MainActivity main = home();
        press("사용하기");
        assertEquals("today_some", HomeTest.top(main).getArguments().getString("sku"));
        assertTrue(me.matches.isEmpty());
    }

    @Test
    public void cancellingThePauseKeepsMatching() throws Exception {
        pauseFromTheList();
        press("취소");
        assertEquals(2, me.joinState);
    }

    @Test
    public void aNewerAppVersionIsOfferedOnHome() throws Exception {
        member(true);
        state.more.latestVersion = "4.5.0";
        home();
        assertTrue(dialog().toString(), dialog().contains("새 버전 4.5.0이 나왔어요."));
    }
}
