/*
 * Drives the signed-in app through its My Info menu with Robolectric, then checks the fake
 * server's user record and the dialog shown. It covers two paths: hiding the age, which depends on
 * whether the user holds a secret item, and the contacts invite, whose permission answer is stored
 * in the user's permission list. Each test starts with myInfoMenu, which signs in, fetches the
 * record the checks read and clicks into the chosen menu item.
 */
package com.peldavio.someday.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.profile.AddressBookInviteFragment;
import server.State;

/** Hiding the age with the secret item, and the contacts permission answer reported to the server. */
public class SettingsTest extends RuntimeTest {
    /**
     * Set by myInfoMenu, so it is null until that has run. The tests change or read this same
     * record after acting on the screen.
     */
    private State.User user;

    private Activity myInfoMenu(int item) throws Exception {
        Activity main = signedIn();
        user = state.userBy("email", "minji@app.example");
        // Two clicks in order: this first one uses a literal view id on the main activity, and the
        // next one clicks the requested item on whatever screen that opened.
        main = click(main, 2131298541);
        return click(main, item);
    }

    /**
     * String.valueOf turns a null message into the text "null", so a missing message gives a
     * readable assertEquals failure.
     */
    private static String alert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void secretItemHidesTheAge() throws Exception {
        Activity main = myInfoMenu(R.id.menuItemOne);
        // The item is added after the screen is open but before add_icon is pressed, so the test
        // relies only on the item being present when the hide is requested.
        user.items.add(new State.Item("my_secret_30_day", "2024-05-01 10:00:00", "2099-05-31 10:00:00"));
        click(main, R.id.add_icon);
        assertFalse(user.profile.getBoolean("is_age_public"));
        assertEquals("나이를 숨겼어요.", alert());
    }

    @Test
    public void withoutTheItemTheAgeStaysAndTheStoreIsOffered() throws Exception {
        click(myInfoMenu(R.id.menuItemOne), R.id.add_icon);
        assertTrue(user.profile.getBoolean("is_age_public"));
        assertEquals("나이를 숨기려면 이용권이 필요해요. 사러 갈까요?", alert());
    }

    @Test
    public void grantedContactsOpenTheAddressBook() throws Exception {
        Activity main = myInfoMenu(R.id.menuItemSeven);
        // Granting READ_CONTACTS before the click lets the permission check pass without a prompt,
        // so the invite goes straight to the address book page.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(main, R.id.invite_btn);
        assertTrue(page(main) instanceof AddressBookInviteFragment);
        // Index 2 of the user's permission list is where the contacts answer is recorded.
        assertEquals(Boolean.TRUE, user.permissions.get(2));
    }

    @Test
    public void deniedContactsAreReportedWithTheSettingsHint() throws Exception {
        Activity main = myInfoMenu(R.id.menuItemSeven);
        // Clicked directly because the permission prompt is a separate TedPermissionActivity. That
        // activity is built from the next started intent and given its result by hand.
        main.findViewById(R.id.invite_btn).performClick();
        Screens.settle();
        Activity ask = Robolectric.buildActivity(TedPermissionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Request code 1 with PERMISSION_DENIED stands for the user refusing. After settling, the
        // refusal is stored as FALSE at index 2 and a dialog with the settings hint is shown.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        Screens.settle();
        assertEquals(Boolean.FALSE, user.permissions.get(2));
        assertTrue(Screens.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("연락처 권한이 없어 친구를 찾을 수 없어요. 설정에서 권한을 켜 주세요."));
    }
}
