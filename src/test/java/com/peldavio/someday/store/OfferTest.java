/*
 * Covers two offers shown to a member with memberType 2 and power on. The first test gives
 * member(50) an item ending a day from now and expects the expiry dialog once the member returns
 * home. The limited-offer tests put a limited_offer object with Unix-second deadlines in the
 * member's profile and option texts in the server's offerOptions, then read the home header's
 * countdown and the dialog it opens. openOffer prepares all of that, can move
 * AppConfig.secondDeadline into the past, and returns the dialog so tests can read its labels or
 * watch its timer.
 */
package com.peldavio.someday.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.dialog.ExpiredItemDialog;
import app.dialog.LimitedOfferDialog;
import server.State;

/** Offers to the member: buying again an item about to expire, and the server's limited-time offer. */
public class OfferTest extends StoreTest {

    @Test
    public void expiringItemIsOfferedAgain() throws Exception {
        // 86,400,000 ms is one day; the end time is formatted in the JVM's default time zone.
        String soon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        member(50).items.add(new State.Item("like_30_day", "2024-05-02 10:00:00", soon));
        user.memberType = 2;
        user.powerOn = true;
        Activity main = launch();
        // The home page's clock ticks (no limited offer running), then the member comes back to it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // click returns the activity shown after each click, so the second click is made on
        // whatever the first left in front, bringing the member back to home.
        main = click(click(main, 2131298539), 2131298538);
        assertTrue(dialog() instanceof ExpiredItemDialog);
        // The first bundle button must open the item page (fragment "6") that states 99 hearts are
        // needed.
        dialog().findViewById(R.id.btn_bundle_item1).performClick();
        Screens.settle();
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("6") instanceof app.renvilin.ItemBuyFragment);
        assertTrue(texts(main).toString(), texts(main).contains("하트 99개가 필요해요."));
    }

    @Test
    public void limitedOfferCountsDownOnHomeAndOpensWithTheServersOptions() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The first deadline is an hour away and the second two hours; offer_dialog_notice names
        // the item.
        member(50).profile.put("limited_offer", new JSONObject().put("first_deadline", now + 3600)
                .put("second_deadline", now + 7200).put("offer_title", "오늘만 좋아요 반값")
                .put("first_button_text", "혜택 보기").put("offer_dialog_notice", "like_30_day"));
        // The dialog's item title and CTA text come from offerOptions, not from the profile.
        state.home.offerOptions.put(user.no, new JSONObject().put("item_title_2", "좋아요 30일").put("title_cta", "반값에 사기"));
        user.memberType = 2;
        user.powerOn = true;
        Activity main = launch();
        // One second of looper time lets the header's countdown tick at least once.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The list's header, above today's cards.
        assertEquals("오늘만 좋아요 반값", text(main, R.id.card_header_title_text));
        assertEquals("혜택 보기", text(main, R.id.card_header_action_text));
        // With the first deadline 3600 s ahead and about a second gone, the timer reads 01:00:00
        // or 00:59:5x.
        assertTrue("an hour to go", text(main, R.id.card_header_charm_title).matches("00:59:5\\d|01:00:00"));
        main.findViewById(R.id.card_header_countdown_layout).performClick();
        Screens.settle();
        assertTrue(dialog() instanceof LimitedOfferDialog);
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(java.util.Arrays.asList("좋아요 30일", "반값에 사기")));
        dialog().findViewById(R.id.btn_cta).performClick();
        Screens.settle();
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("6") instanceof app.renvilin.ItemBuyFragment);
    }

    /** The limited offer's dialog, opened from the home page; ended moves the second deadline a second into the past. */
    private android.app.Dialog openOffer(boolean ended) throws Exception {
        // Seconds since the epoch, the same unit as the deadlines below.
        long now = System.currentTimeMillis() / 1000;
        member(50).profile.put("limited_offer", new JSONObject().put("first_deadline", now + 3600).put("second_deadline", now + 7200)
                .put("offer_dialog_detail", "12시간 반값").put("offer_dialog_button_text", "24시간 30% 할인"));
        // Two items fall in the 12-hour window and one in the 24-hour window.
        state.home.offerOptions.put(user.no, new JSONObject().put("in_12_hour_1_item", "좋아요 30일")
                .put("in_12_hour_2_item", "하트 100개").put("in_24_hour_1_item", "파워 검색 30일"));
        user.memberType = 2;
        user.powerOn = true;
        Activity main = launch();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Set after launch and the first tick, so the home page still shows a running offer while
        // the dialog opens with the deadline already a second past.
        if (ended) app.util.AppConfig.secondDeadline = (int) now - 1;
        main.findViewById(R.id.card_header_countdown_layout).performClick();
        Screens.settle();
        return dialog();
    }

    @Test
    public void limitedOfferLabelsEachItemWithItsOwnWindow() throws Exception {
        android.app.Dialog offer = openOffer(false);
        // Both 12-hour items are labelled with offer_dialog_detail; the 24-hour item below uses
        // offer_dialog_button_text.
        assertEquals("12시간 반값", ((android.widget.TextView) offer.findViewById(R.id.txt_offer_12_hour_sub_1)).getText().toString());
        assertEquals("12시간 반값", ((android.widget.TextView) offer.findViewById(R.id.txt_offer_12_hour_sub_2)).getText().toString());
        assertEquals("24시간 30% 할인", ((android.widget.TextView) offer.findViewById(R.id.txt_offer_24_hour_sub)).getText().toString());
    }

    @Test
    public void limitedOfferClosesAtItsEndAndStopsTicking() throws Exception {
        android.app.Dialog offer = openOffer(true);
        android.widget.TextView endTimer = offer.findViewById(R.id.txt_end_timer);
        // One second of ticks is enough for the dialog to see the passed deadline and dismiss
        // itself.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("closed at the end", !offer.isShowing());
        // Cleared so that any tick still running after the dismissal would write the timer text
        // back within the next three seconds.
        endTimer.setText("");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("no tick after closing", "", endTimer.getText().toString());
    }
}
