/*
 * Tests the account menu's rows for companies and a phone number kept out of matching, plus the
 * service guide. Each test opens a row through accountMenu, types into the page's fields and
 * presses its buttons. It then checks toasts, dialog text, the fields, and the lists in
 * state.more, which are keyed by user number as read by userNo.
 */
package com.peldavio.someday.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.profile.GuideFragment;
import app.profile.MeetBlockFragment;
import app.profile.PhoneNumberInputFragment2;
import fragment.AskProposalDetailFragment;

/** From the account menu: companies and a phone number not to be matched with, and the service guide. */
public class BlockTest extends MoreTest {

    Activity accountMenu(String row) throws Exception {
        // Opens the more tab, then the account menu, then the row showing the given text.
        Activity main = moreTab();
        click(main, R.id.menu_licence);
        tap(main, row);
        return main;
    }

    int userNo() {
        // Takes the first key of state.users, so it names the test's user only while the state
        // holds that one user.
        return state.users.keySet().iterator().next();
    }

    @Test
    public void companiesAreSavedAndShownAgain() throws Exception {
        // A company saved on the server under user number 1 before the page opens must appear in
        // the first field.
        state.more.companies.put(1, Arrays.asList("한빛상사"));
        Activity main = accountMenu("지인 만나지 않기");
        assertTrue(page(main) instanceof MeetBlockFragment);
        assertEquals("한빛상사", text(main, R.id.quit_et_1));
        type(main, R.id.quit_et_3, "누리전자");
        click(main, R.id.quit_confirm);
        // The saved list keeps the first field's company, then the third field's; the empty second
        // field adds nothing.
        assertEquals(Arrays.asList("한빛상사", "누리전자"), state.more.companies.get(userNo()));
        // Confirming the result dialog returns to the account menu page.
        tap(main, main.getString(R.string.confirm_yes));
        assertTrue(page(main) instanceof AskProposalDetailFragment);
    }

    @Test
    public void duplicateOrNoCompanyIsNotSent() throws Exception {
        Activity main = accountMenu("지인 만나지 않기");
        // Confirming with every field empty is refused by toast.
        click(main, R.id.quit_confirm);
        assertEquals(main.getString(R.string.toast_meet_prevent_company_missing), ShadowToast.getTextOfLatestToast());
        type(main, R.id.quit_et_1, "한빛상사");
        type(main, R.id.quit_et_2, "한빛상사");
        click(main, R.id.quit_confirm);
        // The same name in two fields is refused by dialog. Confirming clears the second field,
        // and no list is saved for the user.
        assertTrue(dialogText().contains("동일한 회사명은 1개만 등록해 주세요."));
        tap(main, main.getString(R.string.confirm_yes));
        assertEquals("", text(main, R.id.quit_et_2));
        assertEquals(null, state.more.companies.get(userNo()));
    }

    @Test
    public void pastedOverlongCompanyGoesBackToTheTextBefore() throws Exception {
        Activity main = accountMenu("지인 만나지 않기");
        type(main, R.id.quit_et_1, "한빛상사");
        // The second text has 23 characters, over the 20 the dialog names. After settling, the
        // dialog's only texts are that message and its single button.
        type(main, R.id.quit_et_1, "한빛상사 주식회사 서울 본사 영업부 제2팀");
        Screens.settle();
        assertEquals("회사 이름은 20자까지 쓸 수 있어요.|예", dialogText());
        tap(main, main.getString(R.string.confirm_yes));
        // Confirming restores the text the field held before, not an empty field.
        assertEquals("한빛상사", text(main, R.id.quit_et_1));
    }

    @Test
    public void phoneNumberIsRegisteredOnce() throws Exception {
        Activity main = accountMenu("지인 번호 등록");
        assertTrue(page(main) instanceof PhoneNumberInputFragment2);
        type(main, R.id.et_edit_guest_number_front, "010");
        type(main, R.id.et_edit_guest_number_back, "98765432");
        click(main, R.id.btn_submit_guest_number);
        // The front and back parts are joined without dashes: 010 and 98765432 give 01098765432.
        assertEquals(Arrays.asList("01098765432"), state.more.phones.get(userNo()));
        tap(main, main.getString(R.string.ok));
        assertTrue(page(main) instanceof AskProposalDetailFragment);

        // The same number a second time is refused by dialog. Confirming clears the back part, and
        // the list still holds one entry.
        tap(main, "지인 번호 등록");
        type(main, R.id.et_edit_guest_number_front, "010");
        type(main, R.id.et_edit_guest_number_back, "98765432");
        click(main, R.id.btn_submit_guest_number);
        assertTrue(dialogText().startsWith("이미 등록된 휴대폰 번호입니다."));
        tap(main, main.getString(R.string.ok));
        assertEquals("", text(main, R.id.et_edit_guest_number_back));
        assertEquals(1, state.more.phones.get(userNo()).size());
    }

    /** The page left before the server answers: the number is registered and the app goes on. */
    @Test
    public void phoneNumberAnsweredAfterThePageIsLeft() throws Exception {
        Activity main = accountMenu("지인 번호 등록");
        type(main, R.id.et_edit_guest_number_front, "010");
        type(main, R.id.et_edit_guest_number_back, "98765432");
        // The click, the back press and the main-looper idle all run while this thread holds the
        // state's lock, so the page is gone before the lock is released.
        synchronized (state) {
            // The server answers only after the page is gone.
            main.findViewById(R.id.btn_submit_guest_number).performClick();
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released, settling lets the answer arrive after the page is gone. The
        // account menu must then be shown and the number stored.
        Screens.settle();
        assertTrue(page(main) instanceof AskProposalDetailFragment);
        assertEquals(Arrays.asList("01098765432"), state.more.phones.get(userNo()));
    }

    @Test
    public void ownOrHalfPhoneNumberIsRefused() throws Exception {
        Activity main = accountMenu("지인 번호 등록");
        // The user's own phone is set only after the page opens, so the submit is what compares
        // against it.
        state.user(userNo()).phone = "01011112222";
        type(main, R.id.et_edit_guest_number_back, "11112222");
        // A back part alone is refused by toast for the missing prefix. Adding 010 makes the
        // number the user's own, which is refused by dialog.
        click(main, R.id.btn_submit_guest_number);
        assertEquals(main.getString(R.string.msg_guest_phone_number_prefix_required), ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_edit_guest_number_front, "010");
        click(main, R.id.btn_submit_guest_number);
        assertTrue(dialogText().startsWith(main.getString(R.string.msg_conflict_phone_number)));
        // The list must exist and be empty; a missing list would make this line throw instead.
        assertTrue(state.more.phones.get(userNo()).isEmpty());
    }

    @Test
    public void guideSlidesMoveTheDot() throws Exception {
        Activity main = accountMenu("서비스 안내");
        assertTrue(page(main) instanceof GuideFragment);
        assertTrue(texts(main).contains("매일 낮 12시에 오늘의 썸을 소개해 드려요"));
        ((ViewPager) main.findViewById(R.id.vpageGuide)).setCurrentItem(2, false);
        // Jumping to the third slide without animation and settling must show its text. ivDot2
        // must then show dot2 and ivDot0 show dot.
        Screens.settle();
        assertTrue(texts(main).contains("서로 좋아요를 보내면 연락할 수 있어요"));
        assertEquals(R.drawable.dot2, shadowOf(((ImageView) main.findViewById(R.id.ivDot2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dot, shadowOf(((ImageView) main.findViewById(R.id.ivDot0)).getDrawable()).getCreatedFromResId());
    }
}
