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
        // The product list's header and couple-review guide, the best reviews, and the settings
        // for repeated failed payments.
        state.putText(44, "store_header", "{\"text1\":\"필요한 아이템을 골라 보세요.\",\"text1_bold_arr\":[\"아이템\"],"
                + "\"text2\":\"하트로 사거나 바로 결제할 수 있어요.\",\"text2_bold_arr\":[\"하트\"]}");
        state.putText(69, "store_review_guide", "{\"text\":\"커플이 되면 리뷰를 남겨 주세요.\",\"bold_arr_text\":[\"리뷰\"],"
                + "\"text2\":\"지금까지 커플 n쌍\",\"text3\":\"커플 한 쌍에 평균 n원\",\"btn1_title\":\"오늘의 썸 보기\",\"btn2_title\":\"리뷰 쓰기\"}");
        state.putText(36, "best_reviews", bestReviews(store));
        // The couple-review page: both orders shown (7), the review text size and which screens
        // show the support banner (66, read by several screens).
        state.putText(7, "couple_review_display", "Y");
        state.putText(66, "visibility", "{\"couple_review_font_size\":14,\"visibility\":{\"store_below_couple_review_cs\":0,"
                + "\"store_above_couple_review_cs\":0,\"modify_life_cs\":0,\"edit_my_info_cs\":0}}");
        state.putText(70, "store_iap_fail", "{\"iap_fail\":{\"sec\":21600,\"cnt\":3,\"msg1\":\"결제가 계속 안 되나요?\","
                + "\"msg2\":\"고객센터에 알려 주시면 확인해 드릴게요.\"}}");

        // The catalogue, each product marked owned when the user holds a valid item of its sku.
        s.on("store/getItems_v7", r -> {
            State.User user = state.user(r.num("user_no"));
            JSONArray list = new JSONArray();
            for (State.Product p : state.products) {
                int at = p.description.indexOf(p.days + "일");
                list.put(new JSONObject().put("no", p.no).put("sku", p.sku).put("name", p.name).put("type", p.type)
                        .put("price", p.price).put("buy_heart_cnt", p.hearts).put("bonus_heart_cnt", p.bonusHearts)
                        .put("function", p.function).put("function_s", p.functionShort).put("description", p.description)
                        .put("show_price", p.showPrice).put("visible", p.visible).put("show_price_per_heart", !p.showPrice)
                        .put("category_type", p.section.isEmpty() ? 0 : 1).put("category_name", p.section)
                        .put("price_per_heart", p.hearts == 0 ? 0 : p.price / p.hearts)
                        .put("item_tag", p.bonusHearts > 0 ? "+" + p.bonusHearts + "개" : "").put("item_tag_color", "ff1e1d")
                        .put("owned", user != null && user.owns(p.sku))
                        // The days in the description stand out in red (the power-search page draws them so).
                        .put("description_has_another_color", at >= 0).put("description_another_color_value", "ff1e1d")
                        .put("description_another_color_begin_index", Math.max(at, 0))
                        .put("description_another_color_end_index", at < 0 ? 0 : at + (p.days + "일").length()));
            }
            return new JSONObject().put("list_count", list.length()).put("list_data", list).put("show_footer", false);
        });

        // The user's valid items, not past their end date.
        s.on("getUserItems", r -> {
            State.User user = state.user(r.num("user_no"));
            JSONArray list = new JSONArray();
            for (State.Item item : user == null ? new java.util.ArrayList<State.Item>() : user.items) {
                if (!user.owns(item.sku)) continue;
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
            boolean extend = user.owns(p.sku);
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

        // The options of an item's page: the today_some packs (1, 5, 10), the charm-top ones (1, 5)
        // and the power-search passes (30, 60, 90 days).
        s.on("loadTodaySomeProducts", r -> options(state, "today_some"));
        s.on("loadCharmPointTopProducts", r -> options(state, "charm_point_top"));
        s.on("loadPowerSearchProducts", r -> options(state, "power_search_"));

        // The like passes set against the one-time like: the like-once page shows them (is_view) to a
        // member with no valid pass, and a member who already bought a one-time like is offered
        // them (available) before buying another.
        s.on("compareLikeOnce30_v2", r -> {
            State.User user = state.user(r.num("user_no"));
            boolean pass = false;
            JSONArray list = new JSONArray();
            for (String sku : new String[]{"like_30_day", "like_90_day"}) {
                pass |= user != null && user.owns(sku);
                State.Product p = product(state, sku);
                list.put(new JSONObject().put("name", p.name)
                        .put("description", String.format("%,d원, 하루 %,d원으로 마음껏 보내요.", p.price, Math.round((float) p.price / p.days))));
            }
            int times = product(state, "like_30_day").price / product(state, "like_once").price;
            return new JSONObject().put("available", !pass && user != null && user.item("like_once") != null)
                    .put("is_view", pass ? "N" : "Y").put("list", list)
                    .put("desc", "좋아요 1회권 " + times + "번 값이면 30일 동안 좋아요를 마음껏 보낼 수 있어요.");
        });

        // The header of the product list: what the member paid so far, or for a member who never
        // paid, the couple-review guide (couples so far, what members paid per couple, star level).
        s.on("store/paid_amount", r -> {
            int paid = store.paid.getOrDefault(r.num("user_no"), 0);
            int all = 0;
            for (int p : store.paid.values()) all += p;
            int couples = store.reviews.size();
            return new JSONObject().put("show_header", paid > 0).put("paid_per_couple_below", paid == 0)
                    .put("paid_amount", String.format("지금까지 %,d원 결제했어요.", paid))
                    .put("coupled_count", String.format("커플 성공 리뷰 %d개", couples))
                    .put("couple_count", String.valueOf(couples)).put("paid_per_couple", String.format("%,d", couples == 0 ? 0 : all / couples))
                    .put("star_level", Math.min(8, 1 + couples / 5)).put("review_available", true);
        });

        // The couples so far and the star level they reach (one star per 5 couples), for the review header.
        s.on("star/couple_rank", r -> {
            int couples = store.reviews.size();
            return new JSONObject().put("message_v2", String.format("지금까지 커플 %d쌍, 별 %d개예요.", couples, Math.min(8, 1 + couples / 5)));
        });

        // Couple reviews: "best" Y gives the newest three, else pages of 10 (page 1 first), newest
        // first or with seq_type 2 oldest first, marriage only if asked.
        s.on("getRenviLin", r -> {
            JSONArray list = new JSONArray();
            boolean best = r.str("best").equals("Y");
            int from = best ? 0 : (Math.max(r.num("page"), 1) - 1) * 10;
            java.util.List<JSONObject> reviews = new java.util.ArrayList<>(store.reviews);
            if (r.num("seq_type") == 2) java.util.Collections.reverse(reviews);
            for (JSONObject review : reviews) {
                if (r.num("marriage_review") == 1 && !review.optBoolean("marriage")) continue;
                if (from-- > 0) continue;
                if (list.length() < (best ? 3 : 10)) list.put(review);
            }
            return new JSONObject().put("list", list);
        });

        // The best reviews (text 36), built again from the reviews the server holds when the texts
        // are asked for and the reviews changed since.
        ReplacementServer.Endpoint texts = s.endpoints.get("text/fetch_text");
        String[] built = {store.reviews.toString()};
        s.on("text/fetch_text", r -> {
            if (!store.reviews.toString().equals(built[0])) {
                built[0] = store.reviews.toString();
                state.putText(36, "best_reviews", bestReviews(store));
            }
            return texts.answer(r);
        });

        s.on("Log/save_log", r -> {
            state.logs.add("Log/save_log " + new TreeMap<>(r.fields));
            return new JSONObject().put("result_value", 0);
        });

        // The ways to earn hearts; the ones the member was already rewarded for are grayed.
        s.on("store/getHeartActionList_v6", r -> {
            JSONArray list = new JSONArray();
            for (java.util.Map.Entry<Integer, String[]> action : store.actions.entrySet()) {
                list.put(new JSONObject().put("save_type", action.getKey()).put("title", action.getValue()[0])
                        .put("message", action.getValue()[2]).put("heart_cnt", Integer.parseInt(action.getValue()[1]))
                        .put("url", "https://social.example/someday")
                        .put("gray", store.rewards(r.num("user_no")).contains(action.getKey())));
            }
            return new JSONObject().put("list_datas", list);
        });

        // The best reviews block of the free-heart page.
        s.on("getWordBestReview_v2", r -> {
            JSONArray best = new JSONArray();
            for (int i = 0; i < Math.min(2, store.reviews.size()); i++) best.put(store.reviews.get(i));
            return new JSONObject().put("is_display", best.length() > 0 ? "Y" : "N").put("title", "이번 주 베스트 리뷰")
                    .put("best_reviews", best).put("can_best_review", "Y").put("no_review", "N")
                    .put("review_facebook", "리뷰를 남기면 추첨으로 하트를 드려요.");
        });

        // The review prompt: a present notice, then the questions (option popups 1-5) and where they lead.
        s.on("review/getWordPleaseReview_v4", r -> {
            boolean couple = r.str("type").equals("COUPLE_REVIEW");
            int reward = couple ? 5 : 6;
            String what = couple ? "커플 성공 리뷰" : "사용 리뷰";
            JSONArray popups = new JSONArray().put(new JSONObject().put("title", what + "를 남겨 주세요")
                    .put("sub_title", "리뷰를 남기면 하트 " + store.actions.get(reward)[1] + "개를 드려요.").put("sub_title_bold_arr", new JSONArray())
                    .put("add_heart_on", "하트").put("button1", "다음"));
            String[][] questions = {{"썸데이에서 좋은 인연을 만나셨나요?", "아니요", "네"}, {"썸데이가 도움이 되었나요?", "아니요", "네"},
                    {"아쉬운 점을 알려 주시겠어요?", "괜찮아요", "1:1 문의하기"}, {"리뷰를 남겨 주시겠어요?", "다음에요", "리뷰 쓰기"}};
            for (String[] q : questions) {
                popups.put(new JSONObject().put("title", q[0]).put("title_bold_arr", new JSONArray()).put("button1", q[1]).put("button2", q[2]));
            }
            JSONObject toGo = new JSONObject().put("title", what + " 쓰기").put("message", "앱 스토어에 리뷰를 남겨 주세요.");
            JSONArray info = new JSONArray().put(new JSONObject().put("title", "이렇게 써 주세요")
                    .put("sub", new JSONArray().put(new JSONObject().put("word", "만남의 계기와 지금의 모습을 적어 주세요."))));
            JSONObject base = new JSONObject().put("title", what + " 안내").put("sub_title", "리뷰를 확인한 뒤 하트를 드려요.")
                    .put("bottom_text", "아쉬운 점은 1:1 문의/제안으로 알려 주세요.").put("bottom_text_bold_arr", new JSONArray())
                    .put("button1", "다음에 쓸게요").put("button2", "리뷰 쓰러 가기");
            return new JSONObject().put("heart_received", store.rewards(r.num("user_no")).contains(reward)).put("popup_arr", popups)
                    .put("info_list", info).put("go_to_faq", new JSONObject().put("man", 41).put("woman", 41))
                    .put(couple ? "couple_review_to_go" : "use_review_to_go", toGo)
                    .put(couple ? "couple_review_base" : "usage_review_base", base);
        });

        // The reward for finishing the store's review tasks (type 16), given once.
        s.on("store/get_reward", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null || !store.rewards(user.no).add(r.num("type"))) return new JSONObject().put("message", "");
            user.hearts += 10;
            return new JSONObject().put("message", "하트 10개를 드렸어요.").put("heart_cnt", user.hearts);
        });

        // The benefits by star level (couple reviews written): couples needed, extra days and their worth.
        s.on("star/star_benefit", r -> {
            JSONArray couples = new JSONArray(), benefit = new JSONArray();
            for (int level = 1; level <= 8; level++) {
                couples.put(level * 5);
                benefit.put(level);
            }
            return new JSONObject().put("item_price", 330).put("couple_count", couples).put("benefit", benefit);
        });

        // A heart reward for an outside action (e.g. 16 a page like), checked by the staff before it is given.
        s.on("updateUserHeartCnt", r -> {
            store.heartRequests.add(r.num("user_no") + ":" + r.num("heart_cnt"));
            return new JSONObject().put("result_value", 0);
        });
    }

    /** The best reviews, as the best-review page reads them (text 36), over the days they were written. */
    private static String bestReviews(StoreState store) {
        try {
            JSONArray reviews = new JSONArray();
            java.util.TreeSet<String> days = new java.util.TreeSet<>();
            for (JSONObject review : store.reviews) {
                reviews.put(new JSONObject(review.toString()).put("mage", review.getInt("global_age")));
                days.add(review.getString("f_review_day").replace('-', '.'));
            }
            return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("reviews", reviews)
                    .put("start_end_date", days.isEmpty() ? "" : days.first() + " ~ " + days.last()))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The products whose sku starts with base, each with its price per unit (partner, or month of a pass)
     *  and the hearts it costs against buying the first product that many times. */
    private static JSONObject options(State state, String base) throws JSONException {
        JSONArray list = new JSONArray();
        State.Product one = null;
        for (State.Product p : state.products) {
            if (!p.sku.startsWith(base)) continue;
            if (one == null) one = p;
            int n = p.sku.contains("_x_") ? Integer.parseInt(p.sku.substring(p.sku.lastIndexOf('_') + 1)) : p.days / one.days;
            int full = one.hearts * n;
            list.put(new JSONObject().put("sku", p.sku).put("title", p.name).put("description", p.function)
                    .put("price", String.format("%,d원", p.price)).put("price_per_partner", String.format("%,d", p.price / n))
                    .put("hearts_to_buy", full).put("hearts_to_buy_discounted", p.hearts)
                    .put("discount_rate", full == p.hearts ? "" : (100 - 100 * p.hearts / full) + "%"));
        }
        return new JSONObject().put("list_data", list).put("default_selected_index", 0);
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
        if (user.owns(p.sku)) {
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
