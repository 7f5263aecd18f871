/*
 * Checks the my-info tab's header and the main-info page (first menu item) for the member set up
 * in MyInfoTest. Each save goes to the in-process server, and the tests read back me.nickname,
 * me.profile and me.phone. verifyPhone walks through the identity-check page (tag 13): it types
 * the person's details, requests a code, reads the six digits from state.sms and confirms. After
 * that, the number either replaces me.phone or is refused with a dialog, depending on whether
 * another member already holds it.
 */
package com.peldavio.someday.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The my-info tab, the main-info page (nickname, areas) and the phone number change. */
public class MainInfoTest extends MyInfoTest {

    @Test
    public void myInfoTabShowsMyProfile() throws Exception {
        // Twelve hearts are shown with the counter suffix as '12개'.
        me.hearts = 12;
        Activity main = myInfo();
        assertEquals("민지", text(main, R.id.nicknameText));
        // The count is the single photo added by member().
        assertEquals("1", text(main, R.id.photoCountText));
        assertEquals("12개", text(main, R.id.heartCountText));
        assertEquals("60%", text(main, R.id.profileCompleteText));
    }

    @Test
    public void nicknameAndSecondAreaAreSaved() throws Exception {
        Activity main = myInfo();
        click(main, R.id.menuItemOne);
        assertEquals("31세", text(main, R.id.age));
        assertEquals("마포구", text(main, R.id.sub_area_label_1));
        type(main, R.id.nickname_input, "하늘");
        click(main, R.id.area2_back);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // "선택", 서울, 경기
        // The 300 ms wait lets the app open the sub-area dialog before the next latest-dialog
        // lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Screens.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "선택", 성남시
        click(main, R.id.save_bt);
        assertEquals("하늘", me.nickname);
        // The server keeps the chosen province as area code 2 and the city as sub-area code 21.
        assertEquals(2, me.profile.getInt("area_code2"));
        assertEquals(21, me.profile.getInt("sub_area_code2"));
        // The save returns to the my-info tab, which loads the new nickname.
        assertEquals("back on my info, reloaded", "하늘", text(main, R.id.nicknameText));
    }

    @Test
    public void emptyNicknameIsNotSent() throws Exception {
        Activity main = myInfo();
        click(main, R.id.menuItemOne);
        // A single space counts as empty, so a toast appears and nothing is sent.
        type(main, R.id.nickname_input, " ");
        click(main, R.id.save_bt);
        assertEquals("닉네임을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("민지", me.nickname);
    }

    @Test
    public void nicknameOfAnotherMemberIsRefused() throws Exception {
        // Another member already holds this nickname, so the server refuses it and me.nickname
        // keeps its old value.
        state.addUser("sky@app.example", "pw", "하늘", 1);
        Activity main = myInfo();
        click(main, R.id.menuItemOne);
        type(main, R.id.nickname_input, "하늘");
        click(main, R.id.save_bt);
        assertEquals("쓸 수 없는 닉네임이에요.", ShadowToast.getTextOfLatestToast());
        assertEquals("민지", me.nickname);
    }

    /** Verifies this phone number on the main-info page's identity check, with the texted code. */
    private void verifyPhone(String phone) throws Exception {
        Activity main = myInfo();
        click(main, R.id.menuItemOne);
        click(main, R.id.phone_layout);
        // The dialog's identity-check button opens page 13.
        press("본인 인증");
        Fragment cert = page(main, 13);
        enter(cert, R.id.name, "김민지");
        enter(cert, R.id.birth, "19950412");
        tap(cert, R.id.button_user_type_2);
        tap(cert, R.id.button_carrier_1);
        enter(cert, R.id.phone, phone);
        tap(cert, R.id.button_send_code);
        // The code is read from the message texted to the number being checked.
        Matcher code = Pattern.compile("\\[(\\d{6})]").matcher(state.sms.get(phone));
        assertTrue(code.find());
        enter(cert, R.id.code, code.group(1));
        tap(cert, R.id.button_confirm);
    }

    @Test
    public void phoneNumberIsChangedAfterVerification() throws Exception {
        verifyPhone("01099998888");
        assertEquals("01099998888", me.phone);
        assertEquals("김민지", me.name);
        assertEquals("휴대폰 번호가 변경되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numberOfAnotherMemberIsRefusedWithTheReason() throws Exception {
        // Giving another member this phone number makes it taken before the check starts.
        state.addUser("sky@app.example", "pw", "하늘", 1).phone = "01099998888";
        verifyPhone("01099998888");
        assertEquals("이 번호로 가입한 계정이 이미 있어요.|확인", dialogText());
        // me.phone keeps the number set in member().
        assertEquals("01012345678", me.phone);
    }
}
