// Replacement for the app's backend: the endpoints of the signup jobs (see ReplacementServer):
// registration steps B, 0 and 1 to 4, the phone check, areas, interview answer samples and the
// phone-necessity texts; and the identity check of the cert server: the SMS code (state.sms is
// the phone's inbox) and the PASS / KCB pages the app opens in a WebView.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

final class SignupEndpoints {
    /** Areas and their districts: "no name" pairs, the districts after the colon. */
    static final String[] AREAS = {"1 서울:1 강남구,2 마포구,3 송파구,4 종로구", "2 경기:21 성남시,22 수원시,23 고양시",
            "3 인천:59 남구,60 연수구,61 부평구", "4 부산:81 해운대구,82 부산진구,83 동래구", "5 대전:101 서구,102 유성구"};
    static final String AGE_REFUSED = "만 20세부터 51세까지만 가입할 수 있어요.";

    static void register(ReplacementServer s) {
        State state = s.state;
        Map<String, JSONObject> certRequests = new HashMap<>();
        Random random = new Random();

        // A new account, nothing chosen yet (-1). With a verified identity (the PASS result, sent
        // with tel_com_cd) the phone check is skipped: code 10 refuses an age outside 20-51; a phone
        // account (login type 6) gets its password as "pass".
        s.on("register/signup_step_b_v3", r -> {
            State.User user = state.addUser(r.str("email"), "", "", 0);
            user.pw = r.str("pw");
            user.loginType = r.num("login_type");
            user.snsId = r.str("sns_id");
            user.steps = -1;
            user.joinState = 0;
            user.profile.put("marketing", r.num("marketing")).put("user_info", r.str("user_info"));
            for (String f : new String[]{"body_type", "blood_type", "smoke", "drinking_count", "drinking_amount",
                    "academic_ability", "job", "annual_income", "religion", "marriage2"}) user.profile.put(f, -1);
            JSONObject answer = new JSONObject().put("result_value", 0).put("user_no", user.no);
            if (!r.fields.containsKey("tel_com_cd")) return answer.put("skip_phone_cert", false);
            answer.put("skip_phone_cert", true).put("birthday", r.str("birthday"));
            if (!ageAllowed(r.str("birthday"))) return answer.put("code", 10).put("message", AGE_REFUSED);
            identify(user, r.str("name"), r.str("phone"), r.str("birthday"), r.str("sex").equals("F") ? 2 : 1);
            if (user.loginType == 6) user.pw = State.hash("pass" + user.no + random.nextInt());
            return answer.put("code", 0).put("pass", user.pw);
        });

        // The verified identity of a new account; code 10 refuses an age outside 20-51.
        s.on("register/signup_step0_v4", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1).put("code", 1);
            if (!ageAllowed(r.str("birthday"))) {
                return new JSONObject().put("result_value", 0).put("code", 10).put("message", AGE_REFUSED);
            }
            identify(user, r.str("name"), r.str("phone"), r.str("birthday"), r.num("sex"));
            return new JSONObject().put("result_value", 0).put("code", 0);
        });

        // Whether the verified phone may sign up. result_code 1: new; 2: an account has it (with
        // what a phone account logs in with); 3: its account was withdrawn; 4: an unfinished signup.
        s.on("register/check_phone_exist", r -> {
            State.User user = state.userBy("phone", r.str("phone").replace("-", ""));
            if (user == null) return new JSONObject().put("result_code", 1);
            if (user.withdrawn) {
                return new JSONObject().put("result_code", 3).put("message", "탈퇴 후 30일 동안은 다시 가입할 수 없어요.");
            }
            if (user.steps < 7) return new JSONObject().put("result_code", 4);
            return new JSONObject().put("result_code", 2).put("email", user.email).put("pass", user.pw)
                    .put("user_num", user.loginType == 6 ? user.no : 0);
        });

        // Signup steps 1 (main info; the user number comes as "platform"), 2 (lifestyle), 3 (body)
        // and 4 (personal details): the fields are stored under the names login sends back.
        s.on("signup_step1_v2", r -> {
            int step = r.num("step");
            State.User user = state.user(r.num(step == 1 ? "platform" : "user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            JSONObject p = user.profile;
            if (step == 1) {
                if (!r.str("email").isEmpty()) user.email = r.str("email");
                user.nickname = r.str("nickname");
                user.sex = r.num("sex");
                p.put("area_code1", r.num("area_code1")).put("area_code2", r.num("area_code2"))
                        .put("sub_area_code1", r.num("sub_area_code1")).put("sub_area_code2", r.num("sub_area_code2"))
                        .put("interest1", r.num("interest1")).put("interest2", r.num("interest2"))
                        .put("interest3", r.num("interest3")).put("recommender", r.str("recom_code"));
            } else if (step == 2) {
                JSONArray etc = new JSONArray();
                for (int i = 1; i <= 5; i++) etc.put(new JSONObject().put("no", i).put("content", r.str("life" + i)));
                p.put("life", r.str("ip")).put("life_etc", etc);
            } else if (step == 3) {
                for (String f : new String[]{"height", "weight", "body_type2"}) p.put(f, r.str(f));
                for (String f : new String[]{"body_type", "blood_type", "smoke", "drinking_count", "drinking_amount"}) p.put(f, r.num(f));
                p.put("is_weight_public", r.num("is_weight_public") == 1);
            } else if (step == 4) {
                for (String f : new String[]{"school_name", "work", "company_name", "brotherhood"}) p.put(f, r.str(f));
                for (String f : new String[]{"academic_ability", "job", "annual_income", "religion"}) p.put(f, r.num(f));
                for (String f : new String[]{"is_company_name_public", "is_annual_income_public", "is_brotherhood_public"}) {
                    p.put(f, r.num(f) == 1);
                }
                p.put("marriage2", r.num("marriage"));
            } else {
                return new JSONObject().put("result_value", 1);
            }
            user.steps = Math.max(user.steps, step);
            return new JSONObject().put("result_value", 0);
        });

        // The guide's screen and button logs, kept as they come.
        for (String log : new String[]{"Log/screenAccess", "Log/click"}) {
            s.on(log, r -> {
                state.logs.add(log + " " + new java.util.TreeMap<>(r.fields));
                return new JSONObject().put("result_value", 0);
            });
        }

        // The A/B test of the signup phone page (config 1): installs get case 1 and 2 in turn and keep theirs.
        s.on("ab_set/fetch_remote_config_v8", r -> {
            int caseId = state.abCases.computeIfAbsent(r.str("install_time"), k -> 1 + state.abCases.size() % 2);
            return new JSONObject().put("config_no", 1)
                    .put("config_list", new JSONArray().put(new JSONObject().put("config_no", 1).put("case_id", caseId)));
        });

        s.on("getAreas", r -> {
            JSONArray list = new JSONArray();
            for (String area : AREAS) list.put(item(area.split(":")[0]));
            return new JSONObject().put("list_datas", list);
        });

        s.on("getAreaSub", r -> {
            JSONArray list = new JSONArray();
            for (String area : AREAS) {
                if (!area.startsWith(r.num("area_code") + " ")) continue;
                for (String sub : area.split(":")[1].split(",")) list.put(item(sub));
            }
            return new JSONObject().put("list_datas", list);
        });

        // The sample answer of the question asked (question_no, numbered as getInterviewQuestions sends them).
        s.on("getInterviewAnswerSample", r -> {
            JSONArray list = new JSONArray();
            int q = r.num("question_no");
            if (q >= 1 && q <= MyInfoEndpoints.QUESTIONS.length) list.put(new JSONObject().put("f_answer", MyInfoEndpoints.QUESTIONS[q - 1][1]));
            return new JSONObject().put("info", new JSONObject().put("f_man_myinfo", "Y").put("f_woman_myinfo", "Y"))
                    .put("list", list);
        });

        s.on("getPhoneNecessityReason", r -> new JSONObject().put("available", true)
                .put("title", "왜 휴대폰 본인확인이 필요한가요?").put("left_title_1", "진짜 회원만").put("left_title_2", "안전한 만남")
                .put("right_title_1", "한 사람 한 계정").put("right_title_2", "나이 확인")
                .put("left_1", "본인확인을 한 회원만 만나요.").put("left_2", "가짜 계정을 막아요.").put("left_3", "")
                .put("right_1", "한 번호로 한 계정만 만들어요.").put("right_2", "만 20세 이상만 가입해요.").put("right_3", "")
                .put("left_sub_title_1", "믿을 수 있는 만남").put("left_sub_title_2", "개인정보 보호")
                .put("right_sub_title_1", "중복 가입 방지").put("right_sub_title_2", "연령 확인")
                .put("besides_rabbit", "번호는 공개되지 않아요!").put("bottom_title", "본인확인 하러 가기"));

        // The cert server: texts a 6-digit code to the phone; the answer is checked against it.
        s.on("request_phone_cert_code_v2", r -> {
            if (r.str("name").isEmpty() || r.str("phone").length() < 10) {
                return new JSONObject().put("result_code", 2).put("result_msg", "입력하신 정보가 맞지 않아요. 특히 이름을 확인해 주세요.");
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            certRequests.put(r.str("request_id"), new JSONObject().put("code", code).put("name", r.str("name"))
                    .put("phone", r.str("phone")).put("birthday", r.str("birthday")).put("sex", r.num("sex"))
                    .put("req_type", r.num("req_type")));
            state.sms.put(r.str("phone"), "[썸데이] 인증번호 [" + code + "]를 입력해 주세요.");
            return new JSONObject().put("result_code", 1).put("result_msg", "");
        });

        // result_code 1: verified, new phone (signup, req_type 1, or a phone change, 2); 2: an account
        // has the phone; 3: withdrawn; 4: an unfinished account (on an account search: none); 5: wrong code.
        s.on("verify_phone_cert_code_v2", r -> {
            JSONObject cert = certRequests.get(r.str("request_id"));
            if (cert == null || !cert.getString("code").equals(r.str("code"))) {
                return new JSONObject().put("result_code", 5).put("result_msg", "인증번호가 맞지 않아요. 다시 확인해 주세요.");
            }
            certRequests.remove(r.str("request_id"));
            State.User user = state.userBy("phone", cert.getString("phone"));
            int code = user == null ? (cert.getInt("req_type") <= 2 ? 1 : 4) : user.withdrawn ? 3 : user.steps < 7 ? 4 : 2;
            return new JSONObject().put("result_code", code).put("name", cert.getString("name"))
                    .put("phone_no", cert.getString("phone")).put("birthday", cert.getString("birthday"))
                    .put("gender", cert.getInt("sex")).put("result_msg", code == 3 ? "탈퇴 후 30일 동안은 다시 가입할 수 없어요."
                            : code == 4 ? "가입된 계정이 없어요." : code == 2 ? "이 번호로 가입한 계정이 이미 있어요." : "");
        });

        // The identity pages (PASS / KCB): a form; its answer hands the result to the app.
        ReplacementServer.Page cert = r -> {
            if (r.str("name").isEmpty()) {
                return "<form method='post'>이름 <input name='name'> 생년월일 <input name='birthday'>"
                        + " 성별 <input name='sex'> 통신사 <input name='carrier'> 휴대폰 <input name='phone'>"
                        + " 외국인 <input name='foreigner'><button>인증하기</button></form>"
                        + "<button onclick=\"SomeDay.onResult('1')\">문자로 인증하기</button>";
            }
            JSONObject result = new JSONObject().put("RSLT_NAME", r.str("name")).put("RSLT_BIRTHDAY", r.str("birthday"))
                    .put("RSLT_SEX_CD", r.str("sex")).put("TEL_NO", r.str("phone")).put("TEL_COM_CD", r.str("carrier"))
                    .put("RSLT_NTV_FRNR_CD", r.str("foreigner").equals("1") ? "F" : "L");
            return "<script>SomeDay.onResult(" + JSONObject.quote(result.toString()) + ")</script>";
        };
        s.page("pass_cert", cert);
        s.page("kcb_cert", cert);
        s.page("use_rule", r -> "<h1>이용약관</h1><p>썸데이 서비스 이용약관입니다.</p>");
        s.page("privacy_policy", r -> "<h1>개인정보 처리방침</h1><p>썸데이 개인정보 처리방침입니다.</p>");
        s.page("religious_policy", r -> "<h1>종교 활동 금지 정책</h1><p>종교 권유 활동은 금지됩니다.</p>");
        s.page("phone_cert_terms", r -> "<h1>본인확인 약관 " + r.str("term_type") + "</h1>");
    }

    static boolean ageAllowed(String birthday) {
        int age = HomeEndpoints.age(birthday);
        return age >= 20 && age <= 51;
    }

    static void identify(State.User user, String name, String phone, String birthday, int sex) {
        user.name = name;
        user.phone = phone.replace("-", "");
        user.birthday = birthday;
        user.sex = sex;
        user.steps = Math.max(user.steps, 0);
    }

    static JSONObject item(String noName) throws org.json.JSONException {
        String[] p = noName.split(" ");
        return new JSONObject().put("no", p[0]).put("name", p[1]);
    }
}
