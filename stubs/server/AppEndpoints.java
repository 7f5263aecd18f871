// Replacement for the app's backend: app-wide endpoints (server texts, push tokens, the
// notification settings check).
package server;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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

        // The app's usage logs (push taps, sessions, signup funnel steps) and the popup presents taken
        // are kept as they come.
        for (String log : new String[]{"Log/pushTouchAction", "Log/userInOut", "Log/signupActivity", "group_present/ok_pressed"}) {
            s.on(log, r -> {
                state.logs.add(log + " " + new TreeMap<>(r.fields));
                return new JSONObject().put("result_value", 0);
            });
        }

        // A device that got the review push tells which account (by its phone) it is signed in to.
        s.page("notifySignedEmail", r -> {
            State.User user = state.userBy("phone", r.str("signed_email"));
            if (user == null) return new JSONObject().put("result_value", 1).toString();
            user.pushToken = r.str("push_token");
            return new JSONObject().put("result_value", 0).put("email", user.email).toString();
        });

        // A profile field the secret item hides ("age": is_age_public) shown (is_public 1) or hidden.
        s.on("setMySecretPublic", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            user.profile.put("is_" + r.str("secret_no") + "_public", r.num("is_public") == 1);
            return new JSONObject().put("result_value", 0);
        });

        s.on("permissionUpdated", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            user.permissions.put(r.num("type"), r.num("granted") == 1);
            return new JSONObject().put("result_value", 0);
        });

        // The zipped activity log sent along with a support inquiry, kept with its entries' text.
        s.on("Log/saveLogToCloud_v2", r -> {
            StringBuilder text = new StringBuilder();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.files.getOrDefault("file_user_activity", new byte[0])))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    text.append(' ').append(e.getName()).append('=').append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                return new JSONObject().put("result_value", 1);
            }
            state.logs.add("Log/saveLogToCloud_v2 " + new TreeMap<>(r.fields) + text);
            return new JSONObject().put("result_value", text.length() == 0 ? 1 : 0);
        });

        // The surveys the user has not voted on yet (the badge of the survey tab).
        s.on("survey/remain_count", r -> {
            State.User user = state.user(r.num("user_no"));
            return new JSONObject().put("remain_cnt", user == null ? 0 : state.surveys.size() - user.votes.size());
        });

        // Asked while the phone blocks notifications: the settings guide is shown once per ticket.
        s.on("app/check_condition", r -> new JSONObject()
                .put("go_to_setting", r.num("init_setting") == 1 && state.guidedTickets.add(r.str("ticket"))));
    }
}
