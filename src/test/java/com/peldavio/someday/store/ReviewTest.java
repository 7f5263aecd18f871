/*
 * Covers couple and best reviews reached from the heart page, the free-heart tab and the store
 * list, plus the review prompts. Each test opens a screen through the StoreTest helpers and clicks
 * a button inside a row found by its text. It then follows the started activity with
 * Screens.follow, or reads the front dialog and fragments by tag. Prompt flows are also checked
 * through the log numbers the server recorded, and the last test counts hearts after three task
 * pages have been visited.
 */
package com.peldavio.someday.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.BestReviewActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.RenviLinContainer;

import org.json.JSONObject;
import org.junit.Test;

/** Couple and best reviews, the star benefits and the review prompt of the product list. */
public class ReviewTest extends StoreTest {

    @Test
    public void coupleReviewsOpenFromTheHeartPage() throws Exception {
        Activity main = heartPage(5, 0);
        row(onScreen(main, R.id.list_view), "더보기").findViewById(R.id.btn_see_more).performClick();
        // Screens.follow starts the intent the click recorded and returns the activity it opens.
        Activity reviews = Screens.follow(shadowOf(main).getNextStartedActivity());
        assertEquals(RenviLinContainer.class, reviews.getClass());
        // The list shows a masked nickname with sex, age and area, and the review text.
        assertTrue(texts(reviews).containsAll(java.util.Arrays.asList("민*** (남/31세/서울)", "첫 만남부터 잘 통했어요.")));
    }

    @Test
    public void bestReviewsOpenFromTheFreeHeartPage() throws Exception {
        // Inserted at index 0 of the server's reviews; the page must show its message and a period
        // ending on its review day, 2024.06.01.
        state.store.reviews.add(0, new JSONObject().put("f_nickname", "하늘").put("f_sex", "2").put("global_age", 30)
                .put("f_area_code1", 1).put("f_review_day", "2024-06-01").put("f_review_msg", "곧 결혼해요.").put("marriage", true));
        Activity main = heartPage(5, 1);
        ListView list = onScreen(main, R.id.listView);
        row(list, "매주 10명씩에게 드리는 선물!").findViewById(R.id.textViewMoreBtn).performClick();
        Activity best = Screens.follow(shadowOf(main).getNextStartedActivity());
        assertEquals(BestReviewActivity.class, best.getClass());
        assertTrue(texts(best).toString(), texts(best).containsAll(java.util.Arrays.asList("곧 결혼해요.", "2024.03.11 ~ 2024.06.01")));
    }

    @Test
    public void starBenefitsShowFromTheCoupleReviewGuide() throws Exception {
        Activity main = store(0);
        row(onScreen(main, R.id.list_review), "리뷰 보러 가기").findViewById(R.id.layout_cta_btn).performClick();
        Screens.settle();
        // The benefits dialog shows pair and people counts and an amount with a thousands
        // separator, 2,640원.
        assertTrue(dialogTexts().containsAll(java.util.Arrays.asList("5쌍", "40쌍", "8명", "2,640원")));
        press("열기");
        // Pressing 열기 must leave fragment "37" in place.
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("37") != null);
    }

    @Test
    public void coupleReviewPromptEndsInTheReviewGuide() throws Exception {
        Activity main = store(0);
        // btn_no on the prompt row starts the flow, and each press below answers the dialog then
        // in front.
        row(onScreen(main, R.id.list_review), "리뷰 쓰기").findViewById(R.id.btn_no).performClick();
        Screens.settle();
        press("다음");
        press("네");
        assertEquals("리뷰를 남겨 주시겠어요?", dialogTexts().get(0));
        press("리뷰 쓰기");
        assertTrue(dialogTexts().contains("커플 성공 리뷰 안내"));
        String logs = state.logs.toString();
        // Logs 80, 83 and 87 must all have been sent during the flow.
        assertTrue(logs, logs.contains("log_no=80") && logs.contains("log_no=83") && logs.contains("log_no=87"));
    }

    @Test
    public void reviewTasksDoneEarnTheReward() throws Exception {
        // Set before the store opens, since the store reads the member when it loads.
        member(0).sex = 1;
        // The store_own popup turns on the header and the usage review and names the three task
        // buttons and the review button.
        state.home.popup("store_own", new JSONObject().put("header_available", true).put("usage_review_available", true)
                .put("header_info", new JSONObject().put("text1", "리뷰 미션").put("button3", "FAQ 보기")
                        .put("button4", "이용 가이드").put("button5", "1:1 문의").put("button6", "리뷰 쓰기")));
        Activity main = store(0);
        click(main, R.id.tab_coupon);
        frames(main);
        for (String task : new String[]{"FAQ 보기", "이용 가이드", "1:1 문의"}) {
            // withText picks, inside the row, the view with that text that is shown, so hidden
            // copies are skipped.
            withText(row(onScreen(main, R.id.listView), task), task, android.view.View::isShown).performClick();
            Screens.settle();
            // No hearts after any single task: the reward waits until all three are done.
            assertEquals(0, user.hearts);
            // Going back and running frames rebuilds the tab, so the next row is looked up on the
            // fresh list.
            main.onBackPressed();
            Screens.settle();
            frames(main);
        }
        // After the third task the dialog reports the reward and the member holds 10 hearts.
        assertEquals("하트 10개를 드렸어요.", dialogTexts().get(0));
        assertEquals(10, user.hearts);
    }
}
