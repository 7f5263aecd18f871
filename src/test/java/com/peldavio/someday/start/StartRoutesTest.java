/*
 * Checks where a fresh app launch sends the member, starting from server state, preferences and a
 * launch helper set up by AppTest. Each test seeds either the server's texts or the stored
 * preferences, calls launch() and asserts the class of the activity that ends up shown. The first
 * test also reads the local SQLite database and the region list cached on the application object,
 * so it depends on the texts and areas being stored before the route is chosen. The notification
 * test launches twice against the same stored account.
 */
package com.peldavio.someday.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.peldavio.someday.AppTest;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.LoginActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.ServiceGuideActivity;

import org.junit.Test;

import app.profile.NotificationSettingsFragment;

/** The start sequence: texts fetched and stored, area tables loaded, then the route by stored account. */
public class StartRoutesTest extends AppTest {

    @Test
    public void withoutAccountTheServiceGuideOpens() throws Exception {
        // Text id 77 is seeded on the server; the query below looks up the same id, so a match
        // proves the fetched value was written locally.
        state.putText(77, "greeting", "어서 오세요");
        Activity shown = launch();
        assertEquals(ServiceGuideActivity.class, shown.getClass());
        // Opens the database by the same name, version 1, that the app writes; any other name
        // would open a different, empty file and the query would find no row.
        db.DatabaseHelper db = new db.DatabaseHelper(shown, "db_someday5", null, 1);
        try (android.database.Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT value_text FROM texts WHERE id = ?", new String[]{"77"})) {
            assertTrue("text/fetch_text stored locally", c.moveToFirst());
            assertEquals("어서 오세요", c.getString(0));
        }
        // The list is cast element by element to Region; the first is expected to be 서울 with a
        // non-empty district list.
        java.util.List<?> areas = ((SomeDayApp) shown.getApplication()).cachedItems;
        assertEquals("서울", ((app.model.Region) areas.get(0)).name);
        assertTrue("districts loaded", !((app.model.Region) areas.get(0)).subareas.isEmpty());
    }

    @Test
    public void afterLogoutTheLoginScreenOpens() throws Exception {
        // A stored "logout" state alone routes to the login screen, with no account seeded.
        prefs().edit().putString("state", "logout").commit();
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void snsAccountWithoutEmailOrUserNumberOpensTheServiceGuide() throws Exception {
        // Login type 5 with no email or user number stored falls back to the guide, the same route
        // as having no account at all.
        prefs().edit().putInt("login_type", 5).commit();
        assertEquals(ServiceGuideActivity.class, launch().getClass());
    }

    @Test
    public void storedEmailAccountLogsInToMain() throws Exception {
        // Seeds an email account; its number must end up in the global userNo after the automatic
        // login on start.
        int no = storedEmailUser("minji@app.example", "pass1234").no;
        Activity shown = launch();
        assertEquals(MainActivity.class, shown.getClass());
        assertEquals(no, app.util.AppConstants.userNo);
    }

    @Test
    public void withNotificationsBlockedALaterStartOpensTheNotificationSettingsGuide() throws Exception {
        shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        storedEmailUser("minji@app.example", "pass1234");
        // Default -1 makes a missing extra fail; the first start must carry page_id 2.
        assertEquals("the first start goes home", 2, launch().getIntent().getIntExtra("page_id", -1));
        // The second launch, with notifications still disabled, must show the fragment tagged
        // "47".
        FragmentActivity later = (FragmentActivity) launch();
        assertTrue(later.getSupportFragmentManager().findFragmentByTag("47") instanceof NotificationSettingsFragment);
    }
}
