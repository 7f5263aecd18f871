/*
 * Sets a popup for the my-info screen in the server's home data, signs in, opens that screen and
 * finds the shown AlertDialog by its message. Each test then presses the popup's positive button
 * and checks the page, intent or server record it leads to.
 */
package com.peldavio.someday.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.peldavio.someday.Screens;

import app.profile.IdealTypeSettingFragment;

/** The server-driven popups: the server's dialog, and the page or action its button leads to. */
public class PopupTest extends RuntimeTest {

    /**
     * Set by popupOnMyInfo, so each test reads the activity that was signed in there.
     */
    private Activity main;

    private AlertDialog popupOnMyInfo(JSONObject popup) throws Exception {
        // Every popup gets a first button title, so there is a positive button to press.
        state.home.popup("my_info", popup.put("btn1_title", "좋아요"));
        main = signedIn();
        click(main, 2131298541);
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Several dialogs can be shown, so matching the message picks out the popup;
            // String.valueOf turns a missing message into text instead of throwing.
            if (d instanceof AlertDialog && popup.getString("message").equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("popup not shown");
    }

    @Test
    public void popupButtonOpensItsPage() throws Exception {
        AlertDialog dialog = popupOnMyInfo(new JSONObject().put("title", "이상형 설정").put("message", "이상형을 설정해 보세요")
                .put("go_to", 17).put("group_present", true).put("config_no", 4));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(page(main) instanceof IdealTypeSettingFragment);
        assertTrue(state.logs.toString(), state.logs.contains("group_present/ok_pressed {group_no=4, user_no=1}"));
    }

    @Test
    public void reviewPopupOpensTheStoreListingAndAsksForHearts() throws Exception {
        AlertDialog dialog = popupOnMyInfo(new JSONObject().put("message", "후기를 남기면 하트를 드려요")
                .put("go_to", 100).put("save_type", 16));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertTrue(state.store.heartRequests.contains("1:16"));
    }
}
