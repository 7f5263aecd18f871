// Replacement for the app's backend: a signed-in user's status, screens and badges.
package server;

import org.json.JSONObject;

class UserEndpoints {

    static void register(ReplacementServer s) {
        State state = s.state;

        // Whether the user (available_u) and the partner (available_p) can be seen.
        s.on("user/user_status_v2", r -> {
            State.User user = state.user(r.num("user_no"));
            State.User partner = state.user(r.num("target_user_no"));
            JSONObject answer = new JSONObject().put("result_value", user == null ? 1 : 0)
                    .put("available_u", user != null && user.active())
                    .put("available_p", partner != null && partner.active());
            if (user != null) answer.put("join_state", user.joinState);
            if (user == null || !user.active()) answer.put("msg", "지금은 이용할 수 없는 계정이에요.");
            return answer;
        });

        // Type 0 is the user's own status page, open in every state; the other screens need an active user.
        s.on("user_detail", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) {
                return new JSONObject().put("result_value", 1).put("screen_available", false)
                        .put("msg", "계정을 찾을 수 없어요.");
            }
            boolean available = !user.withdrawn && (user.active() || r.num("type") == 0);
            JSONObject answer = new JSONObject().put("result_value", 0).put("screen_available", available)
                    .put("data", new JSONObject().put("f_join_state", String.valueOf(user.joinState)));
            if (!available) answer.put("msg", "프로필 승인 후 이용할 수 있어요.");
            if (r.num("type") == 50) MoreEndpoints.dormant(user, answer);
            return answer;
        });

        s.on("search/power_on", r -> {
            State.User user = state.user(r.num("user_no"));
            return new JSONObject().put("power_on", user != null && user.powerOn);
        });

        s.on("getUnOpenMatchedUserCnt", r -> {
            State.User user = state.user(r.num("user_no"));
            int count = 0;
            if (user != null) {
                for (boolean opened : user.matches.values()) if (!opened) count++;
            }
            return new JSONObject().put("user_cnt", count);
        });

        // Unread notifications, the newest unread answers to the user's inquiries and reports,
        // and the notice to show after login.
        s.on("notification/count_unread", r -> {
            State.User user = state.user(r.num("user_no"));
            int count = 0;
            JSONObject answer = new JSONObject().put("should_see_noti_no", state.noticeToSee);
            if (user != null) {
                for (State.Notification n : user.notifications) {
                    if (n.read) continue;
                    if (n.kind.equals("noti")) count++;
                    else answer.put("unread_" + n.kind + "s_no", Math.max(n.no, answer.optInt("unread_" + n.kind + "s_no")));
                }
            }
            return answer.put("noti_count", count);
        });
    }
}
