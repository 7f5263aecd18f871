/*
 * Checks the refusals and limits on a partner's profile. Each test opens the profile through a
 * link or today's-match notice (PartnerTest's helpers) and tries an action the member may not
 * complete yet. It then asserts the dialog or toast text the app shows, and that the server state
 * stays unchanged: empty scores, likes, refusals or reports. Actions in the detail list go through
 * the private action helper. Where the app offers the store or another page, the test follows it
 * and checks that the fragment with that tag exists.
 */
package com.peldavio.someday.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.profile.ProfileDetailFragment2;
import app.profile.ProfileLifeFragment;
import app.profile.ProfilePhotoFragment;
import app.util.AppPrefs;

/** The rules of the partner's profile: who may be scored, items for the appeal point and likes, hearts, reports. */
public class ProfileRulesTest extends PartnerTest {

    /**
     * Picks a row by its text in the action list of the profile's resumed detail child page. A
     * renamed action makes pick fail with the list's visible texts.
     */
    private void action(Activity main, String action) throws Exception {
        pick(child(page(main, 3), ProfileDetailFragment2.class).getView().findViewById(R.id.scrList), action);
    }

    @Test
    public void onlyTodaysPartnerIsScored() throws Exception {
        // The profile is opened by link rather than from today's match notice, so scoring must be
        // refused with a dialog and no charm score stored for the partner.
        Fragment profile = page(openProfile(partner), 3);
        tap(profile, R.id.btnTab3);
        tap(child(profile, ProfileLifeFragment.class), R.id.profile_rating_container);
        assertEquals("오늘의 썸 상대만 평가할 수 있어요.|확인", dialogText());
        assertTrue(state.myinfo.rates(state.myinfo.charmRates, partner.no).isEmpty());
    }

    @Test
    public void theLifestyleTabListsOnlyTheLifestylesWeShare() throws Exception {
        // The life strings are colon-separated groups of comma-separated flags. The member sets
        // the first and third flags of the first group, the partner the first and second. Only the
        // first flag is shared, so the tab must list just that one item.
        me.profile.put("life", "1,0,1,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0");
        partner.profile.put("life", "1,1,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0");
        Fragment profile = page(openProfile(partner), 3);
        tap(profile, R.id.btnTab3);
        assertEquals("맛집 탐방", text(child(profile, ProfileLifeFragment.class), R.id.life_text));
    }

    @Test
    public void aScoreWithoutStarsIsRefused() throws Exception {
        // Opened from today's match, so scoring is allowed. Sending without touching the rating
        // bar must still be refused with the at-least-one-point prompt, and nothing is stored.
        Fragment profile = page(openTodaysPartner(), 3);
        tap(profile, R.id.btnTab2);
        tap(child(profile, ProfilePhotoFragment.class), R.id.rl_btn_set_charm_rate_v2);
        press("보내기");
        assertTrue(dialogText(), dialogText().startsWith("1점 이상으로 평가해 주세요."));
        assertTrue(state.myinfo.rates(state.myinfo.charmRates, partner.no).isEmpty());
    }

    @Test
    public void appealPointWithoutTheItemOffersTheStore() throws Exception {
        // Without a charm-point item, the appeal-point button asks to spend hearts; confirming
        // must open the page tagged 5, the store per the assertion message.
        Activity main = openProfile(partner);
        tap(page(main, 3), R.id.btnTab2);
        tap(child(page(main, 3), ProfilePhotoFragment.class), R.id.ch_text_appeal_level);
        assertEquals("하트를 써서 매력지수를 볼까요?|취소|확인", dialogText());
        press("확인");
        assertNotNull("the store", page(main, 5));
    }

    @Test
    public void likeWithoutTheItemOffersTheOneTimeLike() throws Exception {
        // Without a like item, the price guide comes first. Cancelling it leads to the
        // one-time-pass offer, and confirming opens the purchase page with the like_once sku while
        // no like is stored.
        Activity main = openProfile(partner);
        action(main, "좋아요 보내기");
        assertTrue(dialogText(), dialogText().contains("330원(하트 3.3개)"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPriceCancel).performClick();
        later();
        assertEquals("좋아요 1회권으로 마음을 전해 볼까요?|취소|확인", dialogText());
        press("확인");
        assertEquals("like_once", page(main, 6).getArguments().getString("sku"));
        assertTrue(me.likes.isEmpty());
    }

    @Test
    public void afterThreePriceGuidesTheLikeLeadsToTheStore() throws Exception {
        Activity main = openProfile(partner);
        // The price guide is dismissed by its close button three times. On the fourth try the
        // guide no longer appears; the dialog leading to the store shows instead.
        for (int i = 0; i < 3; i++) {
            action(main, "좋아요 보내기");
            ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        }
        action(main, "좋아요 보내기");
        assertEquals("좋아요 이용권이 있어야 좋아요를 보낼 수 있어요.|취소|확인", dialogText());
        press("확인");
        assertNotNull("the store", page(main, 5));
    }

    @Test
    public void noMissShortOfHeartsSaysHowManyAreMissing() throws Exception {
        // With 3 hearts held, the dialog must name a shortfall of 7. Choosing to collect hearts
        // opens the page tagged 7 and sends no like.
        me.hearts = 3;
        Activity main = openProfile(partner);
        action(main, "놓치지 않기");
        assertEquals("하트가 7개 모자라요.|아이템 구매|하트 모으기", dialogText());
        press("하트 모으기");
        assertNotNull("the hearts tab", page(main, 7));
        assertTrue(me.likes.isEmpty());
    }

    @Test
    public void powerSearchWithoutTheItemOffersIt() throws Exception {
        Activity main = openProfile(partner);
        // Without a power-search pass the dialog offers a purchase or auto-pay; buying opens the
        // purchase page with the 30-day power-search sku.
        action(main, "파워서치 요청");
        assertEquals("파워 검색 이용권이 있어야 신청할 수 있어요.|아이템 구매|자동 결제 설정", dialogText());
        press("아이템 구매");
        assertEquals("power_search_30_day", page(main, 6).getArguments().getString("sku"));
        assertTrue(me.likes.isEmpty());
    }

    @Test
    public void refusalTakesOneOrTwoReasons() throws Exception {
        // The partner has liked the member, so refusal is offered. Confirming with no reason gives
        // the one-reason prompt, and a third reason after two gives the at-most-two message, with
        // no refusal stored. root is taken first so later touches still hit the refusal dialog
        // once the error dialogs are newer.
        partner.likes.put(me.no, "like");
        action(openProfile(partner), "좋아요 거절하기");
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        touch(root, "확인");
        assertEquals("이유를 하나 이상 골라 주세요.|확인", dialogText());
        press("확인");
        touch(root, "사진이 마음에 들지 않아요");
        touch(root, "사는 곳이 멀어요");
        touch(root, "이상형과 달라요");
        assertEquals("거절 사유는 두 개까지 고를 수 있어요.|확인", dialogText());
        assertTrue(me.refusals.isEmpty());
    }

    @Test
    public void contactIsAtMostTwentyCharacters() throws Exception {
        // Contact exchange needs likes in both directions. The second text has 21 characters, one
        // over the limit of 20, so the app must toast and keep the previous 10-character value.
        me.likes.put(partner.no, "like");
        partner.likes.put(me.no, "like");
        action(openProfile(partner), "연락처 교환 설정");
        TextView input = ShadowDialog.getLatestDialog().findViewById(R.id.editText_contact);
        input.setText("minji_talk");
        input.setText("minji_talk_0123456789");
        assertEquals("20자 이하로 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("minji_talk", input.getText().toString());
    }

    @Test
    public void aMessengerIdOfSixteenToTwentyCharactersIsSaved() throws Exception {
        // The saved value has 16 characters, within the accepted length, and the second contact
        // type is chosen before typing.
        me.likes.put(partner.no, "like");
        partner.likes.put(me.no, "like");
        action(openProfile(partner), "연락처 교환 설정");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.LL_type_2).performClick();
        ((TextView) dialog.findViewById(R.id.editText_contact)).setText("minji_talk_01234");
        dialog.findViewById(R.id.save).performClick();
        later();
        assertEquals("연락처를 수정할까요?|취소|확인", dialogText());
        press("확인");
        assertEquals("minji_talk_01234", me.contact.optString("contact_value_mine"));
    }

    @Test
    public void blockingReportBlocksThePartner() throws Exception {
        // Choosing the block reason, submitting and confirming must add the partner to the
        // server's blocked set and show the blocked message. After its confirm, the partner's
        // number must be the local blocked list and the page tagged 2 (home) must appear.
        Activity main = openProfile(partner);
        click(main, R.id.header_btn_menu);
        Fragment report = page(main, 4);
        touch(report.getView(), "연락 차단 요청");
        ((TextView) report.getView().findViewById(R.id.contentForEdit)).setText("연락하지 않으면 좋겠어요");
        tap(report, R.id.report_btn_submit);
        press("확인");
        assertTrue(me.blocked.contains(partner.no));
        assertEquals("준호님을 차단했어요.|확인", dialogText());
        press("확인");
        assertEquals(String.valueOf(partner.no), AppPrefs.getBlockedUsers(main));
        assertNotNull("home", page(main, 2));
    }

    @Test
    public void reportNeedsAReasonAndSomeWords() throws Exception {
        Activity main = openProfile(partner);
        click(main, R.id.header_btn_menu);
        Fragment report = page(main, 4);
        // Submitting with no reason gives the reason toast. With a reason chosen, the
        // three-character text with a trailing space is still rejected as missing content, and no
        // report is stored.
        tap(report, R.id.report_btn_submit);
        assertEquals("신고 사유를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        touch(report.getView(), "사진 도용");
        ((TextView) report.getView().findViewById(R.id.contentForEdit)).setText("ab ");
        tap(report, R.id.report_btn_submit);
        assertEquals("신고 내용을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(me.reports.isEmpty());
    }
}
