/*
 * Covers the best-review list, reached from the free-heart page of the heart store, and the event
 * screen, which is started directly. Review data is stored as text in fake state, and the
 * free-heart tab is reached by the store tab, "see other" and a pager move. The "more" control is
 * searched at both ends of the list because it may be built in the header or in the footer. The
 * started intent is followed into BestReviewActivity and its texts are matched.
 */
package com.peldavio.someday.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.BestReviewActivity;
import com.peldavio.someday.activity.EventHawaiiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.dorteza.GatherHeartFragment;

/** The best reviews, from the free-heart page of the heart store, and the event screen. */
public class ReviewEventTest extends MoreTest {
    /**
     * One period with one review; the test expects the nickname masked after its first character,
     * sex 1 shown as male, area code 1 read as Seoul and the day re-dotted.
     */
    static final String BEST = "{\"list\":[{\"start_end_date\":\"2024.05.01 ~ 2024.05.07\",\"reviews\":["
            + "{\"f_nickname\":\"하늘\",\"f_sex\":\"1\",\"f_review_day\":\"2024-05-03\",\"mage\":\"31\",\"f_area_code1\":1,"
            + "\"f_review_msg\":\"좋은 분을 만났어요\"}]}]}";

    /** The free-heart tab of the heart store (store tab, then "see other"). */
    Activity freeHearts() throws Exception {
        Activity main = click(signedIn(), 2131298539);
        click(main, R.id.text_see_other);
        ((ViewPager) main.findViewById(R.id.scrPager)).setCurrentItem(1, false);
        Screens.settle();
        return main;
    }

    /** Taps "more" on the best-review block, which the page puts in its list's header or footer. */
    static void moreBestReviews(Activity main) throws InterruptedException {
        // The heart store is the container's top page; its child fragments include the free-heart
        // list.
        Fragment hearts = page(main);
        for (Fragment f : hearts.getChildFragmentManager().getFragments()) {
            if (!(f instanceof GatherHeartFragment)) continue;
            ListView list = f.getView().findViewById(R.id.listView);
            // Selecting position 0 and then the last row scrolls each end into view, so a header
            // or footer block is built and becomes touchable.
            for (int end : new int[]{0, list.getCount() - 1}) {
                list.setSelection(end);
                Screens.settle();
                // Every touchable with that id and a click listener is clicked, at whichever end
                // it appears.
                for (View v : list.getTouchables()) if (v.getId() == R.id.textViewMoreBtn && v.hasOnClickListeners()) v.performClick();
            }
        }
        Screens.settle();
    }

    @Test
    public void bestReviewsAreListedByPeriod() throws Exception {
        state.putText(36, "best_review", BEST);
        Activity main = freeHearts();
        moreBestReviews(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BestReviewActivity.class.getName(), next.getComponent().getClassName());
        // Following the recorded intent gives the review screen as a live activity whose texts can
        // be read.
        Activity best = Screens.follow(next);
        assertTrue(texts(best).containsAll(java.util.Arrays.asList(
                "베스트 리뷰", "2024.05.01 ~ 2024.05.07", "하*** (남/31세/서울)", "2024.05.03", "좋은 분을 만났어요")));
        best.findViewById(R.id.btn_close).performClick();
        assertTrue(best.isFinishing());
    }

    /** Nothing in the app opens the event screen; it is started as a link would start it. */
    @Test
    public void eventButtonOpensTheMarriageReportMail() throws Exception {
        Activity event = Robolectric.buildActivity(EventHawaiiActivity.class).setup().get();
        event.findViewById(R.id.eventButton).performClick();
        Intent mail = shadowOf(event).getNextStartedActivity();
        // A SENDTO intent with a fixed subject opens mail composition for the report.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("[하와이 이벤트] 결혼사실 접수", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The back button finishes the event screen.
        event.findViewById(R.id.backButton).performClick();
        assertTrue(event.isFinishing());
    }
}
