/*
 * Opens deep-link intents through SchemeActivity and follows the activities they start, using
 * Screens.follow, until MainActivity shows a page. Tests then check the page and its arguments.
 * The last test changes the user's join state on the server, then pauses and resumes MainActivity
 * to check that it finishes and restarts on the suspension page.
 */
package com.peldavio.someday.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.SchemeActivity;

import org.junit.Test;

import app.profile.AskProposalFragment;
import app.profile.ProfileFragment;
import app.profile.SuspensionFragment;
import server.State;

/** Links into the app open their page after the start sequence; the join state is checked on every resume. */
public class LinkTest extends RuntimeTest {

    private Activity open(String uri) throws Exception {
        // setClass sends the view intent straight to SchemeActivity instead of resolving it by its
        // URI.
        return Screens.follow(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(context(), SchemeActivity.class));
    }

    @Test
    public void askLinkOpensTheInquiryPage() throws Exception {
        storedEmailUser("minji@app.example", "pass1234");
        Activity shown = open("https://app.example/ask");
        assertEquals(MainActivity.class, shown.getClass());
        assertTrue(page(shown) instanceof AskProposalFragment);
    }

    @Test
    public void profileLinkOpensThatUsersProfile() throws Exception {
        storedEmailUser("minji@app.example", "pass1234");
        State.User partner = state.addUser("suji@app.example", "pw", "수지", 1);
        // The user number and name are passed as query parameters, and the opened page's user_no
        // argument must match the partner's number.
        Activity shown = open("https://app.example/share?link=7&uf_no=" + partner.no + "&uf_nm=수지");
        assertTrue(page(shown) instanceof ProfileFragment);
        assertEquals(partner.no, page(shown).getArguments().getInt("user_no"));
        assertEquals("-1", prefs().getString("link", ""));
    }

    @Test
    public void changedJoinStateRestartsTheApp() throws Exception {
        Activity main = signedIn();
        // The change is made only on the server, so the app can learn of it only through the
        // resume below.
        state.users.values().iterator().next().joinState = 1;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Pause followed by resume is what returning to the app does.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Screens.settle();
        // MainActivity starts another activity and finishes, and following that intent leads to
        // the SuspensionFragment page.
        Activity shown = Screens.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        assertTrue(page(shown) instanceof SuspensionFragment);
    }
}
