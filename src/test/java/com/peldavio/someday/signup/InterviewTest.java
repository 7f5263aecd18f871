/*
 * Tests signup step 5 by opening the first interview question's answer screen, typing answers and
 * returning gallery photos through Robolectric activity results. answerScreen resumes a signup at
 * step 4, clicks the first row of the interview list and follows the intent that click starts.
 * addPhoto writes a real PNG of the given square size into the cache dir and returns its file URI
 * as the picker's result. The assertions read the saved interview and step counter from the fake
 * server state, or else the toast, dialog or viewer screen shown.
 */
package com.peldavio.someday.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.GalleryActivity;
import com.peldavio.someday.activity.SignupInterviewActivity;
import com.peldavio.someday.activity.SignupInterviewAnswerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Signup step 5: an interview answer with a photo from the phone's gallery, and the photo viewer. */
public class InterviewTest extends SignupTest {

    /** The answer screen of the first question, opened from the interview list of signup step 5. */
    private Activity answerScreen() throws Exception {
        // Step count 4 seeds the first four steps as done, and to() clicks forward until the
        // interview list is showing.
        Activity interview = to(SignupInterviewActivity.class, 4);
        ListView list = interview.findViewById(R.id.scrList);
        // performItemClick needs a row view: getView(0, null, list) builds row 0, so position 0,
        // the first question, is the one clicked.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Screens.settle();
        // The answer screen is a separate activity, so the intent started by the list is followed
        // to get its instance.
        return Screens.follow(shadowOf(interview).getNextStartedActivity());
    }

    /** Adds a photo of this size, picked from the gallery, to the answer. */
    private static void addPhoto(Activity answer, int size) throws Exception {
        answer.findViewById(R.id.btn_image_add).performClick();
        // The picker is started for a result. Its intent is kept so receiveResult can match the
        // answer to that request.
        Intent pick = shadowOf(answer).getNextStartedActivityForResult().intent;
        // Removes the matching entry from the plain started-activity queue, so later
        // getNextStartedActivity calls do not return the picker.
        shadowOf(answer).getNextStartedActivity();
        File png = new File(answer.getCacheDir(), "gallery_" + size + ".png");
        // A blank RGB image of size by size pixels. Only the dimensions matter here: 300 is
        // refused (smallPhotoIsRefused) and 400 is accepted.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(answer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Screens.settle();
    }

    @Test
    public void answerWithPhotoIsSaved() throws Exception {
        Activity answer = answerScreen();
        assertEquals("Q. 나를 한 문장으로 소개한다면?", text(answer, R.id.tv_question1));
        type(answer, R.id.et_answer1, "늘 웃으며 지내요");
        type(answer, R.id.et_answer2, "여행을 좋아해요");
        addPhoto(answer, 400);
        answer.findViewById(R.id.btn_self_introduce).performClick();
        returned(answer, screen(SignupInterviewActivity.class));
        // The entry at index 1 holds the answer to the question answered above.
        JSONObject saved = state.myinfo.interview(user.no).get(1);
        // One joined string checks four values: both answers, a photo array of length 1, and steps
        // moved from 4 to 5.
        assertEquals("늘 웃으며 지내요 여행을 좋아해요 1 5", saved.getString("answer1") + " " + saved.getString("answer2") + " "
                + saved.getJSONArray("photo").length() + " " + user.steps);
    }

    @Test
    public void secondAnswerIsRequired() throws Exception {
        Activity answer = answerScreen();
        type(answer, R.id.et_answer1, "늘 웃으며 지내요");
        answer.findViewById(R.id.btn_self_introduce).performClick();
        Screens.settle();
        assertEquals("질문에 답해 주세요.", ShadowToast.getTextOfLatestToast());
        // The screen stays open because the second answer field was left empty.
        assertTrue(!answer.isFinishing());
    }

    @Test
    public void samplesAreThoseOfTheQuestion() throws Exception {
        Activity answer = answerScreen();
        answer.findViewById(R.id.ibtn_answer_camera).performClick();
        Screens.settle();
        // dialogText is also the failure message, so a mismatch prints the whole dialog. The
        // expected sample line is one of the first question's samples.
        assertTrue(dialogText(), dialogText().contains("늘 웃는 얼굴로 지내요."));
    }

    @Test
    public void smallPhotoIsRefused() throws Exception {
        Activity answer = answerScreen();
        addPhoto(answer, 300);
        assertTrue(dialogText(), dialogText().contains("사진이 너무 작아요."));
    }

    @Test
    public void photoOpensInTheViewer() throws Exception {
        Activity answer = answerScreen();
        addPhoto(answer, 400);
        addPhoto(answer, 500);
        // Two photos are added so a second thumbnail exists. Clicking it opens the viewer on
        // position 2 of 2.
        Activity viewer = click(answer, R.id.ibtn_photo2);
        assertEquals(GalleryActivity.class, viewer.getClass());
        assertEquals("2 / 2", text(viewer, R.id.viewen_bottom_title));
        viewer.findViewById(R.id.imgvew_back_btn).performClick();
        assertTrue(viewer.isFinishing());
    }
}
