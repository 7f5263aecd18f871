/*
 * Checks voting and the love-style test. A setup adds two surveys to the server state, and the
 * survey tab is opened from the main tabs. Each test taps questions and options by their text,
 * then asserts toasts, the member's stored votes or the page shown. The love-style tests start
 * that activity directly for a signed-in member.
 */
package com.peldavio.someday.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;
import com.peldavio.someday.fragment.lovestyle.LoveStyleTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules of voting and of the love-style test. */
public class SurveyRulesTest extends PartnerTest {

    @Before
    public void surveys() {
        // The second survey is added with 1 instead of 0; it is the one where two options are
        // picked below.
        state.addSurvey("주말 데이트로 좋은 곳은?", 0, "영화관", "공원", "맛집");
        state.addSurvey("연락은 얼마나 자주?", 1, "수시로", "하루 한 번", "가끔");
    }

    /**
     * Draws once after switching tabs so the list page tagged 8 is laid out before its rows are
     * touched.
     */
    private Activity surveyTab() throws Exception {
        Activity main = click(launch(), R.id.main_tab_3);
        drawn(main);
        return main;
    }

    @Test
    public void aVoteNeedsAnOption() throws Exception {
        Activity main = surveyTab();
        touch(page(main, 8).getView(), "Q. 주말 데이트로 좋은 곳은?");
        Fragment vote = page(main, 9);
        // Tapping the same option's check twice selects it and then clears it, so voting must fail
        // with the choose-an-option toast.
        touch(vote.getView(), "공원", R.id.iv_);
        touch(vote.getView(), "공원", R.id.iv_);
        tap(vote, R.id.imageViewVote);
        assertEquals("a second tap takes the choice back", "항목을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(me.votes.isEmpty());
    }

    @Test
    public void aSeveralChoiceSurveySendsEveryOption() throws Exception {
        Activity main = surveyTab();
        touch(page(main, 8).getView(), "Q. 연락은 얼마나 자주?");
        Fragment vote = page(main, 9);
        touch(vote.getView(), "수시로", R.id.iv_);
        touch(vote.getView(), "가끔", R.id.iv_);
        tap(vote, R.id.imageViewVote);
        // Both picks are stored for survey 2 as one comma-joined value. 21 and 23 line up with its
        // first and third options, as 13 lines up with the first survey's third option in the next
        // test.
        assertEquals("21,23", me.votes.get(2));
    }

    @Test
    public void aVotedSurveyOpensItsResult() throws Exception {
        // A stored vote marks the row as voted and opens the result page tagged 10 instead of the
        // vote page, with its single vote counted as 100%.
        me.votes.put(1, "13");
        Activity main = surveyTab();
        assertTrue(texts(page(main, 8)).contains("투표 완료"));
        touch(page(main, 8).getView(), "Q. 주말 데이트로 좋은 곳은?");
        assertNull(page(main, 9));
        assertTrue(texts(page(main, 10)).contains("✔ 맛집  1명 (100%)"));
    }

    @Test
    public void leavingTheTestAsksFirstAndSavesNothing() throws Exception {
        signedIn();
        Activity test = Robolectric.buildActivity(LoveStyleTestActivity.class).setup().get();
        later();
        // After one answer, back must ask before leaving. Quitting finishes with RESULT_CANCELED
        // and leaves the stored love style empty.
        test.findViewById(R.id.lovestyle_btn_yes).performClick();
        later();
        test.onBackPressed();
        later();
        assertEquals("진단을 그만두면 답한 내용이 사라져요. 그만둘까요?|계속하기|그만두기", dialogText());
        press("그만두기");
        assertTrue(test.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertEquals("", me.loveStyle);
    }

    @Test
    public void theTestsBarGrowsAFiftiethOfTheScreenAQuestion() throws Exception {
        signedIn();
        Activity test = Robolectric.buildActivity(LoveStyleTestActivity.class).setup().get();
        later();
        int screen = test.getResources().getDisplayMetrics().widthPixels;
        // After the first question the bar must be a fiftieth of the screen width, within one
        // pixel; for example 21.6 on a 1080-pixel screen.
        assertEquals(screen / 50.0, test.findViewById(R.id.lovestyle_progress_bar).getLayoutParams().width, 1);
    }
}
