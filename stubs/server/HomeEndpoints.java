// Replacement for the app's backend: the endpoints of the home jobs (see ReplacementServer):
// today's-some cards, the home banners and popups, extra matches and card visibility, and the
// power search (filter counts, results, bookmarks, likes).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class HomeEndpoints {
    static final int PAGE = 20;
    static final String[] EXPIRING = {"like_30_day", "ideal_type_setting_30_day"};
    /** The names under which the form's count and the search send the criteria, in the order fits()
     *  reads them: marriage, areas, blood types, smoking, drinking count and amount, education, job,
     *  religion, profile viewed; salary; age, height and weight, each from and to. */
    static final String[] COUNT_FIELDS = {"filter", "area", "blood_type", "drink_amount", "drink_count", "education",
            "education_text", "job", "checked", "blood_type_num", "salary", "age_index", "drink_index",
            "drink_amount_index", "hobby_index", "last_job_index", "house_index"};
    static final String[] RESULT_FIELDS = {"marriage", "areas", "blood_types", "smoke", "drink_count", "drink_amount",
            "education", "job", "religion", "profile_view", "salary", "min_height", "max_height", "min_income",
            "max_income", "min_extra", "max_extra"};
    /** The form's areas, letters a to q. */
    static final List<String> AREA_NAMES = java.util.Arrays.asList("서울", "경기", "인천", "부산", "대구", "울산", "대전",
            "광주", "세종", "충북", "충남", "경북", "경남", "전북", "전남", "강원", "제주");
    /** The form's option of each profile code: drinking amount (마시지 않음, 소주 반 병, 1병, 2병, 3병 이상) and
     *  job group (학생, 회사원, 전문직, 공무원, 사업가, 자영업, 무직, 교사, 의료인, 연구원, 프리랜서, 기타). */
    static final String DRINK_AMOUNTS = "02355";
    static final String JOB_GROUPS = "012344555555";

    static void register(ReplacementServer s) {
        State state = s.state;
        HomeState home = state.home;

        // The user's cards, newest first, page by page (page 0 first), with the list's counts and,
        // under the list, the likes ranking with the pause button.
        s.on("cards/first", r -> {
            State.User user = state.user(r.num("user_no"));
            List<HomeState.Card> cards = home.cardsOf(r.num("user_no"));
            int[] likeCounts = new int[4];
            int today = 0;
            int minAge = 0;
            int maxAge = 0;
            JSONArray page = new JSONArray();
            for (int i = 0; i < cards.size(); i++) {
                HomeState.Card card = cards.get(i);
                JSONObject json = card(s, card);
                likeCounts[card.likeState2]++;
                if (card.todaySome) today++;
                int age = json.getInt("age");
                minAge = minAge == 0 ? age : Math.min(minAge, age);
                maxAge = Math.max(maxAge, age);
                if (i / PAGE == r.num("page")) page.put(json);
            }
            JSONObject answer = new JSONObject().put("cards_cnt", cards.size()).put("today_some_cnt", today)
                    .put("some_age_min", minAge).put("some_age_max", maxAge)
                    .put("filter_like_count_2", likeCounts[1]).put("filter_like_count_3", likeCounts[2])
                    .put("filter_like_count_4", likeCounts[3])
                    .put("cards", page).put("has_more", cards.size() > (r.num("page") + 1) * PAGE)
                    .put("mosaic_photo_press_title", "사진이 흐리게 보여요")
                    .put("mosaic_photo_press_message", "내 카드를 보여주면 상대의 사진을 또렷하게 볼 수 있어요.");
            if (user != null && !cards.isEmpty()) {
                int liked = likedCount(state, user.no);
                int rank = 1;
                int above = 0;
                for (State.User other : state.users.values()) {
                    int n = likedCount(state, other.no);
                    if (other.sex == user.sex && n > liked) {
                        rank++;
                        above = above == 0 ? n : Math.min(above, n);
                    }
                }
                answer.put("bottom_message1", "매칭을 잠시 쉬고 싶다면").put("bottom_message2", "아래에서 쉬기를 신청할 수 있어요.")
                        .put("bottom_message2_bold_arr", new JSONArray().put("쉬기"))
                        .put("photo_charm_info", new JSONObject().put("total_count", liked).put("rank", rank))
                        .put("photo_charm_more_info", new JSONObject().put("total_count", above).put("rank", Math.max(1, rank - 1)));
            }
            return answer;
        });

        // The notice above an empty list: when the user's matching starts.
        s.on("getSomeStartDay_v2", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            boolean started = !home.cardsOf(user.no).isEmpty();
            String approval = user.profile.optString("approval_day");
            return new JSONObject().put("approval_day", approval)
                    .put("text1", started ? "오늘의 썸이 도착했어요" : "첫 썸을 준비하고 있어요")
                    .put("text2", "매일 낮 12시에 새 썸이 와요.").put("text2_bold_arr", new JSONArray().put("낮 12시"))
                    .put("text3", approval.isEmpty() ? "" : "승인일 " + approval);
        });

        s.on("banner/getBannerList", r -> new JSONObject().put("list_data", new JSONArray(home.banners)));

        s.on("banner/logBannerClickEvent", r -> {
            home.bannerClicks.add(r.num("banner_no"));
            return new JSONObject().put("result_value", 0);
        });

        // Recommends buying again a 30-day item (likes, ideal type) that ended or ends within 3 days.
        s.on("item_exp/exp_popup", r -> {
            State.User user = state.user(r.num("user_no"));
            JSONObject answer = new JSONObject();
            String now = date(0);
            for (int i = 0; i < EXPIRING.length && user != null; i++) {
                State.Item item = user.item(EXPIRING[i]);
                if (item == null || item.expirationDate.compareTo(date(3)) > 0 || item.expirationDate.compareTo(date(-7)) < 0) {
                    continue;
                }
                boolean expired = item.expirationDate.compareTo(now) < 0;
                String key = "item_" + (i + 1) + "_";
                answer.put(i == 0 ? "recommend_like_30" : "recommend_ideal_30", true).put(key + "expired", expired)
                        .put(key + "title_1", expired ? "이용 기간이 끝났어요" : "이용 기간이 곧 끝나요")
                        .put(key + "item_name", productName(state, EXPIRING[i]))
                        .put(key + "expire_info_1_1", "종료일").put(key + "expire_info_1_2", item.expirationDate);
            }
            return answer;
        });

        // Suggests today's-some extra matches to a user who holds none.
        s.on("store/recommendItem", r -> {
            State.User user = state.user(r.num("user_no"));
            return new JSONObject().put("available", user != null && !user.owns("today_some"))
                    .put("message", "오늘의 썸 이용권으로 새 썸을 더 만나 보세요.");
        });

        // The next popup waiting for the screen (target), shown once.
        s.on("check_available_popup_v11", r -> {
            List<JSONObject> waiting = home.popups.get(r.str("target"));
            if (waiting == null || waiting.isEmpty()) return new JSONObject().put("available", false).put("show_popup", false);
            JSONObject popup = new JSONObject(waiting.remove(0).toString()).put("available", true);
            return popup.has("show_popup") ? popup : popup.put("show_popup", false);
        });

        // Extra partners for a today's-some item (matchSomePlus) or a charm-top item
        // (matchCharmRateTop, the most liked first). match_status 0: matched, 2: no item, 4: nobody left.
        s.on("matchSomePlus", r -> extraMatches(s, state.user(r.num("user_no")), "today_some", Math.max(1, r.num("count")), false));
        s.on("matchCharmRateTop", r -> extraMatches(s, state.user(r.num("user_no")), "charm_point_top", Math.max(1, r.num("charm_point")), true));

        // The app asks by the member's number (offer_id); available while the offer's second deadline is ahead.
        s.on("getLimitedOfferOptions_v2", r -> {
            State.User user = state.user(r.num("offer_id"));
            JSONObject offer = user == null ? null : user.profile.optJSONObject("limited_offer");
            JSONObject options = home.offerOptions.get(r.num("offer_id"));
            if (offer == null || options == null) return new JSONObject().put("available", false);
            return new JSONObject(options.toString())
                    .put("available", offer.optLong("second_deadline") > System.currentTimeMillis() / 1000);
        });

        // A member about to leave is offered the gift below only if not given it before.
        s.on("checkSignoutDefenseCondition", r -> new JSONObject()
                .put("do_defense", state.user(r.num("user_no")) != null && !home.presented.contains(r.num("user_no"))));

        // The gift to a member about to leave (MatchBoostFragment): once, a today's-some match and
        // 10 hearts; the app then uses the item (matchSomePlus).
        s.on("give_present_to_user", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null || !home.presented.add(user.no)) return new JSONObject().put("use_item", false);
            user.items.add(new State.Item("today_some", date(0), date(30)));
            user.hearts += 10;
            return new JSONObject().put("use_item", true).put("today_some_x", 1).put("charm_point_top_x", 0)
                    .put("heart_count", user.hearts);
        });

        // Shows (is_public 1) or hides the user's card to the partner of card match_no.
        s.on("setProfilePublic_v2", r -> {
            for (HomeState.Card card : home.cardsOf(r.num("user_no"))) {
                if (card.no == r.num("match_no") || card.partner == r.num("target_user_no")) {
                    card.profilePublic = r.num("is_public") == 1;
                    return new JSONObject().put("result_value", 0).put("hidden_p", !state.user(card.partner).active());
                }
            }
            return new JSONObject().put("result_value", 1).put("hidden_p", true);
        });

        // ---- power search ----
        s.on("search/initial_data", r -> {
            State.User user = state.user(r.num("user_no"));
            int[] marriage = new int[2];
            int[] smoke = new int[2];
            for (State.User u : candidates(state, user)) {
                int m = u.profile.optInt("marriage1");
                if (m < 2) marriage[m]++;
                smoke[u.profile.optInt("smoke") == 0 ? 0 : 1]++;
            }
            return new JSONObject().put("marriage_cnt", new JSONArray(marriage)).put("smoke_cnt", new JSONArray(smoke));
        });

        // The live count of the filter form (criteria under the names of COUNT_FIELDS), and how many
        // of the members found the user has viewed.
        s.on("search/result_count", r -> {
            State.User user = state.user(r.num("user_no"));
            int total = 0;
            int viewed = 0;
            for (State.User u : candidates(state, user)) {
                if (!fits(user, u, r, COUNT_FIELDS)) continue;
                total++;
                if (user.views.containsKey(u.no)) viewed++;
            }
            return new JSONObject().put("total_cnt", total).put("viewed_cnt", viewed).put("unviewed_cnt", total - viewed);
        });

        // Results from offset "page", with the same criteria as the count under the names of
        // RESULT_FIELDS, leaving out the members the user sent a like; views: how often the user
        // viewed each ("" never, "10+" from ten).
        s.on("search/result", r -> {
            State.User user = state.user(r.num("user_no"));
            List<State.User> found = new ArrayList<>();
            for (State.User u : candidates(state, user)) {
                if (!user.likes.containsKey(u.no) && fits(user, u, r, RESULT_FIELDS)) found.add(u);
            }
            JSONArray list = new JSONArray();
            for (int i = r.num("page"); i < found.size() && i < r.num("page") + PAGE; i++) {
                int views = user.views.getOrDefault(found.get(i).no, 0);
                list.put(member(s, found.get(i)).put("dibs_on", home.dibs.containsKey(user.no + ":" + found.get(i).no) ? 1 : 0)
                        .put("views", views == 0 ? "" : views < 10 ? String.valueOf(views) : "10+"));
            }
            return new JSONObject().put("total_amt", String.format("%,d", found.size())).put("list_data", list);
        });

        s.on("search/dibs", r -> {
            String key = r.num("user_no") + ":" + r.num("target_user_no");
            if (r.num("dibs_on") == 1) home.dibs.put(key, date(0));
            else home.dibs.remove(key);
            return new JSONObject().put("result_value", 0).put("dibs_on", home.dibs.containsKey(key) ? 1 : 0)
                    .put("total_cnt", String.valueOf(dibsOf(state, r.num("user_no")).size()));
        });

        s.on("search/dibs_list", r -> {
            List<State.User> dibs = dibsOf(state, r.num("user_no"));
            JSONArray list = new JSONArray();
            for (int i = r.num("offset"); i < dibs.size() && i < r.num("offset") + PAGE; i++) {
                list.put(member(s, dibs.get(i)).put("dibs_on", 1));
            }
            return new JSONObject().put("total_amt", String.valueOf(dibs.size())).put("list_data", list);
        });

        // The members who sent the user a like, the newest first, from offset page_no; like_state 1
        // (with the sender's contact) once the user liked them back.
        s.on("search/like_list", r -> {
            State.User user = state.user(r.num("user_no"));
            List<State.User> senders = new ArrayList<>();
            for (State.User u : state.users.values()) {
                if (u.likes.containsKey(user.no)) senders.add(u);
            }
            senders.sort((a, b) -> b.likeDates.getOrDefault(user.no, "").compareTo(a.likeDates.getOrDefault(user.no, "")));
            JSONArray list = new JSONArray();
            for (int i = r.num("page_no"); i < senders.size() && i < r.num("page_no") + PAGE; i++) {
                State.User u = senders.get(i);
                boolean mutual = user.likes.containsKey(u.no);
                int type = mutual ? u.contact.optInt("contact_type_mine") : 0;
                list.put(member(s, u).put("like_date", u.likeDates.get(user.no)).put("like_state", mutual ? 1 : 0).put("contact_type", type)
                        .put("contact_value", type == 1 ? u.phone : type == 2 ? u.contact.optString("contact_value_mine") : ""));
            }
            return new JSONObject().put("total_amt", String.valueOf(senders.size())).put("list_data", list);
        });
    }

    private static JSONObject extraMatches(ReplacementServer s, State.User user, String sku, int count,
                                           boolean mostLiked) throws JSONException {
        if (user == null || !user.owns(sku)) {
            return new JSONObject().put("match_status", 2).put("match_msg", "이용권이 없어요.");
        }
        List<State.User> free = candidates(s.state, user);
        free.removeIf(u -> user.matches.containsKey(u.no));
        if (mostLiked) free.sort((a, b) -> likedCount(s.state, b.no) - likedCount(s.state, a.no));
        if (free.isEmpty()) {
            return new JSONObject().put("match_status", 4).put("match_msg", "지금은 소개할 회원이 없어요.");
        }
        for (int i = 0; i < count && i < free.size(); i++) s.state.home.match(user, free.get(i), date(0)).todaySome = false;
        user.item(sku).valid = false;
        return new JSONObject().put("match_status", 0).put("match_msg", "새 썸이 도착했어요.");
    }

    /** Active members of the other sex. */
    static List<State.User> candidates(State state, State.User user) {
        List<State.User> out = new ArrayList<>();
        for (State.User u : state.users.values()) {
            if (user != null && u.sex != user.sex && u.active()) out.add(u);
        }
        return out;
    }

    /** Whether member u fits the criteria of the power-search form, sent under these names. Choices
     *  are the picked options' codes ("02"; "" or -1 for any): areas by letter, the others by digit. */
    private static boolean fits(State.User user, State.User u, ReplacementServer.Request r, String[] names) {
        JSONObject p = u.profile;
        char[] codes = {(char) ('0' + p.optInt("marriage1")), areaLetter(p.optInt("area_code1")),
                (char) ('0' + p.optInt("blood_type")), (char) ('0' + p.optInt("smoke")), (char) ('0' + p.optInt("drinking_count")),
                DRINK_AMOUNTS.charAt(p.optInt("drinking_amount")), (char) ('0' + p.optInt("academic_ability")),
                JOB_GROUPS.charAt(p.optInt("job")), (char) ('0' + (p.optInt("religion") + 4) % 5), user.views.containsKey(u.no) ? '0' : '1'};
        for (int i = 0; i < codes.length; i++) {
            String choice = r.str(names[i]);
            if (!choice.isEmpty() && !choice.equals("-1") && choice.indexOf(codes[i]) < 0) return false;
        }
        // One salary option: at least the income band that starts from its amount (annual_income 1 is 2천~3천만 원).
        String salary = r.str(names[10]);
        if (salary.length() == 1 && p.optInt("annual_income") < Math.min(Integer.parseInt(salary) + 1, 5)) return false;
        int[] sizes = {age(u.birthday), p.optInt("height"), p.optInt("weight")};
        for (int i = 0; i < 3; i++) {
            int min = r.num(names[11 + 2 * i]);
            int max = r.num(names[12 + 2 * i]);
            if ((min > 0 && sizes[i] < min) || (max > 0 && sizes[i] > max)) return false;
        }
        return true;
    }

    /** The form's letter (a-q) of an area code of the server's area table. */
    private static char areaLetter(int code) {
        for (String area : SignupEndpoints.AREAS) {
            if (area.startsWith(code + " ")) return (char) ('a' + AREA_NAMES.indexOf(area.substring(area.indexOf(' ') + 1, area.indexOf(':'))));
        }
        return ' ';
    }

    /** The user's bookmarks, but for the members the user since sent a like. */
    private static List<State.User> dibsOf(State state, int owner) {
        List<State.User> out = new ArrayList<>();
        for (String key : state.home.dibs.keySet()) {
            String[] pair = key.split(":");
            State.User partner = state.user(Integer.parseInt(pair[1]));
            if (Integer.parseInt(pair[0]) == owner && !state.user(owner).likes.containsKey(partner.no)) out.add(partner);
        }
        return out;
    }

    private static int likedCount(State state, int no) {
        int n = 0;
        for (State.User u : state.users.values()) if (u.likes.containsKey(no)) n++;
        return n;
    }

    /** A member as the search lists show one. */
    static JSONObject member(ReplacementServer s, State.User p) throws JSONException {
        JSONObject profile = p.profile;
        return new JSONObject().put("user_no", p.no).put("name", p.name).put("nickname", p.nickname)
                .put("birthday", p.birthday).put("age", age(p.birthday)).put("height", profile.optString("height"))
                .put("f_join_state", String.valueOf(p.joinState)).put("job", String.valueOf(profile.optInt("job")))
                .put("area_code1", profile.optInt("area_code1")).put("area_code2", profile.optInt("area_code2"))
                .put("sub_area_code1", profile.optInt("sub_area_code1")).put("sub_area_code2", profile.optInt("sub_area_code2"))
                .put("photo_url", p.photos.isEmpty() ? "" : s.baseUrl() + p.photos.get(0))
                .put("is_photo_private", !profile.optBoolean("is_photo_public"))
                .put("is_age_public", profile.optBoolean("is_age_public"))
                .put("is_height_public", profile.optBoolean("is_height_public"))
                .put("interview_1", profile.optString("interview_1", p.nickname + "입니다."))
                .put("interview_2", profile.optString("interview_2", "반가워요.")).put("views", "");
    }

    /** A card as the list reads it: the partner as a member, and the card's own state. */
    static JSONObject card(ReplacementServer s, HomeState.Card card) throws JSONException {
        State.User p = s.state.user(card.partner);
        return member(s, p).put("match_no", card.no)
                .put("is_photo_public", p.profile.optBoolean("is_photo_public") ? 1 : 0)
                // Until the owner shows the partner the owner's card, the card offers to (and the
                // partner's photo stays blurred).
                .put("is_profile_public", !card.profilePublic).put("photo_mosaic", !card.profilePublic)
                .put("like_state", card.likeState)
                .put("like_state_2", card.likeState2).put("isTodaySome", card.todaySome).put("reg_date", card.regDate);
    }

    /** The age as the app counts it: this year + 1 - the birth year ("yyyy..."); 0 when unknown. */
    static int age(String birthday) {
        if (birthday.length() < 4) return 0;
        return Calendar.getInstance().get(Calendar.YEAR) + 1 - Integer.parseInt(birthday.substring(0, 4));
    }

    /** Now plus the given days, as "yyyy-MM-dd HH:mm:ss". */
    static String date(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static String productName(State state, String sku) {
        State.Product p = StoreEndpoints.product(state, sku);
        return p == null ? sku : p.name;
    }
}
