/*
 * Filters app.storeItems down to the items whose sku contains charm_point. Each item is kept in
 * items and its row text in rows at the same index, so a tapped row can find its item's sku. The
 * guide text switches to the no-items string when the filter leaves nothing.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;

import java.util.ArrayList;

import app.model.ItemCategory;
import app.profile.BaseFragment;

/**
 * Charm point items of the store catalogue (page 26); a row opens its purchase page (page 6).
 * chargePoint stays -1 while nothing has been charged here.
 */
public class CharmChargeFragment extends BaseFragment {
    public int chargePoint = -1;

    public static CharmChargeFragment newInstance(int pageId, Bundle args) {
        CharmChargeFragment f = new CharmChargeFragment();
        f.setArguments(args);
        f.screenIndex = pageId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        screenName = "CharmChargeFragment";
        setTitle(getString(R.string.scr_charm_charge_title));
        ArrayList<ItemCategory> items = new ArrayList<>();
        ArrayList<String> rows = new ArrayList<>();
        // The catalogue holds plain objects cast to ItemCategory, and an item without a sku is
        // skipped. A row reads the name, two spaces, then the short function text.
        for (Object o : app.storeItems) {
            ItemCategory item = (ItemCategory) o;
            if (item.sku != null && item.sku.contains("charm_point")) {
                items.add(item);
                rows.add(item.name + "  " + item.functionShort);
            }
        }
        ((TextView) v.findViewById(R.id.scrText)).setText(rows.isEmpty() ? R.string.scr_no_items : R.string.scr_charm_charge_guide);
        ListView list = v.findViewById(R.id.scrList);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Bundle b = new Bundle();
            b.putInt("from", screenIndex);
            // The tapped row's sku goes to the purchase page together with this page's id as
            // "from".
            b.putString("sku", items.get(position).sku);
            openMainScreen(6, b);
        });
        return v;
    }
}
