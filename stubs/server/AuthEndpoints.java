// Replacement for the app's backend: sign-in endpoints (login, account lookup, SNS account
// conversion to email).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Random;

class AuthEndpoints {
    private static final String[] TYPE_NAMES = {"이메일", "네이버", "카카오톡", "페이스북", "구글", "PASS", "휴대폰 번호"};

    static void register(ReplacementServer s) {
        State state = s.state;

        // login_type 0 (or none): email + password; 6: user number (sent as email) + password;
        // others: the SNS user id. result_value 2: no such account, 3: wrong password, 7: withdrawn.
        s.on("login", r -> {
            int type = r.num("login_type");
            State.User user = type == 0 ? state.userBy("email", r.str("email"))
                    : type == 6 ? state.user(r.num("email")) : state.userBy("sns_id", r.str("sns_id"));
            if (user == null || user.loginType != type) {
                return new JSONObject().put("result_value", 2).put("message", "가입된 계정이 없어요.");
            }
            if ((type == 0 || type == 6) && !user.pw.equals(r.str("pw"))) {
                return new JSONObject().put("result_value", 3).put("message", "비밀번호가 맞지 않아요.");
            }
            if (user.withdrawn) {
                return new JSONObject().put("result_value", 7).put("message", "탈퇴한 계정이에요.");
            }
            if (!r.str("reg_id").isEmpty()) user.pushToken = r.str("reg_id");
            return profile(s, user).put("result_value", 0).put("message", "");
        });

        // Looks an account up by key_type (email, sns_id, phone or nickname), other than the asker's own.
        // result_value 0: none, 2: there is one (its login type, signup step and credentials).
        s.on("checkUser_v3", r -> {
            String keyType = r.str("key_type");
            String value = keyType.equals("sns_id") ? r.str("login_id")
                    : keyType.equals("phone") ? r.str("phone").replace("-", "") : r.str(keyType);
            State.User user = state.userBy(keyType, value);
            if (user == null || user.withdrawn || user.no == r.num("user_no")) return new JSONObject().put("result_value", 0);
            // find_id names the account; find_pw gives an email account the new password (pw_hash)
            // and texts it (pw) to the phone.
            String message = "이미 " + TYPE_NAMES[user.loginType] + "(으)로 가입된 계정이 있어요.";
            if (r.str("type").equals("find_id")) {
                message = TYPE_NAMES[user.loginType] + "(으)로 가입한 계정이에요." + (user.loginType == 0 ? "\n아이디: " + user.email : "");
            } else if (r.str("type").equals("find_pw") && user.loginType == 0) {
                user.pw = r.str("pw_hash");
                state.sms.put(user.phone, "[썸데이] 새 비밀번호는 " + r.str("pw") + " 입니다.");
                message = "새 비밀번호를 문자로 보냈어요.\n아이디: " + user.email;
            } else if (r.str("type").equals("find_pw")) {
                message = TYPE_NAMES[user.loginType] + "(으)로 가입한 계정이에요. 그 방법으로 로그인해 주세요.";
            }
            return new JSONObject().put("result_value", 2).put("message", message)
                    .put("email", user.email).put("password", user.pw).put("login_type_exist", user.loginType)
                    .put("step", user.steps).put("step_exist", user.steps);
        });

        // Turns the account into an email account with a temporary password (type 1: the app
        // logs in with it at once; 0: it is shown). An account without email becomes a phone
        // account when the app logs in with it (type 1); type 0 only tells to ask support.
        s.on("convert_sns_to_email_v2", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null || user.withdrawn) {
                return new JSONObject().put("result_value", 1).put("message", "계정을 찾을 수 없어요.")
                        .put("show_email_button", true);
            }
            if (user.email.isEmpty()) {
                if (r.num("type") == 1) user.loginType = 6;
                return new JSONObject().put("result_value", 0).put("email", "").put("pass", user.pw)
                        .put("message", "이메일이 없는 계정이에요. 고객센터로 문의해 주세요.").put("show_email_button", true);
            }
            String temp = "sd" + (1000 + new Random().nextInt(9000));
            user.pw = State.hash(temp);
            user.loginType = 0;
            return new JSONObject().put("result_value", 0).put("email", user.email).put("pass", user.pw)
                    .put("temp_pw", temp).put("send_to", user.email).put("btn1", "확인")
                    .put("message", "이메일 로그인으로 바꿨어요.\n아이디: " + user.email + "\n임시 비밀번호: " + temp);
        });
    }

    /** The user's whole profile as login sends it. */
    static JSONObject profile(ReplacementServer s, State.User user) throws JSONException {
        JSONObject answer = new JSONObject();
        for (Iterator<String> keys = user.profile.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, user.profile.get(key));
        }
        JSONArray photos = new JSONArray();
        for (String path : user.photos) photos.put(new JSONObject().put("url", s.baseUrl() + path));
        JSONArray items = new JSONArray();
        for (State.Item item : user.items) {
            items.put(new JSONObject().put("item_sku", item.sku).put("is_valid", user.owns(item.sku) ? 1 : 0)
                    .put("buy_date", item.buyDate).put("expiration_date", item.expirationDate));
        }
        return answer.put("user_no", user.no).put("email", user.email).put("name", user.name)
                .put("nickname", user.nickname).put("phone", user.phone).put("birthday", user.birthday)
                .put("sex", user.sex).put("join_state", user.joinState).put("member_type", user.memberType).put("steps", String.valueOf(user.steps))
                .put("heart_cnt", user.hearts).put("photo_cnt", photos.length()).put("photo", photos)
                .put("own_item_cnt", items.length()).put("own_items", items)
                .put("notification_on", user.notificationOn).put("user_code", "SD" + user.no);
    }
}
