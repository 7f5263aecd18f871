package com.peldavio.someday.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.dialog.ExpiredItemDialog;
import server.State;

/** Offers the app makes on its own: buying again an item about to expire. */
public class OfferTest extends StoreTest {

    @Test
    public void expiringItemIsOfferedAgain() throws Exception {
        String soon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        member(50).items.add(new State.Item("like_30_day", "2024-05-02 10:00:00", soon));
        user.memberType = 2;
        user.powerOn = true;
        Activity main = launch();
        // The home page's clock ticks (no limited offer running), then the member comes back to it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        main = click(click(main, 2131298539), 2131298538);
        assertTrue(dialog() instanceof ExpiredItemDialog);
        dialog().findViewById(R.id.btn_bundle_item1).performClick();
        Screens.settle();
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("6") instanceof app.renvilin.ItemBuyFragment);
        assertTrue(texts(main).toString(), texts(main).contains("하트 99개가 필요해요."));
    }
}
