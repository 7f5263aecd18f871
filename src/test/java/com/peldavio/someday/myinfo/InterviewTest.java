/*
 * Exercises the interview answers reached from the my-info tab's third menu item. openQuestion
 * clicks a row of the list page (tag 15) and returns the answer page (tag 16), where two answers
 * and an optional photo are entered and saved. Saved answers are read from state.myinfo.interview
 * for the member, keyed by question: row 1 is stored under key 2 and row 0 under key 1. A member
 * with joinState 1 and no photos is sent on to the photo page (tag 14) after saving.
 */
package com.peldavio.someday.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The interview answers: written on page 16 from the interview list (page 15), with photos. */
public class InterviewTest extends MyInfoTest {

    private Fragment openQuestion(Activity main, int position) throws Exception {
        click(main, R.id.menuItemThree);
        ListView list = page(main, 15).getView().findViewById(R.id.scrList);
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Settling runs the fragment transaction, so page 16 exists when it is looked up.
        Screens.settle();
        return page(main, 16);
    }

    @Test
    public void answerWithPhotoIsSaved() throws Exception {
        Activity main = myInfo();
        Fragment answer = openQuestion(main, 1);
        enter(answer, R.id.edtAnswer01, "등산을 가요");
        enter(answer, R.id.edtAnswer02, "책을 읽어요");
        tap(answer, R.id.btnAddPhoto);
        pick(main, 800, 600);
        tap(answer, R.id.btnSave);
        JSONObject saved = state.myinfo.interview(me.no).get(2);
        assertEquals("등산을 가요", saved.getString("answer1"));
        assertEquals("책을 읽어요", saved.getString("answer2"));
        // One picked picture gives one entry in the saved photo array.
        assertEquals(1, saved.getJSONArray("photo").length());
        // After the save, the list's item for that row is the question, a newline and the first
        // answer.
        String row = (String) ((ListView) page(main, 15).getView().findViewById(R.id.scrList)).getAdapter().getItem(1);
        assertEquals("the list shows the answer", "Q. 쉬는 날에는 주로 무엇을 하나요?\n등산을 가요", row);
    }

    @Test
    public void secondAnswerIsRequired() throws Exception {
        Activity main = myInfo();
        Fragment answer = openQuestion(main, 0);
        enter(answer, R.id.edtAnswer01, "늘 웃어요");
        // With only the first answer typed, the save stops at a toast and nothing is stored.
        tap(answer, R.id.btnSave);
        assertEquals("첫 번째와 두 번째 답변을 모두 적어 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(state.myinfo.interview(me.no).get(1));
    }

    @Test
    public void heldMemberWithoutPhotosIsSentToThePhotosAfterAnAnswer() throws Exception {
        // A held member with no photos must be steered to the photo page once the answer is saved.
        me.joinState = 1;
        me.photos.clear();
        Activity main = myInfo();
        Fragment answer = openQuestion(main, 0);
        enter(answer, R.id.edtAnswer01, "늘 웃어요");
        enter(answer, R.id.edtAnswer02, "잘 들어요");
        tap(answer, R.id.btnSave);
        assertEquals("사진이 있어야 소개를 받을 수 있어요. 사진도 올려 주세요.|확인", dialogText());
        press("확인");
        assertNotNull(page(main, 14));
    }
}
