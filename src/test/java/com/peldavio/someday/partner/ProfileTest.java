/*
 * Walks the successful paths on a partner's profile: reading tabs, scoring today's partner, the
 * appeal point, likes, no-miss and power-search requests, refusals, contacts and reports. Each
 * test seeds the shared server state (items with start and end times, scores, likes) and opens the
 * profile through PartnerTest's helpers. It then asserts the server records, the notifications
 * sent to the partner and the texts the app shows. Items whose end time has passed are expected to
 * act as if absent.
 */
package com.peldavio.someday.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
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
import server.State;

/** A partner's profile: viewing its tabs, scoring the partner's charm, the appeal point, likes, reports. */
public class ProfileTest extends PartnerTest {

    @Test
    public void profileOpensWithItsTabs() throws Exception {
        // The detail text is built from the partner's profile set in PartnerTest; the fifth tab
        // must then list the matching-type heading.
        Activity main = openProfile(partner);
        Fragment profile = page(main, 3);
        String detail = text(child(profile, ProfileDetailFragment2.class), R.id.scrText);
        assertTrue(detail, detail.contains("닉네임: 준호") && detail.contains("직장: 예시전자"));
        tap(profile, R.id.btnTab5);
        assertTrue(texts(profile).toString(), texts(profile).contains("준호님과 잘 맞는 유형"));
    }

    @Test
    public void todaysPartnerIsScored() throws Exception {
        // Touching the bar at 3.9 of five star widths (stars subtracts 0.1) should select four
        // stars. The server must then store 8 for this member's score of the partner, the member
        // gets one heart, and the life tab shows 8.
        Fragment profile = page(openTodaysPartner(), 3);
        tap(profile, R.id.btnTab3);
        tap(child(profile, ProfileLifeFragment.class), R.id.profile_rating_container);
        stars(ShadowDialog.getLatestDialog().findViewById(R.id.ui_rating_bar), 4);
        press("보내기");
        assertEquals(Integer.valueOf(8), state.myinfo.charmRates.get(partner.no).get(me.no));
        assertEquals("a heart for scoring today's partner", 1, me.hearts);
        assertEquals("8", text(child(profile, ProfileLifeFragment.class), R.id.profile_rate_text));
    }

    @Test
    public void appealPointIsShownWithTheItem() throws Exception {
        // Two other members' scores, 6 and 9, are seeded; with a valid item the appeal point shows
        // their mean, (6 + 9) / 2 = 7.5.
        me.items.add(new State.Item("your_charm_point_30_day", "2026-01-01 00:00:00", "2099-01-01 00:00:00"));
        state.myinfo.rates(state.myinfo.charmRates, partner.no).put(90, 6);
        state.myinfo.rates(state.myinfo.charmRates, partner.no).put(91, 9);
        Fragment profile = page(openProfile(partner), 3);
        tap(profile, R.id.btnTab2);
        Fragment interview = child(profile, ProfilePhotoFragment.class);
        tap(interview, R.id.ch_text_appeal_level);
        assertEquals("7.5", text(interview, R.id.ch_text_appeal_point));
    }

    @Test
    public void photoTabShownOnReturnShowsTheScoreGivenMeanwhile() throws Exception {
        // The score is written to the server while the report page covers the profile. Going back
        // must refresh the photo tab so it shows 8 without reopening the profile.
        Activity main = openProfile(partner);
        tap(page(main, 3), R.id.btnTab2);
        click(main, R.id.header_btn_menu);
        state.myinfo.rates(state.myinfo.charmRates, partner.no).put(me.no, 8);
        main.onBackPressed();
        later();
        assertEquals("8", text(child(page(main, 3), ProfilePhotoFragment.class), R.id.tv_btn_set_charm_rate_v2));
    }

    @Test
    public void charmItemPastItsEndDateIsOfferedInstead() throws Exception {
        // An item whose end time has passed leaves the button offering the appeal point, just as
        // with no item.
        me.items.add(new State.Item("your_charm_point_30_day", "2024-01-01 00:00:00", "2024-02-01 00:00:00"));
        Fragment profile = page(openProfile(partner), 3);
        tap(profile, R.id.btnTab2);
        assertEquals("매력지수 보기", text(child(profile, ProfilePhotoFragment.class), R.id.ch_text_appeal_level));
    }

    @Test
    public void likeIsSent() throws Exception {
        // A valid like item sends the like at once: the server records the like kind and the
        // partner's first notification names the member.
        me.items.add(new State.Item("like_30_day", "2026-01-01 00:00:00", "2099-01-01 00:00:00"));
        Fragment profile = page(openProfile(partner), 3);
        pick(child(profile, ProfileDetailFragment2.class).getView().findViewById(R.id.scrList), "좋아요 보내기");
        assertEquals("준호님에게 좋아요를 보냈어요.|확인", dialogText());
        assertEquals("like", me.likes.get(partner.no));
        assertEquals("민지님이 좋아요를 보냈어요.", partner.notifications.get(0).content);
    }

    @Test
    public void noMissIsSent() throws Exception {
        // The no-miss item asks for confirmation before sending. Afterwards the server records the
        // no-miss kind and the item is no longer valid, as it is used once.
        me.items.add(new State.Item("no_miss", "2026-01-01 00:00:00", "2099-01-01 00:00:00"));
        Fragment profile = page(openProfile(partner), 3);
        pick(child(profile, ProfileDetailFragment2.class).getView().findViewById(R.id.scrList), "놓치지 않기");
        assertEquals("놓치지 마세요를 보낼까요?|취소|확인", dialogText());
        press("확인");
        assertEquals("준호님에게 놓치지 마세요를 보냈어요.|확인", dialogText());
        assertEquals("no_miss", me.likes.get(partner.no));
        assertFalse("the one-time item is used", me.item("no_miss").valid);
    }

    @Test
    public void powerSearchIsRequested() throws Exception {
        me.items.add(new State.Item("power_search_30_day", "2026-01-01 00:00:00", "2099-01-01 00:00:00"));
        Fragment profile = page(openProfile(partner), 3);
        pick(child(profile, ProfileDetailFragment2.class).getView().findViewById(R.id.scrList), "파워서치 요청");
        assertEquals("준호님에게 파워 검색 신청을 보냈어요.|확인", dialogText());
        assertEquals("power_search", me.likes.get(partner.no));
        assertEquals("민지님이 파워 검색 신청을 보냈어요.", partner.notifications.get(0).content);
    }

    @Test
    public void passPastItsEndDateSendsNoRequest() throws Exception {
        // A pass past its end time counts as none: the item-required dialog shows and no like of
        // any kind is stored.
        me.items.add(new State.Item("power_search_30_day", "2024-01-01 00:00:00", "2024-02-01 00:00:00"));
        Fragment profile = page(openProfile(partner), 3);
        pick(child(profile, ProfileDetailFragment2.class).getView().findViewById(R.id.scrList), "파워서치 요청");
        assertTrue(dialogText(), dialogText().startsWith("파워 검색 이용권이 있어야 신청할 수 있어요."));
        assertTrue(me.likes.isEmpty());
    }

    @Test
    public void likeIsRefusedWithReasons() throws Exception {
        partner.likes.put(me.no, "like");
        Fragment profile = page(openProfile(partner), 3);
        pick(child(profile, ProfileDetailFragment2.class).getView().findViewById(R.id.scrList), "좋아요 거절하기");
        Dialog refuse = ShadowDialog.getLatestDialog();
        View root = refuse.getWindow().getDecorView();
        // The birthdays set in PartnerTest are three years apart, so the age-gap reason must not
        // be offered.
        assertNull("no age-gap reason for three years", withText(root, "나이 차이가 커요"));
        touch(root, "사진이 마음에 들지 않아요");
        touch(root, "이상형과 달라요");
        ((TextView) refuse.findViewById(R.id.refuse_reason_input)).setText("대화가 어려울 것 같아요");
        touch(root, "확인");
        press("확인");
        // The stored refusal joins the partner's number, the codes of the two chosen reasons and
        // the typed text with colons. The refusal dialog must close and a toast confirms.
        assertEquals(partner.no + ":2:4:대화가 어려울 것 같아요", me.refusals.get(0));
        assertFalse(refuse.isShowing());
        assertEquals("좋아요를 거절했어요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactIsSetAfterAMutualLike() throws Exception {
        // After a mutual like, picking the second contact type and saving asks to confirm. The
        // server then holds type 2 with the value, and the contact dialog closes.
        me.likes.put(partner.no, "like");
        partner.likes.put(me.no, "like");
        Fragment profile = page(openProfile(partner), 3);
        pick(child(profile, ProfileDetailFragment2.class).getView().findViewById(R.id.scrList), "연락처 교환 설정");
        Dialog contact = ShadowDialog.getLatestDialog();
        contact.findViewById(R.id.LL_type_2).performClick();
        ((TextView) contact.findViewById(R.id.editText_contact)).setText("minji_talk");
        contact.findViewById(R.id.save).performClick();
        later();
        assertEquals("연락처를 수정할까요?|취소|확인", dialogText());
        press("확인");
        assertEquals(2, me.contact.getInt("contact_type_mine"));
        assertEquals("minji_talk", me.contact.getString("contact_value_mine"));
        assertFalse(contact.isShowing());
    }

    @Test
    public void partnerIsReported() throws Exception {
        // The reason is chosen from the list dialog instead of the option rows. The stored
        // report's last colon-separated field is cut off before comparing, so only the fields
        // before it are pinned. Confirming the receipt must lead to the page tagged 41.
        Activity main = openProfile(partner);
        click(main, R.id.header_btn_menu);
        Fragment report = page(main, 4);
        tap(report, R.id.report_btn_reason);
        choose("사진 도용");
        ((TextView) report.getView().findViewById(R.id.contentForEdit)).setText("다른 사람 사진을 씁니다");
        tap(report, R.id.report_btn_submit);
        press("확인");
        assertEquals(partner.no + ":1:다른 사람 사진을 씁니다:0", me.reports.get(0).substring(0, me.reports.get(0).lastIndexOf(':')));
        assertEquals("신고가 접수되었어요. 확인 후 알려 드릴게요.|확인", dialogText());
        press("확인");
        assertTrue("the report answers", page(main, 41) != null);
    }
}
