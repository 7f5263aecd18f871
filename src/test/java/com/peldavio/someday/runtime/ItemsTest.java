/*
 * Checks what the app keeps from the store: the catalogue held by SomeDayApp after sign-in, and
 * the owned items read again once the store's coupon tab is opened.
 */
package com.peldavio.someday.runtime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;

import org.junit.Test;

import app.renvilin.OwnProductFragment;
import app.util.AppConstants;
import server.State;

/** The store catalogue loaded at login, and the owned items refreshed when the store shows them. */
public class ItemsTest extends RuntimeTest {

    @Test
    public void loginLoadsTheStoreCatalogue() throws Exception {
        SomeDayApp app = (SomeDayApp) signedIn().getApplication();
        assertEquals(state.products.size(), app.storeItems.size());
        assertEquals("이상형 설정 30일", app.findItemBySku("ideal_type_setting_30_day").name);
        assertEquals(5500, app.findItemBySku("ideal_type_setting_30_day").price);
    }

    @Test
    public void ownItemsTabShowsItemsGotSinceLogin() throws Exception {
        Activity main = signedIn();
        // The item is added on the server after sign-in, so it can only appear through the refresh
        // done when the store is opened.
        state.userBy("email", "minji@app.example").items.add(new State.Item("like_30_day", "2024-05-01 10:00:00", "2099-05-31 10:00:00"));
        main = click(main, 2131298539);
        click(main, R.id.tab_coupon);
        assertEquals("like_30_day", AppConstants.ownItems.get(0).sku);
        ListView own = null;
        // Looks for the OwnProductFragment among the page's child fragments; if several are found,
        // the last one is used.
        for (Fragment f : page(main).getChildFragmentManager().getFragments()) {
            if (f instanceof OwnProductFragment) own = f.getView().findViewById(R.id.listView);
        }
        // The row title is the catalogue name for the item's sku.
        assertEquals("좋아요 30일", ((TextView) own.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
    }
}
