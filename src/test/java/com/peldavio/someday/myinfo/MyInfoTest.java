package com.peldavio.someday.myinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peldavio.someday.AppTest;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.State;

/** The my-info jobs' set-up: a signed-in member with a photo, on the my-info tab. */
public abstract class MyInfoTest extends AppTest {
    protected State.User me;

    /** The member (as after an earlier login on this phone): 31, in Seoul Mapo, with one photo. */
    @Before
    public void member() throws Exception {
        me = storedEmailUser("minji@app.example", "pass1234");
        me.birthday = "19950412";
        me.phone = "01012345678";
        me.profile.put("sub_area_code1", 2);
        state.addPhoto(me, png(400, 400));
    }

    /** Starts the app and opens the my-info tab. */
    protected Activity myInfo() throws Exception {
        return click(launch(), R.id.main_tab_4);
    }

    protected static Fragment page(Activity main, int id) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    /** Clicks a view of that page (pages below it may hold views with the same id). */
    protected static void tap(Fragment page, int id) throws Exception {
        page.getView().findViewById(id).performClick();
        Screens.settle();
    }

    protected static void enter(Fragment page, int id, String text) {
        ((TextView) page.getView().findViewById(id)).setText(text);
    }

    protected static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** A PNG of the given size. */
    protected static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Answers the gallery the app opened last with a picture of that size, as Android would. */
    protected static void pick(Activity main, int width, int height) throws Exception {
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), png(width, height));
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Screens.settle();
    }

    /** Clicks the button with this text in the newest dialog. */
    protected static void press(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = withText(dialog.getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text + " in " + Screens.visibleTexts(dialog.getWindow().getDecorView()));
        button.performClick();
        Screens.settle();
    }

    /** The texts of the newest dialog still showing ("" for none). */
    protected static String dialogText() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            java.util.List<String> texts = Screens.visibleTexts(shown.get(i).getWindow().getDecorView());
            if (shown.get(i).isShowing() && !texts.isEmpty()) return String.join("|", texts);
        }
        return "";
    }
}
