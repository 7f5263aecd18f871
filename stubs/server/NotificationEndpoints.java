// Replacement for the app's backend: the endpoints of the notification jobs (see ReplacementServer):
// the notification lists, reading one, and the notification settings.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class NotificationEndpoints {
    /** The per-type settings of the settings screen. */
    static final String[] ALERTS = {"a_101", "a_102", "a_103", "a_104", "a_105", "a_106", "a_107", "a_108",
            "a_201", "a_202", "a_203", "a_204", "a_301", "a_501"};

    static void register(ReplacementServer s) {
        State state = s.state;

        s.on("notification/list_all", r -> list(s, r, null, false));
        s.on("notification/list_unread", r -> list(s, r, null, true));
        s.on("notification/list_report_answers", r -> list(s, r, "report_answer", false));
        s.on("notification/list_ask_answers", r -> list(s, r, "ask_answer", false));

        s.on("notification/read", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            int unread = 0;
            for (State.Notification n : user.notifications) {
                if (n.no == r.num("no")) n.read = true;
                if (!n.read) unread++;
            }
            return new JSONObject().put("result_value", 0).put("noti_count", unread);
        });

        // With "os" (the More tab) the answer is that one flag; otherwise every setting (a_: on 1,
        // off 0; b_: 1 hides a setting the user has no use for).
        s.on("getAlertStatus", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            if (!r.str("os").isEmpty()) return new JSONObject().put("result_value", 0).put("alert_status", user.notificationOn ? "1" : "0");
            JSONObject status = new JSONObject();
            for (String key : ALERTS) status.put(key, user.alertsOff.contains(key) ? 0 : 1);
            return new JSONObject().put("result_value", 0).put("alert_status", status);
        });

        s.on("setAlertStatus", r -> {
            State.User user = state.user(r.num("user_no"));
            String key = r.str("key");
            if (user == null || key.isEmpty()) return new JSONObject().put("result_value", 1);
            if (key.equals("sys_noti")) {
                user.notificationOn = r.num("value") == 1;
                return new JSONObject().put("result_value", 0);
            }
            if (r.num("value") == 1) user.alertsOff.remove(key);
            else user.alertsOff.add(key);
            return new JSONObject().put("result_value", 0).put("msg", r.num("value") == 1 ? "" : "이 알림은 이제 보내지 않아요.");
        });
    }

    /** One page (page from 1, count rows) of the user's notifications, newest first. */
    private static JSONObject list(ReplacementServer s, ReplacementServer.Request r, String kind, boolean unreadOnly) throws JSONException {
        State state = s.state;
        State.User user = state.user(r.num("user_no"));
        JSONArray rows = new JSONArray();
        boolean unanswered = false;
        if (user != null) {
            int skip = (Math.max(1, r.num("page")) - 1) * r.num("count");
            // Today's matches belong to the day that starts at noon, Seoul time, as the app counts it.
            SimpleDateFormat seoulDay = new SimpleDateFormat("yyyy-MM-dd");
            seoulDay.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Seoul"));
            String matchDay = seoulDay.format(new Date(System.currentTimeMillis() - 12 * 3600 * 1000L));
            for (State.Notification n : user.notifications) {
                if ((kind != null && !kind.equals(n.kind)) || (unreadOnly && n.read)) continue;
                if (skip-- > 0) continue;
                if (rows.length() == r.num("count")) break;
                State.User sender = state.user(n.senderNo);
                JSONObject row = new JSONObject().put("no", n.no).put("type", n.type).put("sender_no", n.senderNo)
                        .put("content", n.content).put("link_url", n.link).put("is_read", n.read ? 1 : 0)
                        .put("admYN", sender == null ? "Y" : "N").put("mat_no", n.matNo).put("reg_date", n.regDate)
                        .put("photo_is_public", "0");
                if (sender != null) {
                    row.put("nickname", sender.nickname).put("join_state", String.valueOf(sender.joinState))
                            .put("photo_url", sender.photos.isEmpty() ? "" : s.baseUrl() + sender.photos.get(0))
                            .put("matchdate", user.matches.containsKey(sender.no) ? matchDay : "");
                }
                rows.put(row);
            }
            unanswered = user.reports.size() > answers(user);
        }
        return new JSONObject().put("result_value", 0).put("list_datas", rows).put("unanswered_exist", unanswered)
                .put("registered_at", unanswered ? user.reports.get(answers(user)).split(":")[4] : "")
                .put("msg_format_arr", new JSONArray().put("nn님이 좋아요를 보냈어요.").put("nn님이 놓치지 마세요를 보냈어요."));
    }

    private static int answers(State.User user) {
        int answers = 0;
        for (State.Notification n : user.notifications) if (n.kind.equals("report_answer")) answers++;
        return answers;
    }
}
