// Replacement for the app's backend: the endpoints of the more jobs (see ReplacementServer):
// version, badges and lock, notices, FAQ, inquiries, password, invites, meet-prevent lists,
// holding and resume, withdraw.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class MoreEndpoints {
    static void register(ReplacementServer s) {
        State state = s.state;
        MoreState more = state.more;
        // Text 33: the holding durations (days) offered on the holding page.
        state.putText(33, "holding_duration_list", "{\"list\":[7,14,30]}");

        // "ver" is the newest version; "available" when it is newer than the installed one the
        // app sends (field "store"; the home screen sends its prompt count as "version").
        s.on("app/check_version", r -> new JSONObject().put("ver", more.latestVersion)
                .put("available", digits(more.latestVersion) > digits(r.str("store")))
                .put("title", "업데이트").put("msg", "새 버전 " + more.latestVersion + "이 나왔어요.").put("btn", "업데이트"));

        s.on("setLockSetting", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            boolean on = r.num("lock") == 1;
            user.profile.put("lock_on", on).put("lock_password", on ? r.str("lock_pass") : "");
            return new JSONObject().put("result_value", 0);
        });

        s.on("getNoticeCount", r -> {
            int count = 0;
            for (MoreState.Post n : more.notices) if (!n.readBy.contains(r.num("user_no"))) count++;
            return new JSONObject().put("newcnt", count);
        });

        s.on("getNoticeList", r -> {
            JSONArray list = new JSONArray();
            for (MoreState.Post n : page(more.notices, r)) {
                list.put(post(n).put("is_new", n.readBy.contains(r.num("user_no")) ? 0 : 1).put("date", n.date));
            }
            return new JSONObject().put("list_cnt", list.length()).put("list_datas", list);
        });

        s.on("read_notice", r -> read(more.notices, r));

        s.on("getFaqList", r -> {
            JSONArray list = new JSONArray();
            for (MoreState.Post f : page(more.faqs, r)) list.put(post(f).put("title_color_02", ""));
            return new JSONObject().put("list_cnt", list.length()).put("list_datas", list);
        });

        s.on("read_Faq", r -> read(more.faqs, r));

        // The three most read questions.
        s.on("getFaqQuickList", r -> {
            List<MoreState.Post> top = new ArrayList<>(more.faqs);
            top.sort((a, b) -> b.readBy.size() - a.readBy.size());
            JSONArray list = new JSONArray();
            for (MoreState.Post f : top.subList(0, Math.min(3, top.size()))) {
                list.put(new JSONObject().put("no", f.no).put("title", f.title).put("title_color_01", ""));
            }
            return new JSONObject().put("list_datas", list);
        });

        s.on("askProposal", r -> {
            if (state.user(r.num("user_no")) == null || r.str("content").trim().isEmpty()) {
                return new JSONObject().put("result_value", 1).put("res_data", new JSONObject()
                        .put("result_msg", "문의를 보내지 못했어요."));
            }
            MoreState.Inquiry inquiry = new MoreState.Inquiry(r.num("type"), r.str("content"));
            for (int i = 1; i <= 5; i++) if (r.files.containsKey("photo" + i)) inquiry.photos.add("photo" + i);
            more.inquiries.add(inquiry);
            String msg = (inquiry.type == 0 ? "문의를" : "제안을") + " 받았어요. 답변은 알림으로 보내 드릴게요.";
            return new JSONObject().put("result_value", 0).put("msg", msg).put("res_data", new JSONObject().put("result_msg", msg));
        });

        // A user who had to change the password (join state 4) is active again.
        s.on("changePwd", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null || r.str("pw").isEmpty()) return new JSONObject().put("result_value", 1);
            user.pw = r.str("pw");
            if (user.joinState == 4) user.joinState = 2;
            return new JSONObject().put("result_value", 0);
        });

        s.on("getInviteMessage", r -> new JSONObject().put("invite_message_type", 0)
                .put("invite_message", "괜찮은 사람이 정말 많은 소개팅 앱이 있어! 가입할 때 추천인 코드 [CODE]를 넣으면"
                        + " 우리 둘 다 하트 [HEART_COUNT]개씩 받아.")
                .put("text_add_to_sms", "\n" + s.baseUrl() + "invite"));

        s.on("getMeetPreventPhones", r -> list(more.phones, r.num("user_no"), "phone"));

        s.on("getMeetPreventCompanies", r -> list(more.companies, r.num("user_no"), "company"));

        s.on("registerMeetPreventCompany", r -> {
            List<String> names = new ArrayList<>();
            for (int i = 1; i <= 8; i++) if (!r.str("company" + i).trim().isEmpty()) names.add(r.str("company" + i));
            more.companies.put(r.num("user_no"), names);
            return new JSONObject().put("result_value", 0);
        });

        // 2: the user's own number; 3: already registered.
        s.on("registerMeetPreventPhone", r -> {
            State.User user = state.user(r.num("user_no"));
            String phone = r.str("prefix") + r.str("number");
            List<String> phones = more.phones.computeIfAbsent(r.num("user_no"), k -> new ArrayList<>());
            int code = user == null ? 1 : phone.equals(user.phone.replace("-", "")) ? 2 : phones.contains(phone) ? 3 : 0;
            if (code == 0) phones.add(phone);
            return new JSONObject().put("result_value", code);
        });

        // Only a user signed in with a password confirms it again.
        s.on("user/userStatus", r -> {
            State.User user = state.user(r.num("user_no"));
            return new JSONObject().put("result_value", user == null ? 1 : 0)
                    .put("no_need_pw", user == null || user.pw.isEmpty());
        });

        // Holding puts an active user in join state 1 (hold-off) for duration days.
        s.on("requestHolding", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null || !user.active()) {
                return new JSONObject().put("result_value", 1).put("message", "지금은 쉬기를 신청할 수 없어요.");
            }
            user.joinState = 1;
            user.profile.put("holding_duration", r.str("duration")).put("holding_date", today());
            return new JSONObject().put("result_value", 0).put("res_data", new JSONObject().put("before_join_state", 2))
                    .put("message", r.str("duration").isEmpty() ? "매칭을 쉬어요." : r.str("duration") + "일 동안 매칭을 쉬어요.");
        });

        s.on("unsuspend", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null || user.joinState != 1) return new JSONObject().put("result_value", 1);
            user.joinState = 2;
            user.profile.put("holding_duration", "").put("holding_date", "");
            return new JSONObject().put("result_value", 0);
        });

        // Type 0: ask whether to see recommendations (there are active users of the other sex);
        // type 1 and 2: how many wait, as a sheet (1) or a dialog from the reason page (2).
        s.on("search/recommend", r -> {
            State.User user = state.user(r.num("user_no"));
            int others = 0;
            for (State.User u : state.users.values()) if (user != null && u.sex != user.sex && u.active()) others++;
            JSONObject answer = new JSONObject().put("result_value", 0);
            if (others == 0) return answer;
            if (r.num("type") == 0) {
                return answer.put("title", "떠나기 전에 어울리는 분을 추천해 드릴까요?").put("title_bold_arr", new JSONArray().put("추천"))
                        .put("button1", "괜찮아요").put("button2", "추천받기");
            }
            return answer.put("answer_from_server", r.num("type") == 1 ? 1 : 2)
                    .put("sub_title", "지금 " + others + "명이 회원님을 기다리고 있어요.")
                    .put("sub_title_bold_arr", new JSONArray().put(others + "명")).put("button1", "만나러 가기");
        });

        // case_no picks the reasons offered: 2 for a user who had matches, 0 (all) otherwise.
        s.on("getMsgWithdraw", r -> {
            State.User user = state.user(r.num("user_no"));
            return new JSONObject().put("case_no", user != null && !user.matches.isEmpty() ? 2 : 0)
                    .put("info", new JSONObject().put("f_no", 1).put("f_subject", "잠깐만요")
                            .put("f_title", "**님, 정말 떠나시나요?").put("f_content", "탈퇴하면 프로필과 하트가 모두 사라져요.\n쉬고 싶다면 매칭 쉬기도 있어요.")
                            .put("f_text_confirm", "탈퇴할래요").put("f_text_cancel", "더 써 볼게요"));
        });

        s.on("setMsgWithdrawLog", r -> {
            more.withdrawAnswers.computeIfAbsent(r.num("user_no"), k -> new ArrayList<>())
                    .add(r.num("msg_no") + ":" + r.str("answer"));
            return new JSONObject().put("result_value", 0);
        });

        // alert/check_alert (type "signout": the reason length) is answered in MyInfoEndpoints,
        // getAlertStatus in NotificationEndpoints, getWordBestReview_v2 in StoreEndpoints.

        s.on("signout", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            user.withdrawn = true;
            more.withdrawReasons.put(user.no, r.num("reason_no") + ":" + r.str("reason"));
            return new JSONObject().put("result_value", 0).put("withdraw_msg", "탈퇴했어요. 그동안 고마웠어요.");
        });
    }

    /** The fields of the dormant-account page (user_detail type 50): type 3 may resume, 1 must ask. */
    static void dormant(State.User user, JSONObject answer) throws JSONException {
        boolean selfHold = user.profile.optInt("suspend_type") == 0;
        String days = user.profile.optString("holding_duration");
        answer.put("title", selfHold ? "매칭을 쉬는 중이에요" : "이용이 정지된 계정이에요")
                .put("date_msg", user.profile.optString("holding_date").isEmpty() ? ""
                        : user.profile.optString("holding_date") + (days.isEmpty() ? "부터" : "부터 " + days + "일"))
                .put("content", selfHold ? "다시 시작하면 새로운 소개를 받을 수 있어요." : "자세한 내용은 고객센터로 문의해 주세요.")
                .put("info", "").put("btn_title", selfHold ? "다시 시작하기" : "문의하기")
                .put("show_couple_review", false).put("type", selfHold ? 3 : 1);
    }

    private static int digits(String version) {
        String d = version.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static List<MoreState.Post> page(List<MoreState.Post> posts, ReplacementServer.Request r) {
        int from = Math.min(r.num("offset"), posts.size());
        return posts.subList(from, Math.min(posts.size(), from + Math.max(r.num("count"), 1)));
    }

    private static JSONObject post(MoreState.Post p) throws JSONException {
        return new JSONObject().put("no", p.no).put("title", p.title).put("detail", p.detail).put("link", new JSONArray());
    }

    private static JSONObject read(List<MoreState.Post> posts, ReplacementServer.Request r) throws JSONException {
        for (MoreState.Post p : posts) if (String.valueOf(p.no).equals(r.str("no"))) p.readBy.add(r.num("user_no"));
        return new JSONObject().put("result_value", 0);
    }

    private static JSONObject list(java.util.Map<Integer, List<String>> lists, int userNo, String field) throws JSONException {
        JSONArray list = new JSONArray();
        for (String value : lists.getOrDefault(userNo, new ArrayList<>())) list.put(new JSONObject().put(field, value));
        return new JSONObject().put("list_count", list.length()).put("list_data", list);
    }
}
