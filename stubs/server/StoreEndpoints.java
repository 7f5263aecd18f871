// Replacement for the app's backend: the store (catalogue, items bought with hearts or through the
// app store, heart packs), the couple reviews, the free-heart actions and the review rewards.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeMap;

class StoreEndpoints {

    static void register(ReplacementServer s) {
        State state = s.state;
        StoreState store = state.store;
        // The product list's header, and the settings for repeated failed payments.
        state.putText(44, "store_header", "{\"text1\":\"필요한 아이템을 골라 보세요.\",\"text1_bold_arr\":[\"아이템\"],"
                + "\"text2\":\"하트로 사거나 바로 결제할 수 있어요.\",\"text2_bold_arr\":[\"하트\"]}");
        state.putText(70, "store_iap_fail", "{\"iap_fail\":{\"sec\":21600,\"cnt\":3,\"msg1\":\"결제가 계속 안 되나요?\","
                + "\"msg2\":\"고객센터에 알려 주시면 확인해 드릴게요.\"}}");

        // The catalogue, each product marked owned when the user holds a valid item of its sku.
        s.on("store/getItems_v7", r -> {
            State.User user = state.user(r.num("user_no"));
            JSONArray list = new JSONArray();
            for (State.Product p : state.products) {
                State.Item item = user == null ? null : user.item(p.sku);
                list.put(new JSONObject().put("no", p.no).put("sku", p.sku).put("name", p.name).put("type", p.type)
                        .put("price", p.price).put("buy_heart_cnt", p.hearts).put("bonus_heart_cnt", p.bonusHearts)
                        .put("function", p.function).put("function_s", p.functionShort).put("description", p.description)
                        .put("show_price", p.showPrice).put("visible", p.visible).put("show_price_per_heart", !p.showPrice)
                        .put("category_type", p.section.isEmpty() ? 0 : 1).put("category_name", p.section)
                        .put("price_per_heart", p.hearts == 0 ? 0 : p.price / p.hearts)
                        .put("item_tag", p.bonusHearts > 0 ? "+" + p.bonusHearts + "개" : "").put("item_tag_color", "ff1e1d")
                        .put("owned", item != null && item.valid));
            }
            return new JSONObject().put("list_count", list.length()).put("list_data", list).put("show_footer", false);
        });

        // The user's valid items.
        s.on("getUserItems", r -> {
            State.User user = state.user(r.num("user_no"));
            JSONArray list = new JSONArray();
            for (State.Item item : user == null ? new java.util.ArrayList<State.Item>() : user.items) {
                if (!item.valid) continue;
                list.put(new JSONObject().put("item_sku", item.sku).put("is_valid", 1).put("buy_date", item.buyDate)
                        .put("expiration_date", item.expirationDate));
            }
            return new JSONObject().put("own_item_cnt", list.length()).put("own_items", list);
        });

        // Whether the sku can be bought now; a valid item of it is extended instead.
        s.on("checkBuyable_v2", r -> {
            State.Product p = product(state, r.str("sku"));
            State.User user = state.user(r.num("user_no"));
            if (p == null || user == null) return new JSONObject().put("available", false).put("message", "판매하지 않는 상품이에요.");
            State.Item item = user.item(p.sku);
            boolean extend = item != null && item.valid;
            return new JSONObject().put("available", true).put("extend_exp_date", extend)
                    .put("message", extend ? "이미 이용 중이에요. 기간을 " + p.days + "일 늘릴까요?" : "");
        });

        // An item bought with hearts (no store token), or the receipt of a store purchase.
        s.on("store/buy_item_v4", r -> {
            State.User user = state.user(r.num("user_no"));
            State.Product p = product(state, r.str("sku"));
            if (user == null || p == null || p.type != 0) return new JSONObject().put("result_value", 1).put("message", "상품을 찾을 수 없어요.");
            if (!r.str("token").isEmpty()) {
                if (!store.orders.add(r.str("order_id"))) return new JSONObject().put("result_value", 0).put("already_exist", true);
                store.paid.merge(user.no, p.price, Integer::sum);
            } else if (user.hearts < p.hearts) {
                return new JSONObject().put("result_value", 4).put("heart_current", user.hearts);
            } else {
                user.hearts -= p.hearts;
            }
            State.Item item = credit(user, p);
            return new JSONObject().put("result_value", 0).put("buy_date", item.buyDate).put("expiration_date", item.expirationDate)
                    .put("heart_cnt", user.hearts).put("sku_gift_1", "");
        });

        // The receipt of a heart pack bought through the app store.
        s.on("chargeHeart", r -> {
            State.User user = state.user(r.num("user_no"));
            State.Product p = product(state, r.str("sku"));
            if (user == null || p == null || p.type != 1) return new JSONObject().put("result_value", 1).put("message", "상품을 찾을 수 없어요.");
            if (!store.orders.add(r.str("order_id"))) return new JSONObject().put("result_value", 0).put("already_exist", true);
            store.paid.merge(user.no, p.price, Integer::sum);
            user.hearts += p.hearts + p.bonusHearts;
            return new JSONObject().put("result_value", 0).put("heart_cnt", user.hearts)
                    .put("message", "하트 " + (p.hearts + p.bonusHearts) + "개가 충전되었어요.");
        });

        // The today_some packs (1, 5, 10) with their price per partner and hearts against single ones.
        s.on("loadTodaySomeProducts", r -> {
            JSONArray list = new JSONArray();
            State.Product one = product(state, "today_some");
            for (State.Product p : state.products) {
                if (!p.sku.startsWith("today_some")) continue;
                int n = p.sku.contains("_x_") ? Integer.parseInt(p.sku.substring(p.sku.lastIndexOf('_') + 1)) : 1;
                int full = one.hearts * n;
                list.put(new JSONObject().put("sku", p.sku).put("title", p.name).put("description", p.function)
                        .put("price", String.format("%,d원", p.price)).put("price_per_partner", String.format("%,d", p.price / n))
                        .put("hearts_to_buy", full).put("hearts_to_buy_discounted", p.hearts)
                        .put("discount_rate", full == p.hearts ? "" : (100 - 100 * p.hearts / full) + "%"));
            }
            return new JSONObject().put("list_data", list).put("default_selected_index", 0);
        });

        // The header of the product list: what the member paid so far.
        s.on("store/paid_amount", r -> {
            int paid = store.paid.getOrDefault(r.num("user_no"), 0);
            return new JSONObject().put("show_header", paid > 0)
                    .put("paid_amount", String.format("지금까지 %,d원 결제했어요.", paid))
                    .put("coupled_count", String.format("커플 성공 리뷰 %d개", store.reviews.size()));
        });

        // Couple reviews: "best" Y gives the first three, else pages of 10 (page 1 first), marriage only if asked.
        s.on("getRenviLin", r -> {
            JSONArray list = new JSONArray();
            boolean best = r.str("best").equals("Y");
            int from = best ? 0 : (Math.max(r.num("page"), 1) - 1) * 10;
            for (JSONObject review : store.reviews) {
                if (r.num("marriage_review") == 1 && !review.optBoolean("marriage")) continue;
                if (from-- > 0) continue;
                if (list.length() < (best ? 3 : 10)) list.put(review);
            }
            return new JSONObject().put("list", list);
        });

        s.on("Log/save_log", r -> {
            state.logs.add("Log/save_log " + new TreeMap<>(r.fields));
            return new JSONObject().put("result_value", 0);
        });

        // A heart reward for an outside action (e.g. 16 a page like), checked by the staff before it is given.
        s.on("updateUserHeartCnt", r -> {
            store.heartRequests.add(r.num("user_no") + ":" + r.num("heart_cnt"));
            return new JSONObject().put("result_value", 0);
        });
    }

    static State.Product product(State state, String sku) {
        for (State.Product p : state.products) if (p.sku.equals(sku)) return p;
        return null;
    }

    /** Gives the user the product's item for its days, from now or from the end of the one still valid. */
    static State.Item credit(State.User user, State.Product p) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar end = Calendar.getInstance();
        State.Item item = user.item(p.sku);
        if (item != null && item.valid) {
            try {
                end.setTime(format.parse(item.expirationDate));
            } catch (ParseException e) {
                throw new JSONException(e.getMessage());
            }
        } else {
            if (item == null) user.items.add(item = new State.Item(p.sku, "", ""));
            item.buyDate = format.format(end.getTime());
            item.valid = true;
        }
        end.add(Calendar.DAY_OF_MONTH, p.days);
        item.expirationDate = format.format(end.getTime());
        return item;
    }
}
