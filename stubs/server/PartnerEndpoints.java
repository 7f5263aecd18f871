// Replacement for the app's backend: the endpoints of the partner jobs (see ReplacementServer):
// a partner's profile, charm scores, likes / no-miss / power-search requests, reports and blocks.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

final class PartnerEndpoints {
    /** The actions on a partner that checkIfUserHasItems answers here. */
    static final List<String> ACTIONS = Arrays.asList("like", "no_miss", "power_search");
    /** Hearts a no-miss costs, and hearts a charm score earns. */
    static final int NO_MISS_HEARTS = 10;
    static final int RATE_HEARTS = 1;

    static void register(ReplacementServer s) {
        State state = s.state;

        // A member's profile (the user's own when target_user_no is the user); another's counts as viewed.
        s.on("user/get_user_profile_v2", r -> {
            State.User user = state.user(r.num("target_user_no"));
            if (user == null) return new JSONObject().put("result_value", 1).put("message", "회원을 찾을 수 없어요.");
            JSONObject answer = new JSONObject(user.profile.toString()).put("result_value", 0).put("user_no", user.no)
                    .put("nickname", user.nickname).put("sex", user.sex).put("birthday", user.birthday)
                    .put("appeal_point", appealPoint(state, user));
            State.User viewer = state.user(r.num("user_no"));
            if (viewer != null && viewer != user) {
                viewer.viewing = user.no;
                viewer.views.merge(user.no, 1, Integer::sum);
                // The partner's like still waiting for the viewer's answer can be refused.
                if (user.likes.containsKey(viewer.no) && !viewer.likes.containsKey(user.no) && !refused(viewer, user)) {
                    answer.put("refuse_like", new JSONObject().put("like_count", user.likes.size())
                            .put("guide", new JSONObject().put("guide_text", "거절하는 이유를 두 개까지 골라 주세요.").put("at_least", "이유를 하나 이상 골라 주세요."))
                            .put("answers", new JSONArray().put(answer(2, "사진이 마음에 들지 않아요")).put(answer(3, "사는 곳이 멀어요"))
                                    .put(answer(4, "이상형과 달라요")).put(answer(8, "나이 차이가 커요"))));
                }
                if (mutual(viewer, user)) answer.put("contact", new JSONObject(viewer.contact.toString()).put("contact_set_id", String.valueOf(viewer.no)));
            }
            return answer.put("photo", MyInfoEndpoints.photos(s, user)).put("popup_texts", new JSONObject().put("no_miss", new JSONObject()
                    .put("female_heart_enough", "하트 _heart_개로 놓치지 마세요를 살 수 있어요.")
                    .put("female_heart_not_enough", "하트가 _heart_개 모자라요.")
                    .put("male", "놓치지 마세요 이용권이 필요해요.")));
        });

        // The user's score of the partner (result 0) or none yet (result 4); hearts are earned
        // only for scoring today's partner.
        s.on("get_charm_rate_v2", r -> {
            State.User partner = state.user(r.num("target_user_no"));
            if (partner == null) return new JSONObject().put("result_value", 1);
            Integer rate = state.myinfo.rates(state.myinfo.charmRates, partner.no).get(r.num("user_no"));
            JSONObject data = new JSONObject().put("appeal_point", appealPoint(state, partner)).put("have_rate", rate == null ? "N" : "Y");
            JSONObject answer = new JSONObject().put("result_value", rate == null ? 4 : 0).put("res_data", data)
                    .put("heart_zero", !"Y".equals(r.str("today_some"))).put("heart_per", RATE_HEARTS);
            if (rate != null) {
                data.put("rate", rate);
                answer.put("rate", rate).put("rate_percent", rate * 10.0);
            }
            return answer;
        });

        s.on("set_charm_rate_v2", r -> {
            State.User user = state.user(r.num("user_no"));
            State.User partner = state.user(r.num("target_user_no"));
            int rate = r.num("rate");
            if (user == null || partner == null || rate < 1 || rate > 10) {
                return new JSONObject().put("result_value", 1).put("message", "평가할 수 없어요.");
            }
            java.util.Map<Integer, Integer> rates = state.myinfo.rates(state.myinfo.charmRates, partner.no);
            if (rates.containsKey(user.no)) {
                return new JSONObject().put("result_value", 2).put("message", "이미 평가했어요.");
            }
            rates.put(user.no, rate);
            if (r.num("zero") == 0) user.hearts += RATE_HEARTS;
            return new JSONObject().put("result_value", 0).put("heart_cnt", user.hearts);
        });

        // State 1: the two have liked each other.
        s.on("getMatchingState_v2", r -> new JSONObject().put("result_value", 0)
                .put("state", mutual(state.user(r.num("user_no")), state.user(r.num("target_user_no"))) ? 1 : 0));

        s.on("like/send", r -> {
            State.User user = state.user(r.num("user_no"));
            State.User partner = state.user(r.num("target_user_no"));
            String action = r.str("action");
            if (user == null || partner == null || !ACTIONS.contains(action)) {
                return new JSONObject().put("result_value", 1).put("message", "보낼 수 없어요.");
            }
            JSONObject check = checkAction(state, r);
            if (!check.optBoolean("available")) return check.put("result_value", 1);
            if (action.equals(user.likes.get(partner.no))) {
                return new JSONObject().put("result_value", 2).put("message", "이미 보냈어요.").put("heart_cnt", user.hearts);
            }
            user.likes.put(partner.no, action);
            user.likeDates.put(partner.no, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            // A one-time item is used up; a like item for a period is not.
            if (action.equals("no_miss")) user.item("no_miss").valid = false;
            else if (action.equals("like") && !user.owns("like_30_day") && !user.owns("like_90_day")) user.item("like_once").valid = false;
            // The partner's list shows types 0 and 1 in its own words, type 10 as this content.
            String[] what = {"좋아요를", "놓치지 마세요를", "파워 검색 신청을"};
            int i = ACTIONS.indexOf(action);
            State.Notification n = state.notify(partner, "noti", i == 2 ? 10 : i, user.no, user.nickname + "님이 " + what[i] + " 보냈어요.", "3");
            n.matNo = n.no;
            return new JSONObject().put("result_value", 0).put("heart_cnt", user.hearts)
                    .put("message", partner.nickname + "님에게 " + what[i] + " 보냈어요.");
        });

        // Refuses the like of the partner whose profile the user is looking at, with the reasons.
        s.on("like/refuseToLike", r -> {
            State.User user = state.user(r.num("user_no"));
            State.User partner = user == null ? null : state.user(user.viewing);
            if (partner == null || !partner.likes.containsKey(user.no) || refused(user, partner)) {
                return new JSONObject().put("result_value", 1).put("message", "거절할 좋아요가 없어요.");
            }
            user.refusals.add(partner.no + ":" + r.num("first_code") + ":" + r.num("second_code") + ":" + r.str("reason"));
            return new JSONObject().put("result_value", 0);
        });

        // The contact a member shows after a mutual like; a messenger id (type 2) needs a value.
        s.on("like/set_contact", r -> {
            State.User user = state.user(r.num("user_no"));
            int type = r.num("contact_type");
            if (user == null || type < 1 || type > 2 || (type == 2 && r.str("contact_value").isEmpty())) {
                return new JSONObject().put("result_value", 1).put("message", "연락처를 저장할 수 없어요.");
            }
            user.contact.put("name_public_mine", r.num("name_public")).put("contact_type_mine", type)
                    .put("contact_value_mine", type == 2 ? r.str("contact_value") : "");
            return new JSONObject().put("result_value", 0);
        });

        // Which report reasons apply: 7 and 9 only after the two have liked each other.
        s.on("checkUserLikeEach", r -> new JSONObject().put("result_value", 0)
                .put("count_like_each", mutual(state.user(r.num("user_no")), state.user(r.num("target_user_no"))) ? 1 : 0)
                .put("contact_type_yours", 0));

        // A report (code 8 blocks). is_first 1 asks first whether blocking a mutual like is meant.
        s.on("report_v2", r -> {
            State.User user = state.user(r.num("user_no"));
            State.User partner = state.user(r.num("target_user_no"));
            if (user == null || partner == null) return new JSONObject().put("result_value", 1).put("result_msg", "회원을 찾을 수 없어요.");
            if (r.num("is_first") == 1) {
                return new JSONObject().put("result_value", 0).put("reportable", false)
                        .put("msg", "서로 좋아요를 보낸 회원이에요. 그래도 차단할까요?").put("btn1", "차단하기").put("btn2", "비매너 신고");
            }
            int code = r.num("code");
            user.reports.add(partner.no + ":" + code + ":" + r.str("content").replace(':', ' ') + ":" + r.files.size() + ":"
                    + new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date()));
            if (code == 8) user.blocked.add(partner.no);
            return new JSONObject().put("result_value", 0)
                    .put("result_msg", code == 8 ? partner.nickname + "님을 차단했어요." : "신고가 접수되었어요. 확인 후 알려 드릴게요.");
        });
    }

    /** The answer of checkIfUserHasItems for a like, a no-miss or a power-search request. */
    static JSONObject checkAction(State state, ReplacementServer.Request r) throws JSONException {
        State.User user = state.user(r.num("user_no"));
        String action = ACTIONS.contains(r.str("sku")) ? r.str("sku") : r.str("action");
        int hearts = user == null ? 0 : user.hearts;
        JSONObject answer = new JSONObject().put("result_value", 0).put("heart_cnt_have", hearts);
        if (action.equals("like")) {
            boolean available = user != null && (user.owns("like_30_day") || user.owns("like_90_day") || user.owns("like_once"));
            State.Product month = StoreEndpoints.product(state, "like_30_day");
            answer.put("available", available).put("allowed_popup_open_cnt", 3).put("go_to", 5)
                    .put("message", available ? "" : "좋아요 이용권이 있어야 좋아요를 보낼 수 있어요.");
            return month == null ? answer : answer.put("price_like_30_per_day", month.price / 30).put("heart_like_30_per_day", month.hearts / 30.0);
        }
        if (action.equals("no_miss")) {
            return answer.put("available", user != null && user.owns("no_miss")).put("heart_cnt_need", NO_MISS_HEARTS)
                    .put("message", "놓치지 마세요를 보낼까요?");
        }
        boolean available = user != null && (user.owns("power_search_30_day") || user.owns("power_search_60_day") || user.owns("power_search_90_day"));
        return answer.put("available", available).put("available_time_to_use", true)
                .put("heart_enough", hearts >= NO_MISS_HEARTS * 3 ? 1 : 0)
                .put("message", available ? "" : "파워 검색 이용권이 있어야 신청할 수 있어요.");
    }

    private static JSONObject answer(int code, String text) throws JSONException {
        return new JSONObject().put("code", code).put("text", text).put("show", 1);
    }

    private static boolean refused(State.User user, State.User partner) {
        for (String refusal : user.refusals) if (refusal.startsWith(partner.no + ":")) return true;
        return false;
    }

    private static boolean mutual(State.User a, State.User b) {
        return a != null && b != null && a.likes.containsKey(b.no) && b.likes.containsKey(a.no);
    }

    /** The average of the charm scores the member got, "0.0" with none. */
    private static String appealPoint(State state, State.User user) {
        java.util.Map<Integer, Integer> rates = state.myinfo.rates(state.myinfo.charmRates, user.no);
        double sum = 0;
        for (int rate : rates.values()) sum += rate;
        return String.format("%.1f", rates.isEmpty() ? 0 : sum / rates.size());
    }
}
