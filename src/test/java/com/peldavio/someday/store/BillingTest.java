/*
 * Exercises paying for hearts and items through the Play Billing client, with StoreTest supplying
 * the member, store screens and server state. storeWillSell queues a completed purchase for one
 * SKU before the buy button is pressed, and the tests that credit anything queue one first.
 * Assertions then read the member's hearts and items, the server's orders and payments, and the
 * front dialog's texts. The last test points the server address at an unreachable port during the
 * purchase so the receipt cannot be delivered, then restores it and expects the receipt to be sent
 * later.
 */
package com.peldavio.someday.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.junit.Test;

import app.dorteza.HeartTabFragment;

/**
 * Paying through the app store: only a purchase the store completed (queued here through the
 * billing stand-in's test hook) is paid, and the app then hands its receipt to the server.
 */
public class BillingTest extends StoreTest {

    private static void storeWillSell(String sku, String orderId) throws Exception {
        // The JSON carries the SKU as productId and a token built from the order id, so each order
        // id gives its own token; the signature is a fixed string.
        BillingClient.queueTestPurchase(new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"" + orderId
                + "\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-" + orderId + "\"}", "signature"));
    }

    private static void buyPack(Activity main, String hearts) throws Exception {
        // Picks the row containing the given count label, clicks its buy button, then settles so
        // the purchase callback and server calls finish before any assertion.
        row(onScreen(main, R.id.list_view), hearts).findViewById(R.id.btn_buy).performClick();
        Screens.settle();
    }

    @Test
    public void heartPackPaidInTheStoreIsCredited() throws Exception {
        app.util.Logger.isDevBuild = true;
        storeWillSell("heart_30", "GPA.0001");
        Activity main = heartPage(5, 0);
        buyPack(main, "30개");
        // Starting from 5 hearts, the 30 pack credits 33 per the dialog, so 5 + 33 = 38.
        assertEquals(38, user.hearts);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("하트 33개가 충전되었어요."));
    }

    @Test
    public void itemPaidInTheStoreIsCredited() throws Exception {
        app.util.Logger.isDevBuild = true;
        storeWillSell("like_30_day", "GPA.0002");
        Activity main = store(0);
        row(onScreen(main, R.id.list_review), "좋아요 30일").findViewById(R.id.btn_down).performClick();
        Screens.settle();
        click(main, R.id.ib_buy_button);
        assertTrue(user.item("like_30_day").valid);
        // The server records the paid amount per member number; 9900 is the item's price in won.
        assertEquals(9900, (int) state.store.paid.get(user.no));
        assertEquals("[아이템 구매를 완료하였습니다., 확인]", dialogTexts().toString());
    }

    @Test
    public void withoutTheStoreAppNothingIsPaid() throws Exception {
        Activity main = heartPage(5, 0);
        // Nothing was queued, so the hearts stay at 5 and the server holds no orders.
        buyPack(main, "30개");
        assertEquals(5, user.hearts);
        assertTrue(state.store.orders.isEmpty());
    }

    @Test
    public void repeatedStoreFailuresOfferAReportToSupport() throws Exception {
        app.util.Logger.isDevBuild = true;
        Activity main = heartPage(5, 0);
        buyPack(main, "30개");
        // Two failed attempts leave the hearts unchanged; the third is what brings up the support
        // offer.
        buyPack(main, "30개");
        assertEquals(5, user.hearts);
        buyPack(main, "30개");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("결제가 계속 안 되나요?"));
        press("결제 문제 알리기");
        // The report must be the newest inquiry, with content "iap_fail".
        assertEquals("iap_fail", state.more.inquiries.get(state.more.inquiries.size() - 1).content);
    }

    @Test
    public void receiptLostOnTheWayIsSentAgainWhenTheStoreOpens() throws Exception {
        app.util.Logger.isDevBuild = true;
        storeWillSell("heart_30", "GPA.0003");
        Activity main = heartPage(5, 0);
        // Port 9 on localhost refuses the connection, so the receipt upload fails; the finally
        // block restores the real base URL even if the click throws.
        System.setProperty("someday.server", "http://127.0.0.1:9/");
        try {
            buyPack(main, "30개");
        } finally {
            System.setProperty("someday.server", server.baseUrl());
        }
        assertEquals(5, user.hearts);
        // With the server reachable again this click leads to the pending receipt being sent:
        // hearts rise to 38, fragment "7" is the heart tab and no pending purchase is left in
        // preferences.
        click(main, 2131298539);
        assertEquals(38, user.hearts);
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("7") instanceof HeartTabFragment);
        assertNull(new app.util.PrefsHelper(main).getPendingPurchase());
    }
}
