// Replacement for the app's backend: app-wide endpoints (server texts, push tokens, the
// notification settings check).
package server;

import org.json.JSONObject;

class AppEndpoints {

    static void register(ReplacementServer s) {
        State state = s.state;

        // Texts newer than the version the app holds; id 0 asks for all texts, another id for that one.
        s.on("text/fetch_text", r -> {
            JSONObject answer = new JSONObject();
            for (State.Text text : state.texts.values()) {
                if (text.updatedAt > r.num("version") && (r.num("id") == 0 || r.num("id") == text.id)) {
                    answer.put(String.valueOf(text.id), new JSONObject().put("id", text.id)
                            .put("tag_name", text.tagName).put("value_text", text.value).put("updated_at", text.updatedAt));
                }
            }
            return answer;
        });

        s.on("registerPushTokenBeforeSign_v2", r -> {
            state.pushTokens.add(r.str("token"));
            return new JSONObject().put("result_value", 0);
        });

        s.on("registerPushToken", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            user.pushToken = r.str("token");
            return new JSONObject().put("result_value", 0);
        });

        // Asked while the phone blocks notifications: the settings guide is shown once per ticket.
        s.on("app/check_condition", r -> new JSONObject()
                .put("go_to_setting", r.num("init_setting") == 1 && state.guidedTickets.add(r.str("ticket"))));
    }
}
