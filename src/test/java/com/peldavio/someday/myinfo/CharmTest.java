/*
 * Checks the charm score page (tag 23), opened from the my-info tab's fifth menu item, against
 * scores seeded for the member in state.myinfo.charmRates. With the charm item, the page shows the
 * average and a rank. Without it, the score reads '?' and a dialog offers to spend hearts.
 */
package com.peldavio.someday.myinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;

import org.junit.Test;

import server.State;

/** My charm score (page 23): the scores other members gave me, for holders of the charm item. */
public class CharmTest extends MyInfoTest {

    /**
     * Adds a rater named by the email's first two letters and stores its score under my number,
     * keyed by the rater's number.
     */
    private void ratedBy(int score, String email) {
        State.User rater = state.addUser(email, "pw", email.substring(0, 2), 1);
        state.myinfo.rates(state.myinfo.charmRates, me.no).put(rater.no, score);
    }

    @Test
    public void charmScoreIsShown() throws Exception {
        me.items.add(new State.Item("my_charm_point_30_day", "2024-01-01 00:00:00", "2099-01-01 00:00:00"));
        ratedBy(8, "aa@app.example");
        ratedBy(9, "bb@app.example");
        Activity main = myInfo();
        click(main, R.id.menuItemFive);
        Fragment charm = page(main, 23);
        // Scores of 8 and 9 average to 8.5.
        assertEquals("8.5", text(charm, R.id.charm_rate));
        assertEquals("상위 50%", text(charm, R.id.charm_range_title_value4));
    }

    @Test
    public void withoutTheItemTheScoreAsksForHearts() throws Exception {
        ratedBy(8, "aa@app.example");
        Activity main = myInfo();
        click(main, R.id.menuItemFive);
        assertEquals("?", text(page(main, 23), R.id.charm_rate));
        assertEquals("매력지수를 확인하려면 하트가 필요해요. 확인할까요?|아니오|예", dialogText());
    }
}
