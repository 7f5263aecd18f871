/*
 * Covers the store tab's product list, the item page that a row's down button opens, and buying an
 * item with hearts. openItem opens the store for a member with the given hearts and opens the
 * named item, leaving the item page, fragment "6", in front. Tests then press the buy button and
 * check the member's hearts and items on the server and the dialog texts. The 30-day ideal-type
 * item costs 50 hearts, so 120 leaves 70.
 */
package com.peldavio.someday.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.junit.Test;

import app.dorteza.HeartTabFragment;
import app.renvilin.ItemBuyFragment;
import server.State;

/** The store tab: the product list, an item's page and buying it with hearts. */
public class StorePurchaseTest extends StoreTest {

    private Activity openItem(int hearts, String name) throws Exception {
        Activity main = store(hearts);
        // Clicks the row's btn_down and settles so the item page has attached before openItem
        // returns.
        row(onScreen(main, R.id.list_review), name).findViewById(R.id.btn_down).performClick();
        Screens.settle();
        return main;
    }

    @Test
    public void storeTabListsTheItemsForSale() throws Exception {
        Activity main = store(120);
        ListView list = onScreen(main, R.id.list_review);
        java.util.Set<String> rows = rows(list);
        // 120 is the member's heart count shown in the list's header.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("120", "이용권", "좋아요 30일", "9,900원", "이상형 설정 30일", "50하트", "추가 매칭", "오늘의 썸 +")));
        assertFalse("heart packs are sold on the heart page", rows.contains("하트 10개"));
        assertFalse("option packs are bought from their item's page", rows.contains("오늘의 썸 + 5명"));
    }

    @Test
    public void rowOpensTheItemPage() throws Exception {
        Activity main = openItem(120, "이상형 설정 30일");
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("6") instanceof ItemBuyFragment);
        assertEquals("이상형 설정 30일", ((android.widget.TextView) main.findViewById(R.id.ib_titletext)).getText().toString());
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("하트 50개 (할인가)", "하트로 구매하기")));
    }

    @Test
    public void buyingWithHeartsTakesThemAndGivesTheItem() throws Exception {
        Activity main = openItem(120, "이상형 설정 30일");
        click(main, R.id.ib_buy_button);
        assertEquals(70, user.hearts);
        State.Item item = user.item("ideal_type_setting_30_day");
        assertTrue(item != null && item.valid);
        assertEquals("[아이템 구매를 완료하였습니다., 확인]", dialogTexts().toString());
    }

    @Test
    public void tooFewHeartsLeadToTheHeartStore() throws Exception {
        Activity main = openItem(10, "이상형 설정 30일");
        click(main, R.id.ib_buy_button);
        assertTrue(dialogTexts().get(0).startsWith("해당 아이템 구매시 필요한 하트가 부족합니다."));
        press("확인");
        // Confirming leads to the heart tab, fragment "7"; no hearts are taken and no item is
        // given.
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("7") instanceof HeartTabFragment);
        assertEquals(10, user.hearts);
        assertEquals(null, user.item("ideal_type_setting_30_day"));
    }

    @Test
    public void heartsSpentMeanwhileAreRefusedByTheServer() throws Exception {
        Activity main = openItem(120, "이상형 설정 30일");
        // The server's count drops to 20 after the page showed 120, so the app lets the purchase
        // through and the server refuses it.
        user.hearts = 20;
        click(main, R.id.ib_buy_button);
        assertTrue(dialogTexts().get(0).startsWith("해당 아이템 구매시 필요한 하트가 부족합니다."));
        assertEquals(20, user.hearts);
        assertEquals(null, user.item("ideal_type_setting_30_day"));
    }

    @Test
    public void itemStillValidIsExtendedAfterConfirming() throws Exception {
        // The current period ends 2099-01-31; thirty more days from that end gives 2099-03-02,
        // since February 2099 has 28 days.
        member(0).items.add(new State.Item("ideal_type_setting_30_day", "2099-01-01 10:00:00", "2099-01-31 10:00:00"));
        Activity main = openItem(120, "이상형 설정 30일");
        click(main, R.id.ib_buy_button);
        assertEquals("이미 이용 중이에요. 기간을 30일 늘릴까요?", dialogTexts().get(0));
        press("확인");
        // The extension is counted from the old end date, not from today.
        assertEquals("2099-03-02 10:00:00", user.item("ideal_type_setting_30_day").expirationDate);
        assertEquals(70, user.hearts);
    }
}
