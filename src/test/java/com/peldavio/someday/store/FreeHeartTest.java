/*
 * Covers the heart page's second tab, opened with heartPage(5, 1), and the dialogs its rows lead
 * to. freeHearts builds that page and returns its list, and tap clicks a row through the list's
 * item click path and then settles. Assertions read the front dialog's texts, the server's
 * recorded heart requests, rewards and logs, and the activity started next.
 */
package com.peldavio.someday.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.junit.Test;

/** The heart page's second tab: ways to earn hearts, and the review prompts that start there. */
public class FreeHeartTest extends StoreTest {

    private ListView freeHearts() throws Exception {
        // Second argument 1 selects the free-heart tab; the member starts with 5 hearts.
        return onScreen(heartPage(5, 1), R.id.listView);
    }

    private static void tap(ListView list, String title) throws Exception {
        View row = row(list, title);
        // performItemClick with the row's own position goes through the list's item click
        // listener, as a real tap on the row would; 0 is passed as the row id.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Screens.settle();
    }

    @Test
    public void pageLikeIsAskedForItsHearts() throws Exception {
        ListView list = freeHearts();
        assertTrue(rows(list).containsAll(java.util.Arrays.asList("페이스북 좋아요! 하기", "5개 적립", "설문 참여하기")));
        tap(list, "페이스북 좋아요! 하기");
        assertEquals("페이지에 좋아요! 하시면 확인 후 하트를 드려요.", dialogTexts().get(0));
        press("확인");
        // Exactly one request is recorded, written as the member number and action 16.
        assertEquals("[" + user.no + ":16]", state.store.heartRequests.toString());
        // The page must open as an ACTION_VIEW intent; a non-activity context would pass null to
        // shadowOf and fail here.
        Intent page = shadowOf(list.getContext() instanceof Activity ? (Activity) list.getContext() : null).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
    }

    @Test
    public void actionAlreadyRewardedOnlyTellsSo() throws Exception {
        // Marks action 6 as already rewarded, so the usage review row shows only the no-reward
        // notice instead of the prompt.
        state.store.rewards(member(5).no).add(6);
        ListView list = freeHearts();
        tap(list, "사용 리뷰 남기기");
        assertEquals("[아직 받을 보상이 없어요., 확인]", dialogTexts().toString());
    }

    @Test
    public void inviteCodeTitleColoursItsPhrasesWhateverTheCount() throws Exception {
        // Overrides action 18 with title, heart count 10 and a code; the title must still colour
        // exactly two phrases, one of them the count "하트 10개".
        state.store.actions.put(18, new String[]{"친구 초대하기", "10", "SOMEDAY-CODE"});
        tap(freeHearts(), "친구 초대하기");
        android.text.Spanned title = (android.text.Spanned) ((android.widget.TextView) dialog().findViewById(R.id.dialog_title)).getText();
        java.util.List<String> blue = new java.util.ArrayList<>();
        for (android.text.style.ForegroundColorSpan span : title.getSpans(0, title.length(), android.text.style.ForegroundColorSpan.class)) {
            // Keeps only spans of exactly this ARGB colour and collects the text each covers, in
            // the order getSpans returns them.
            if (span.getForegroundColor() == 0xFF3A579D) blue.add(title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString());
        }
        assertEquals("[친구에게 보내 주세요., 하트 10개]", blue.toString());
    }

    @Test
    public void usageReviewPromptLeadsToTheInquiryPage() throws Exception {
        ListView list = freeHearts();
        tap(list, "사용 리뷰 남기기");
        assertEquals("사용 리뷰를 남겨 주세요", dialogTexts().get(0));
        press("다음");
        assertEquals("썸데이가 도움이 되었나요?", dialogTexts().get(0));
        press("네");
        press("1:1 문의하기");
        MainActivity main = (MainActivity) list.getContext();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("39") != null);
        // The prompt flow must have sent both log 34 and log 35 to the server.
        assertTrue(state.logs.toString(), state.logs.toString().contains("log_no=34") && state.logs.toString().contains("log_no=35"));
    }
}
