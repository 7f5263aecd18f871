// Replacement for the app's backend: the store catalogue.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class StoreEndpoints {

    static void register(ReplacementServer s) {
        State state = s.state;

        // The catalogue, each product marked owned when the user holds a valid item of its sku.
        s.on("store/getItems_v7", r -> {
            State.User user = state.user(r.num("user_no"));
            JSONArray list = new JSONArray();
            for (State.Product p : state.products) {
                State.Item item = user == null ? null : user.item(p.sku);
                list.put(new JSONObject().put("no", p.no).put("sku", p.sku).put("name", p.name).put("type", p.type)
                        .put("price", p.price).put("buy_heart_cnt", p.hearts).put("function", p.function)
                        .put("function_s", p.functionShort).put("description", p.description)
                        .put("owned", item != null && item.valid));
            }
            return new JSONObject().put("list_count", list.length()).put("list_data", list);
        });
    }
}
