/*
 * Walks signup steps 1 to 4 for a returning user whose signup stopped partway. Each screen is
 * driven by clicking labelled buttons and picking entries in list dialogs, and the test then
 * checks the profile fields and step counter saved in the fake server state. SignupTest.resume
 * seeds the answers of every step below the given count and -1 for unanswered choices, and to()
 * clicks forward from main info to the wanted screen. The refusal cases assert that the click
 * leaves the same activity showing and that user.steps has not moved.
 */
package com.peldavio.someday.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.SignupBodyTypeSelectActivity;
import com.peldavio.someday.activity.SignupInterviewActivity;
import com.peldavio.someday.activity.SignupLifeActivity;
import com.peldavio.someday.activity.SignupPersonalDetailsInputActivity;
import com.peldavio.someday.activity.SignupPhysicalInputActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppConstants;


/** Signup steps 1 to 4 (main info, lifestyle, body, personal details), as a user coming back to an unfinished signup goes through them. */
public class ProfileStepsTest extends SignupTest {
    @Test
    public void mainInfoIsSaved() throws Exception {
        // resume(0) clears the nickname, so the main info form starts without one.
        Activity info = resume(0);
        type(info, R.id.etNickName, "유나");
        // The area button opens a list dialog, and each pick opens the next one. Index 1 is saved
        // as area code 2 and index 0 of the sub-area list as code 21, so codes are not list
        // positions.
        click(info, R.id.btnAreaChoice1);
        pick(1);
        pick(0);
        // Chooses the first option of the interest dialog, which is saved as interest1 1.
        interests(info);
        assertEquals("경기 성남시 초혼", text(info, R.id.btnAreaChoice1) + " " + text(info, R.id.btnDetailAreaChoice1) + " " + text(info, R.id.btnInterestChoice));
        assertEquals(SignupLifeActivity.class, click(info, R.id.btnNext).getClass());
        // Accepting main info moves steps from 0 to 1.
        assertEquals("유나 2 21 1 1", user.nickname + " " + user.profile.getInt("area_code1") + " " + user.profile.getInt("sub_area_code1")
                + " " + user.profile.getInt("interest1") + " " + user.steps);
    }

    @Test
    public void emptyNicknameIsAskedFor() throws Exception {
        Activity info = resume(0);
        interests(info);
        // With an empty nickname the click returns the same activity, so nothing new started.
        assertEquals(info, click(info, R.id.btnNext));
        assertTrue(dialogText(), dialogText().contains("닉네임을 확인해 주세요."));
        assertEquals(0, user.steps);
    }

    @Test
    public void takenNicknameIsRefused() throws Exception {
        // Another account already holds the nickname typed below.
        state.addUser("haneul@mail.example", "haneul2024", "하늘", 2);
        Activity info = resume(0);
        type(info, R.id.etNickName, "하늘");
        interests(info);
        assertEquals(info, click(info, R.id.btnNext));
        assertTrue(dialogText(), dialogText().contains("이미 쓰고 있는 닉네임이에요."));
        assertEquals(0, user.steps);
    }

    @Test
    public void lifestyleIsSaved() throws Exception {
        Activity life = to(SignupLifeActivity.class, 1);
        // Clicks six items of the first group. The saved life string starts with six 1s among that
        // group's nine values, and groups are separated by colons.
        for (int id : new int[]{R.id.life_item_1_1_btn, R.id.life_item_1_2_btn, R.id.life_item_1_3_btn,
                R.id.life_item_1_4_btn, R.id.life_item_1_5_btn, R.id.life_item_1_6_btn}) life.findViewById(id).performClick();
        type(life, R.id.life_free_text_1, "주말마다 등산해요");
        assertEquals(SignupPhysicalInputActivity.class, clickText(life, "다음").getClass());
        assertTrue(user.profile.getString("life"), user.profile.getString("life").startsWith("1,1,1,1,1,1,0,0,0:0,"));
        // The free text is stored as the content of the first life_etc entry.
        assertEquals("주말마다 등산해요", user.profile.getJSONArray("life_etc").getJSONObject(0).getString("content"));
        assertEquals(2, user.steps);
    }

    @Test
    public void fewerThanSixLifestyleItemsAreRefused() throws Exception {
        Activity life = to(SignupLifeActivity.class, 1);
        // Five items are one short of the minimum of six, so a toast appears and steps stays 1.
        for (int id : new int[]{R.id.life_item_1_1_btn, R.id.life_item_1_2_btn, R.id.life_item_1_3_btn,
                R.id.life_item_1_4_btn, R.id.life_item_1_5_btn}) life.findViewById(id).performClick();
        assertEquals(life, clickText(life, "다음"));
        assertEquals("6개 이상 골라 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user.steps);
    }

    @Test
    public void bodyIsSaved() throws Exception {
        Activity body = to(SignupPhysicalInputActivity.class, 2);
        type(body, R.id.edt_height, "172");
        type(body, R.id.edt_weight, "64");
        // The body type chooser is its own activity. Two types are chosen and confirmed there, and
        // returned hands the result back to this screen.
        Activity chooser = clickText(body, "체형");
        clickText(chooser, "보통");
        clickText(chooser, "글래머러스한");
        clickText(chooser, "확인");
        returned(chooser, body);
        assertEquals("보통, 글래머러스한", text(body, R.id.tv_body));
        // The blood type dialog leads into the next choosers in order: blood type, smoking,
        // drinking frequency, drinking amount. Each pick runs the app's delayed work, so the next
        // dialog is the latest one when picked.
        clickText(body, "혈액형");
        pick(2);
        pick(0);
        pick(1);
        pick(1);
        assertEquals("O형 비흡연 한 달에 1~2번 소주 반 병", text(body, R.id.tv_bloodtype) + " " + text(body, R.id.tv_smoke) + " "
                + text(body, R.id.tv_drinking_count) + " " + text(body, R.id.tv_drinking_amount));
        assertEquals(SignupPersonalDetailsInputActivity.class, clickText(body, "다음").getClass());
        // Nine values in one string: height and weight as typed, the chooser codes (here equal to
        // the picked list positions for blood type, smoking and drinking), and steps now 3.
        assertEquals("172 64 2 1,0,0 2 0 1 1 3", user.profile.getString("height") + " " + user.profile.getString("weight") + " "
                + user.profile.getInt("body_type") + " " + user.profile.getString("body_type2") + " " + user.profile.getInt("blood_type")
                + " " + user.profile.getInt("smoke") + " " + user.profile.getInt("drinking_count") + " "
                + user.profile.getInt("drinking_amount") + " " + user.steps);
    }

    @Test
    public void bodyTypeChooserAsksBeforeLeavingWithAChange() throws Exception {
        Activity body = to(SignupPhysicalInputActivity.class, 3);
        Activity chooser = clickText(body, "체형");
        assertEquals(SignupBodyTypeSelectActivity.class, chooser.getClass());
        clickText(chooser, "통통");
        // Leaving with a change not yet confirmed asks first. Answering yes still returns the new
        // choice to the body screen.
        chooser.findViewById(R.id.button_back).performClick();
        assertTrue(dialogText(), dialogText().contains("설정을 마치지 않고 나갈까요?"));
        dialogButton("예");
        returned(chooser, body);
        assertEquals("통통", text(body, R.id.tv_body));
    }

    @Test
    public void heavyWeightIsOfferedAsATypo() throws Exception {
        Activity body = to(SignupPhysicalInputActivity.class, 3);
        type(body, R.id.edt_weight, "160");
        assertEquals(body, clickText(body, "다음"));
        // A weight of 160 asks whether 60 was meant. Yes rewrites the field as 60kg and stays on
        // the screen, so steps stays 3.
        assertTrue(dialogText(), dialogText().contains("혹시 60kg인데 160kg으로 잘못 입력하셨나요?"));
        dialogButton("예");
        assertEquals("60kg", text(body, R.id.edt_weight));
        assertEquals(3, user.steps);
    }

    @Test
    public void heavyWeightKeptAsEnteredIsSaved() throws Exception {
        Activity body = to(SignupPhysicalInputActivity.class, 3);
        type(body, R.id.edt_weight, "160");
        assertEquals(body, clickText(body, "다음"));
        // No keeps 160 as typed, and the next click goes on and saves it.
        dialogButton("아니오");
        assertEquals(SignupPersonalDetailsInputActivity.class, clickText(body, "다음").getClass());
        assertEquals("160", user.profile.getString("weight"));
    }

    /** The personal details step with academic level 2 and its school typed. */
    private Activity detailsWithASchool() throws Exception {
        Activity details = to(SignupPersonalDetailsInputActivity.class, 3);
        clickText(details, "학력");
        pick(2);
        type(details, R.id.school, "한국대학교");
        return details;
    }

    /** Picks job 1 with its work and company, income 3 and religion 0, and opens the marriage chooser. */
    private View jobIncomeAndMarriage(Activity details) throws Exception {
        clickText(details, "직업");
        pick(1);
        type(details, R.id.jobdesc, "마케팅 기획");
        type(details, R.id.company, "한빛상사");
        clickText(details, "연소득");
        pick(3);
        pick(0);
        clickText(details, "결혼 여부");
        // Returns the root view of the marriage dialog, so callers can read its options or click
        // one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void personalDetailsAreSaved() throws Exception {
        Activity details = detailsWithASchool();
        View chooser = jobIncomeAndMarriage(details);
        // The chooser shows two options. Clicking the view with id recharge picks the second,
        // which is shown in the marriage field and saved as marriage2 1.
        assertEquals("[초혼, 재혼]", Screens.visibleTexts(chooser).toString());
        chooser.findViewById(R.id.recharge).performClick();
        assertEquals("재혼", text(details, R.id.marriage));
        // btn_mic_input moves this screen on to the interview list and sets steps to 4.
        assertEquals(SignupInterviewActivity.class, click(details, R.id.btn_mic_input).getClass());
        assertEquals("2 한국대학교 1 마케팅 기획 한빛상사 3 0 1 4", user.profile.getInt("academic_ability") + " " + user.profile.getString("school_name")
                + " " + user.profile.getInt("job") + " " + user.profile.getString("work") + " " + user.profile.getString("company_name")
                + " " + user.profile.getInt("annual_income") + " " + user.profile.getInt("religion") + " "
                + user.profile.getInt("marriage2") + " " + user.steps);
    }

    @Test
    public void aSchoolTypedBeforeTheFirstAcademicLevelIsNotSaved() throws Exception {
        Activity details = detailsWithASchool();
        // The level is switched to index 0 after a school was typed under level 2. The saved
        // school_name is then empty, as the "0 " assertion shows.
        clickText(details, "학력");
        pick(0);
        jobIncomeAndMarriage(details).findViewById(R.id.recharge).performClick();
        assertEquals(SignupInterviewActivity.class, click(details, R.id.btn_mic_input).getClass());
        assertEquals("0 ", user.profile.getInt("academic_ability") + " " + user.profile.getString("school_name"));
    }

    @Test
    public void aJobPickedFromTheThirtiesListIsTheJobShown() throws Exception {
        Activity details = to(SignupPersonalDetailsInputActivity.class, 3);
        // The global birthday is set after the screen is open and before the job dialog is opened.
        // The job field must then show the entry at the same position of R.array.over40_job_array.
        AppConstants.birthday = "19900303";
        String[] list = details.getResources().getStringArray(R.array.over40_job_array);
        // The dialog is reopened for every position, so each entry is picked from a fresh list.
        for (int position = 0; position < list.length; position++) {
            clickText(details, "직업");
            pick(position);
            assertEquals(list[position], text(details, R.id.job));
        }
    }
}
