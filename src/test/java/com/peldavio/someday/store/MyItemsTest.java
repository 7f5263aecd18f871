/*
 * Checks the store's second tab, which lists the member's owned items with their periods. myItems
 * gives member(0) one item lasting until 2099, opens the store with 0 hearts, switches to the
 * coupon tab and runs frames(main) before returning the list, so any item added before calling it
 * is already on the server. Rows are found by visible text, and clicking a row's clickRow opens
 * the screen where the item is used.
 */
package com.peldavio.someday.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import server.State;

/** The store's second tab: the member's items with their periods, and using them. */
public class MyItemsTest extends StoreTest {

    private ListView myItems(String sku) throws Exception {
        // The far-future end keeps the item current; the row shows its period as month and day
        // only, "05.02 ~ 06.01".
        member(0).items.add(new State.Item(sku, "2099-05-02 10:00:00", "2099-06-01 10:00:00"));
        Activity main = store(0);
        click(main, R.id.tab_coupon);
        frames(main);
        return onScreen(main, R.id.listView);
    }

    @Test
    public void itemShowsItsPeriodAndOpensWhereItIsUsed() throws Exception {
        ListView list = myItems("ideal_type_setting_30_day");
        assertTrue(rows(list).containsAll(Arrays.asList("이상형 설정 30일", "기간 : 05.02 ~ 06.01", "설정하기")));
        row(list, "이상형 설정 30일").findViewById(R.id.clickRow).performClick();
        Screens.settle();
        MainActivity main = (MainActivity) list.getContext();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("17") instanceof app.profile.IdealTypeSettingFragment);
    }

    @Test
    public void itemPastItsEndDateIsNotListed() throws Exception {
        // Added before myItems so the server holds both items; this one's 2024 end has passed, so
        // only the 2099 item may be listed.
        member(0).items.add(new State.Item("today_some", "2024-05-02 10:00:00", "2024-06-01 10:00:00"));
        java.util.Set<String> rows = rows(myItems("ideal_type_setting_30_day"));
        assertTrue(rows.toString(), rows.contains("이상형 설정 30일") && !rows.contains("오늘의 썸 +"));
    }

    @Test
    public void powerSearchPassOpensThePowerSearchTab() throws Exception {
        // Set before the store opens, so the item's click sees a member of type 2 with power on.
        member(0).memberType = 2;
        member(0).powerOn = true;
        ListView list = myItems("power_search_30_day");
        row(list, "파워 검색 30일").findViewById(R.id.clickRow).performClick();
        Screens.settle();
        // An extra 100 ms of main looper time lets delayed posts, such as the pager switch, run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MainActivity main = (MainActivity) list.getContext();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(2131297577);
        assertTrue(tabs instanceof app.dibs.TabsFragment);
        // Page index 1 of the tabs pager must be current.
        assertEquals(1, ((ViewPager) tabs.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void extraMatchIsUsedOnlyAfterNoon() throws Exception {
        ListView list = myItems("today_some");
        row(list, "오늘의 썸 +").findViewById(R.id.clickRow).performClick();
        Screens.settle();
        Calendar seoul = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        // Seoul time as an HHMM number: 9:05 gives 905, 13:30 gives 1330.
        int hm = seoul.get(Calendar.HOUR_OF_DAY) * 100 + seoul.get(Calendar.MINUTE);
        // From 00:01 to 11:59 only the noon notice is expected; at 00:00 and from 12:00 on,
        // confirming must raise the bonus count to 1.
        if (hm > 0 && hm < 1200) {
            assertTrue(dialogTexts().get(0).contains("다음 낮 12시 이후에 사용해 주세요."));
        } else {
            press("예");
            assertEquals(1, MainActivity.todaySomeBonusCount);
        }
    }
}
