/*
 * Tests the ideal-type screens under the my-info tab's sixth menu item, using conditions seeded in
 * me.profile. The summary page (tag 17) shows each condition. A condition button opens the edit
 * page (tag 18), whose save writes a single profile field. The action button opens the priority
 * list (tag 49), which is saved to state.myinfo.priorities only when the page is left. The
 * ideal-type item in me.items decides whether editing and priorities are allowed; without it, a
 * dialog points to the store or to hearts.
 */
package com.peldavio.someday.myinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.junit.Test;

import server.State;

/** The ideal type: its summary (page 17), the edit of one condition (page 18) and the priority (page 49). */
public class IdealTypeTest extends MyInfoTest {

    /** Height 160-175 and a smoker are set; the member holds the ideal-type item unless told otherwise. */
    private Activity summary(boolean item) throws Exception {
        // A smoke value of 2 is shown on the summary as '흡연'.
        me.profile.put("ideal_type_min_height", 160).put("ideal_type_max_height", 175).put("ideal_type_smoke", 2);
        if (item) me.items.add(new State.Item("ideal_type_setting_30_day", "2024-01-01 00:00:00", "2099-01-01 00:00:00"));
        Activity main = myInfo();
        click(main, R.id.menuItemSix);
        return main;
    }

    @Test
    public void summaryShowsTheSetConditions() throws Exception {
        Activity main = summary(false);
        Fragment page = page(main, 17);
        assertEquals("160~175cm", text(page, R.id.height_value_text));
        assertEquals("흡연", text(page, R.id.smoke_value_text));
        // No income condition was set, so the summary shows the any-value text.
        assertEquals("상관없음", text(page, R.id.income_value_text));
    }

    @Test
    public void incomeIsSavedUnderItsOwnField() throws Exception {
        Activity main = summary(true);
        tap(page(main, 17), R.id.btn_income);
        Fragment edit = page(main, 18);
        // Checkbox 3 is stored as 3 under ideal_type_annual_income, and the summary then shows it
        // as its range.
        tap(edit, R.id.idealtype_checkbox3);
        tap(edit, R.id.idealtype_save_btn);
        assertEquals(3, me.profile.getInt("ideal_type_annual_income"));
        // Saving one condition must not overwrite a different one that was already set.
        assertEquals("the smoking choice kept", 2, me.profile.getInt("ideal_type_smoke"));
        press("확인");
        assertEquals("3천~4천만 원", text(page(main, 17), R.id.income_value_text));
    }

    @Test
    public void priorityIsSavedOnLeaving() throws Exception {
        Activity main = summary(true);
        tap(page(main, 17), R.id.btn_action);
        RecyclerView ideal = page(main, 49).getView().findViewById(R.id.ideal_list);
        // The list is measured and laid out again before each click, because Robolectric runs no
        // layout pass on its own. Without it, findViewHolderForAdapterPosition finds no holder.
        for (int i = 0; i < 2; i++) {
            ideal.measure(0, 0);
            ideal.layout(0, 0, 1000, 2000);
            ideal.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_button).performClick();
            Screens.settle();
        }
        // Only leaving the page saves. The stored string holds the two added entries, each
        // followed by '-'.
        main.onBackPressed();
        Screens.settle();
        assertEquals("2-6-", state.myinfo.priorities.get(me.no));
    }

    @Test
    public void priorityNeedsTheItem() throws Exception {
        Activity main = summary(false);
        tap(page(main, 17), R.id.btn_action);
        assertEquals("이용권이 필요해요. 스토어에서 살 수 있어요.|아이템 사러 가기|확인", dialogText());
    }

    @Test
    public void conditionWithoutTheItemOffersItForTheHeartsStillNeeded() throws Exception {
        // With 20 hearts the dialog asks for 30 more, so the item costs 50 hearts.
        me.hearts = 20;
        Activity main = summary(false);
        tap(page(main, 17), R.id.btn_income);
        tap(page(main, 18), R.id.idealtype_checkbox3);
        assertEquals("이상형 설정 이용권을 사려면 하트가 30개 더 필요해요. 하트를 충전할까요?|취소|구매하기", dialogText());
    }
}
