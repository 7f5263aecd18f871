/*
 * Tests the notice, FAQ and 1:1 inquiry pages, each opened by a more-tab menu item, against
 * state.more on the fake server. Rows are reached by child index in the ListView, so only laid-out
 * rows can be checked, and setSelection followed by a settle scrolls far enough to ask for the
 * next page. Opening a notice or FAQ adds the user to that post's readBy, which feeds the unread
 * badge and the most-read question on the inquiry page. Sending an inquiry passes through two
 * alert dialogs, each confirmed with ok.
 */
package com.peldavio.someday.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import app.notification.NotificationTabsFragment;
import app.profile.AskProposalFragment;
import app.profile.FaqFragment;
import app.profile.MoreViewFragment;
import app.profile.NoticeFragment;
import server.MoreState;

/** Notices, the FAQ and the 1:1 inquiry, each opened from the more tab. */
public class SupportTest extends MoreTest {

    /**
     * getChildAt counts laid-out children, not adapter positions, so index 0 is the top visible
     * row.
     */
    static View row(Activity main, int listId, int index, int viewId) {
        return ((ListView) main.findViewById(listId)).getChildAt(index).findViewById(viewId);
    }

    /**
     * Presses the positive button of the latest alert dialog and then settles, so it needs a
     * dialog to be shown.
     */
    static void ok() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    @Test
    public void noticeOpensAndIsReadSoTheBadgeGoes() throws Exception {
        state.more.addNotice("가격 안내", "하트 가격이 바뀌어요.", "2024-04-01 09:00:00");
        // Two notices are seeded and only the later one is opened below, so one stays unread.
        MoreState.Post notice = state.more.addNotice("점검 안내", "내일 새벽 2시에 점검해요.", "2024-05-01 10:00:00");
        Activity main = moreTab();
        assertTrue(shown(main, R.id.iconBadge));
        click(main, R.id.menu_app_update);
        assertTrue(page(main) instanceof NoticeFragment);
        // Dates show with dots, and row 0 is the later notice, since toggling it reveals its body.
        assertTrue(texts(main).contains("2024.05.01"));
        // A row's detail panel stays collapsed until its toggle is pressed.
        assertFalse(row(main, R.id.lvNotice, 0, R.id.LL_panel).isShown());

        row(main, R.id.lvNotice, 0, R.id.ibNoticeToggle).performClick();
        Screens.settle();
        assertTrue(texts(main).contains("내일 새벽 2시에 점검해요."));
        // Opening the notice records the signed-in user in its readBy on the server.
        assertTrue(notice.readBy.contains(state.users.keySet().iterator().next()));

        main.onBackPressed();
        Screens.settle();
        assertTrue(page(main) instanceof MoreViewFragment);
        assertTrue("one notice still unread", shown(main, R.id.iconBadge));
    }

    @Test
    public void nextFiftyNoticesLoadAtTheEndOfTheList() throws Exception {
        // 52 notices overflow a 50-row first page, so the last two arrive only after scrolling to
        // the end; the first one added is among them and is marked NEW.
        for (int i = 1; i <= 52; i++) state.more.addNotice("공지 " + i, "내용 " + i, "2024-01-01 10:00:00");
        Activity main = moreTab();
        click(main, R.id.menu_app_update);
        ListView list = main.findViewById(R.id.lvNotice);
        list.setSelection(49);
        Screens.settle();
        // Selecting 49 reaches the end and asks for the next page; selecting 51 then brings the
        // added rows into view.
        list.setSelection(51);
        Screens.settle();
        assertTrue(texts(main).contains("공지 1 [NEW]"));
    }

    @Test
    public void faqAnswerOpensOnTap() throws Exception {
        MoreState.Post faq = state.more.addFaq("하트는 어디에 쓰나요?", "좋아요를 보낼 때 써요.");
        Activity main = moreTab();
        click(main, R.id.menu_policy);
        assertTrue(page(main) instanceof FaqFragment);
        // Questions carry a "Q. " prefix, and answers stay hidden until tapped.
        assertTrue(texts(main).contains("Q. 하트는 어디에 쓰나요?"));
        assertFalse(texts(main).contains("좋아요를 보낼 때 써요."));

        row(main, R.id.list_view, 0, R.id.click_area).performClick();
        Screens.settle();
        assertTrue(texts(main).contains("좋아요를 보낼 때 써요."));
        // The single tap adds exactly one reader.
        assertEquals(1, faq.readBy.size());
    }

    /** A next FAQ page whose request failed is asked for again at the end of the list. */
    @Test
    public void failedFaqPageLoadsOnTheNextScroll() throws Exception {
        // Exactly 50 FAQs fill the first page, so reaching row 49 asks for more.
        for (int i = 1; i <= 50; i++) state.more.addFaq("질문 " + i, "답 " + i);
        Activity main = moreTab();
        click(main, R.id.menu_policy);
        ListView list = main.findViewById(R.id.list_view);
        AtomicBoolean failed = new AtomicBoolean();
        // Replaces the getFaqList handler after the first page has loaded: the first call throws,
        // and later calls return a single item numbered 51.
        server.on("getFaqList", r -> {
            // getAndSet returns false only on the first call, so only that request fails.
            if (!failed.getAndSet(true)) throw new JSONException("the server is down");
            // The item carries the fields the list reads: number, title, detail, title colour and
            // a link array.
            JSONObject faq = new JSONObject().put("no", 51).put("title", "질문 51").put("detail", "답 51").put("title_color_02", "").put("link", new JSONArray());
            return new JSONObject().put("list_cnt", 1).put("list_datas", new JSONArray().put(faq));
        });
        list.setSelection(49);
        Screens.settle();
        assertTrue(failed.get());
        // Selecting row 49 again repeats the failed page request; row 50 then scrolls the new
        // question into view.
        list.setSelection(49);
        Screens.settle();
        list.setSelection(50);
        Screens.settle();
        assertTrue(texts(main).contains("Q. 질문 51"));
    }

    @Test
    public void inquiryIsSentAndTheAnswersPageOpens() throws Exception {
        Activity main = moreTab();
        click(main, R.id.menu_app_delete);
        assertTrue(page(main) instanceof AskProposalFragment);
        click(main, R.id.ll_proposal_first);
        type(main, R.id.et_content, "결제한 하트가 안 들어왔어요");
        // A screenshot picked from the gallery.
        java.io.File png = new java.io.File(main.getCacheDir(), "shot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.btn_photo_plus).performClick();
        // Answers the picker intent started by the photo button with RESULT_OK and the file URI,
        // as a gallery would.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(png)));
        Screens.settle();
        assertTrue(shown(main, R.id.ll_photo_01));
        click(main, R.id.btn_submit);
        // The first ok confirms sending, and the next dialog's first text is the thank-you line.
        ok();
        assertEquals("문의를 받았어요. 답변은 알림으로 보내 드릴게요.", dialogText().split("\\|")[0]);
        MoreState.Inquiry inquiry = state.more.inquiries.get(0);
        // Type 0 matches the first proposal option clicked above.
        assertEquals(0, inquiry.type);
        assertEquals("결제한 하트가 안 들어왔어요", inquiry.content);
        // The fake server records the upload as photo1.
        assertEquals("[photo1]", inquiry.photos.toString());
        // The second ok leaves for the notification tabs page.
        ok();
        assertTrue(page(main) instanceof NotificationTabsFragment);
    }

    @Test
    public void tooShortInquiryIsNotSent() throws Exception {
        Activity main = moreTab();
        click(main, R.id.menu_app_delete);
        // The spaces around one syllable must not count toward the minimum length, so nothing is
        // sent.
        type(main, R.id.et_content, " 네 ");
        click(main, R.id.btn_submit);
        assertEquals(main.getString(R.string.none_ask_text_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(state.more.inquiries.isEmpty());
    }

    @Test
    public void mostReadQuestionOnTheInquiryPageOpensItsAnswer() throws Exception {
        state.more.addFaq("가입은 어떻게 하나요?", "휴대폰 인증 후 가입해요.");
        // One extra reader makes this FAQ the most read of the two.
        state.more.addFaq("환불이 되나요?", "7일 안에 환불돼요.").readBy.add(99);
        Activity main = moreTab();
        click(main, R.id.menu_app_delete);
        // The most-read question is listed on the inquiry page with a "· " prefix; tapping it
        // opens the FAQ page with only its answer expanded.
        tap(main, "· 환불이 되나요?");
        assertTrue(page(main) instanceof FaqFragment);
        assertTrue(texts(main).contains("7일 안에 환불돼요."));
        assertFalse(texts(main).contains("휴대폰 인증 후 가입해요."));
    }
}
