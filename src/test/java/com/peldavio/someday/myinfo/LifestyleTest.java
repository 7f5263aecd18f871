/*
 * Tests saving the lifestyle grid, which the change-profile button opens on the home page (tag 2).
 * lifestyleTab taps the first n of six grid cells. The header's save button sends the grid as five
 * rows of nine 0/1 flags, with rows split by ':' and cells by ','. It also sends the typed text as
 * the first life_etc entry. Fewer than six picks are refused with a toast, and the stored value
 * stays UNTOUCHED.
 */
package com.peldavio.someday.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The lifestyle grid and texts on the home page's second tab (LifeModifyFragment). */
public class LifestyleTest extends MyInfoTest {
    /**
     * Each id names a row letter and a column. As the saved string shows, A1 and A2 set columns 1
     * and 2 of row one, and E9 sets column 9 of row five.
     */
    private static final int[] CELLS = {R.id.btn_rowA1, R.id.btn_rowA2, R.id.btn_rowB3, R.id.btn_rowC4, R.id.btn_rowD5, R.id.btn_rowE9};
    /**
     * The stored value before any save: all 45 cells are zero.
     */
    private static final String UNTOUCHED = "0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0";

    private Fragment lifestyleTab(Activity main, int cells) throws Exception {
        Fragment home = page(main, 2);
        tap(home, R.id.view_btn_change_profile);
        for (int i = 0; i < cells; i++) tap(home, CELLS[i]);
        return home;
    }

    @Test
    public void lifestyleIsSaved() throws Exception {
        // The grid is on the home page, so the test starts from launch() without opening the
        // my-info tab.
        Activity main = launch();
        Fragment home = lifestyleTab(main, 6);
        enter(home, R.id.lifeTextView1, "주말엔 등산을 가요");
        click(main, 2131297729); // the header's save (menu) button
        assertEquals("라이프스타일을 저장했어요.|확인", dialogText());
        assertEquals("1,1,0,0,0,0,0,0,0:0,0,1,0,0,0,0,0,0:0,0,0,1,0,0,0,0,0:0,0,0,0,1,0,0,0,0:0,0,0,0,0,0,0,0,1",
                me.profile.getString("life"));
        assertEquals("주말엔 등산을 가요", me.profile.getJSONArray("life_etc").getJSONObject(0).getString("content"));
    }

    @Test
    public void fewerThanSixChoicesAreNotSent() throws Exception {
        Activity main = launch();
        // Five cells is one short of the six required.
        lifestyleTab(main, 5);
        click(main, 2131297729);
        assertEquals("6개 이상 골라 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(UNTOUCHED, me.profile.getString("life"));
    }
}
