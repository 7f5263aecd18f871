/*
 * Drives the invite page through Robolectric for an email user whose profile carries a recommend
 * code, reached from launch through a tab and a menu item. Sharing the code goes to a messenger
 * package registered with the shadow package manager, or shows a toast when none is registered.
 * The SMS path registers a fake contacts provider, answers the permission screen as granted, waits
 * for the address-book page and then picks rows. Checks read the started intents, toasts,
 * on-screen texts and the page's isInvited flag.
 */
package com.peldavio.someday.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.profile.AddressBookInviteFragment;
import app.profile.InviteFragment;

/** Inviting friends from my info: the recommend code through KakaoTalk, or by SMS to picked contacts. */
public class InviteTest extends MoreTest {

    /** The phone's contacts provider holding two people. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as created once Robolectric sets it up.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns the same two rows, whatever its uri, projection, selection or sort,
         * so any narrowing seen on screen comes from the page itself.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are the phone-data display name, number and primary sort key; the sort
            // key repeats the name, so ordering follows the names.
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY});
            c.addRow(new Object[]{"김준호", "010-5555-6666", "김준호"});
            c.addRow(new Object[]{"박서연", "010-7777-8888", "박서연"});
            return c;
        }
        /**
         * The remaining provider methods do nothing: no type, no insert and zero rows changed,
         * since the flows under test only read contacts.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Seeds the stored user with recommend code MJ2024, launches, opens a tab and the menu item,
     * then asserts the page container holds InviteFragment; later checks look for that code in the
     * message and the SMS body.
     */
    Activity invitePage() throws Exception {
        storedEmailUser("minji@app.example", "pass1234").profile.put("recom_code", "MJ2024");
        Activity main = click(launch(), 2131298541);
        click(main, R.id.menuItemSeven);
        assertTrue(page(main) instanceof InviteFragment);
        return main;
    }

    @Test
    public void recommendCodeIsSharedThroughKakaoTalk() throws Exception {
        // A launcher resolve entry for the messenger package makes the package manager report it
        // as installed; the next test leaves it out to reach the not-installed branch.
        ResolveInfo kakao = new ResolveInfo();
        kakao.activityInfo = new ActivityInfo();
        kakao.activityInfo.packageName = "com.kakao.talk";
        kakao.activityInfo.name = "com.kakao.talk.Main";
        // The shadow returns this entry only for an intent that matches this one, with MAIN
        // action, LAUNCHER category and the package set.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kakao.talk"), kakao);
        Activity main = invitePage();
        String shown = text(main, R.id.invite_msg);
        // Passing the shown text as the message prints the actual invite text when the check
        // fails.
        assertTrue(shown, shown.contains("추천인 코드 MJ2024를"));
        main.findViewById(R.id.kakaobtn).performClick();
        Screens.settle();
        // getNextStartedActivity takes the oldest intent the shadow recorded, here the share
        // started by the click.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("com.kakao.talk", share.getPackage());
        // The shared extra text must begin with exactly the message shown on the page.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(shown));
    }

    @Test
    public void withoutKakaoTalkNothingIsShared() throws Exception {
        Activity main = invitePage();
        main.findViewById(R.id.kakaobtn).performClick();
        Screens.settle();
        // With no resolve entry registered, the lookup finds nothing, so a toast appears and no
        // activity is recorded as started.
        assertEquals("카카오톡이 설치되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    Activity contactsPage() throws Exception {
        // The provider is registered under ContactsContract.AUTHORITY before launch, so contact
        // reads made by the page reach the two fake rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity main = invitePage();
        main.findViewById(R.id.invite_btn).performClick();
        Screens.settle();
        // The permission screen asks; the user allows.
        Activity ask = Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The permission is granted in the shadow application first, so later checks pass; the
        // callback with request code 1 then replays the user's answer to the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.settle();
        Thread.sleep(100); // the contacts are read on a worker thread
        // Settling both before and after the pause covers work queued before the read and the
        // result that read posts back.
        Screens.settle();
        assertTrue(page(main) instanceof AddressBookInviteFragment);
        return main;
    }

    @Test
    public void pickedContactGetsTheInviteBySms() throws Exception {
        Activity main = contactsPage();
        // Both provider rows are listed before any pick.
        assertTrue(texts(main).contains("박서연"));
        tapRow(main, "김준호");
        // Picking one row sets the send button's label to a count of one.
        assertEquals("1명에게 초대 보내기", text(main, R.id.tv_send));
        main.findViewById(R.id.tv_send).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        // The smsto data holds the picked row's number followed by a semicolon separator.
        assertEquals("smsto:010-5555-6666;", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        // The body carries the recommend code and ends with the fake server's base URL plus
        // invite.
        assertTrue(body, body.contains("추천인 코드 MJ2024를") && body.endsWith(server.baseUrl() + "invite"));
        assertTrue(((AddressBookInviteFragment) page(main)).isInvited);
    }

    @Test
    public void contactsAreFoundByInitialSounds() throws Exception {
        Activity main = contactsPage();
        // Typing two initial consonants keeps only the row whose name begins with those initial
        // sounds; the other row's initials differ, so it drops out.
        type(main, R.id.et_my_information_tel_num, "ㅂㅅ");
        Screens.settle();
        assertTrue(texts(main).contains("박서연"));
        assertTrue(!texts(main).contains("김준호"));
    }

    /** Taps the check of the contact row showing this name. */
    static void tapRow(Activity main, String name) throws InterruptedException {
        // Scans every touchable view in the window and clicks the first iv_ check whose parent row
        // shows the given name.
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            // The check's direct parent must hold the contact_list_name view; otherwise
            // findViewById returns null and the getText call throws.
            View row = (View) v.getParent();
            if (v.getId() == R.id.iv_ && ((android.widget.TextView) row.findViewById(R.id.contact_list_name)).getText().toString().equals(name)) {
                v.performClick();
                Screens.settle();
                return;
            }
        }
        // Reaching here means no row showed the name, and the test fails naming it.
        throw new AssertionError("no row " + name);
    }
}
