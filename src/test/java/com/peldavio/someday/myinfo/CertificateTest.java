/*
 * Drives the certificate flows through the running app and checks the results in the in-process
 * server state. certificates() opens the status page (tag 19), and each test taps on from there to
 * the upload pages (20, 21, 22) or to the job code check. Each pick answers the gallery the app
 * opened last, so a tap that opens the gallery must come before every pick. Results are read from
 * state.myinfo.certFiles, which is keyed by member number and then by slot. They are also read
 * from me.profile, from server requests caught by a handler, and from the newest dialog's texts
 * joined by '|'.
 */
package com.peldavio.someday.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The certificates: their status (page 19), the document uploads and the job check by a texted code. */
public class CertificateTest extends MyInfoTest {

    /**
     * Returns the activity rather than a page, because later steps look up each page by its tag
     * once it has opened.
     */
    private Activity certificates() throws Exception {
        Activity main = myInfo();
        click(main, R.id.menuItemFour);
        return main;
    }

    @Test
    public void statusShowsTheBadges() throws Exception {
        // With is_single_cert set, the single badge shows and the job badge stays gone. The single
        // button then only answers with a one-button dialog.
        me.profile.put("is_single_cert", true);
        Activity main = certificates();
        Fragment page = page(main, 19);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.certificate_badge_single).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.certificate_badge_job).getVisibility());
        tap(page, R.id.btn_single_certificate);
        assertEquals("미혼 인증을 이미 받았어요.|확인", dialogText());
    }

    @Test
    public void unmarriedCertificateIsUploaded() throws Exception {
        Activity main = certificates();
        // Without the flag, the same button leads to page 20, whose select-image button opens the
        // gallery that pick answers.
        tap(page(main, 19), R.id.btn_single_certificate);
        tap(page(main, 20), R.id.btn_select_image);
        pick(main, 600, 800);
        // The unmarried document lands in slot 0 of the member's certificate files.
        assertNotNull(state.myinfo.certFiles.get(me.no).get(0));
        assertEquals("서류를 받았어요. 확인하고 알려 드릴게요.|확인", dialogText());
    }

    /** The academic certificate page of a member with a school. */
    private Activity academicPage() throws Exception {
        // Both fields are set before the app starts; the academic button is then expected to open
        // page 22.
        me.profile.put("school_name", "한국대학교").put("academic_ability", 2);
        Activity main = certificates();
        tap(page(main, 19), R.id.btn_academic_certificate);
        return main;
    }

    @Test
    public void academicCertificateIsUploaded() throws Exception {
        Activity main = academicPage();
        tap(page(main, 22), R.id.btn_photo);
        pick(main, 600, 800);
        // The academic upload lands in slot 2, not slot 0.
        assertNotNull(state.myinfo.certFiles.get(me.no).get(2));
    }

    /** Each page's photo carries the number typed, though no code was asked for. */
    @Test
    public void certificatePhotoCarriesTheTypedNumber() throws Exception {
        // A concurrent list lets the server's handler append requests while the test thread later
        // reads them.
        List<String> phones = new CopyOnWriteArrayList<>();
        // Replaces the publishCertFile answer: it records each request's phone field and answers
        // with result_value 0 and the received message.
        server.on("publishCertFile", r -> {
            phones.add(r.str("phone"));
            return new JSONObject().put("result_value", 0).put("result_msg", "서류를 받았어요. 확인하고 알려 드릴게요.");
        });
        // Without company_name the job button shows a dialog instead of page 21, so it is set
        // here.
        me.profile.put("company_name", "예시전자");
        Activity main = academicPage();
        // The number is typed but no code is requested, so it can only reach the server with the
        // photo.
        enter(page(main, 22), R.id.et_phone, "01055556666");
        tap(page(main, 22), R.id.btn_photo);
        pick(main, 600, 800);
        // Closes the received dialog so the status page can be tapped again.
        press("확인");
        tap(page(main, 19), R.id.btn_job_certificate);
        enter(page(main, 21), R.id.phone_edit_text, "01077778888");
        tap(page(main, 21), R.id.btn_job);
        pick(main, 600, 800);
        // The academic number comes first and the job number second, one request per upload.
        assertEquals("[01055556666, 01077778888]", phones.toString());
    }

    /** The page left while the photo uploads: the photo arrives and the app goes on. */
    @Test
    public void academicPhotoAnsweredAfterThePageIsLeft() throws Exception {
        Activity main = academicPage();
        tap(page(main, 22), R.id.btn_photo);
        // Takes the gallery intent by hand instead of calling pick, so the result and the back
        // press can both happen while state is locked.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), png(600, 800));
        synchronized (state) {
            // The server answers only after the page is gone.
            shadowOf(main).receiveResult(opened, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            main.onBackPressed();
            // Idling the main looper runs the delivered result and the back navigation before the
            // lock is released.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is free, settle lets the upload finish. The photo must still reach slot 2
        // even though page 22 no longer exists.
        Screens.settle();
        assertNotNull(state.myinfo.certFiles.get(me.no).get(2));
        assertEquals(null, page(main, 22));
    }

    @Test
    public void jobIsCertifiedByTheTextedCode() throws Exception {
        me.profile.put("company_name", "예시전자");
        Activity main = certificates();
        tap(page(main, 19), R.id.btn_job_certificate);
        Fragment job = page(main, 21);
        enter(job, R.id.phone_edit_text, "01055556666");
        tap(job, R.id.btn_auth);
        // Six digits inside square brackets in the message texted to that number; group 1 holds
        // the digits.
        Matcher code = Pattern.compile("\\[(\\d{6})]").matcher(state.sms.get("01055556666"));
        assertTrue(code.find());
        // A code that is sure to be wrong: 111111 if the real one is 000000, otherwise 000000.
        enter(job, R.id.code, "000000".equals(code.group(1)) ? "111111" : "000000");
        tap(job, R.id.btn_verify);
        assertEquals("a wrong code", "인증번호가 맞지 않거나 이미 인증된 번호예요.|확인", dialogText());
        // The failed check must leave is_job_cert false.
        assertFalse(me.profile.getBoolean("is_job_cert"));
        // Dismissed first so the next dialogText reads the answer to the second try.
        press("확인");
        enter(job, R.id.code, code.group(1));
        tap(job, R.id.btn_verify);
        assertTrue(me.profile.getBoolean("is_job_cert"));
        assertEquals("인증되었습니다.|확인", dialogText());
    }

    @Test
    public void jobNeedsTheCompanyFirst() throws Exception {
        // With no company_name in the profile, the job button asks for the company in a two-button
        // dialog.
        Activity main = certificates();
        tap(page(main, 19), R.id.btn_job_certificate);
        assertEquals("직장 정보를 먼저 입력해 주세요.|취소|확인", dialogText());
    }
}
