// Replacement for the app's backend: the endpoints of the myinfo jobs (see ReplacementServer): my
// profile and its editing (main info, phone, interview, lifestyle, photos), the ideal type and its
// priority, certificates, the charm score and the photo rating.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class MyInfoEndpoints {
    /** The 22 interview questions (numbers 1..22) with a sample answer; question 2 goes with photos. */
    static final String[][] QUESTIONS = {
            {"나를 한 문장으로 소개한다면?", "늘 웃는 얼굴로 지내요."}, {"쉬는 날에는 주로 무엇을 하나요?", "가까운 산에 올라요."},
            {"함께 해 보고 싶은 데이트는?", "한강에서 자전거를 타요."}, {"좋아하는 음식은?", "매운 떡볶이를 좋아해요."},
            {"요즘 빠져 있는 것은?", "베이킹을 배우고 있어요."}, {"가 보고 싶은 여행지는?", "제주도 오름에 가고 싶어요."},
            {"나의 장점은?", "약속을 잘 지켜요."}, {"나의 단점은?", "걱정이 조금 많아요."},
            {"좋아하는 음악은?", "잔잔한 발라드를 들어요."}, {"인생 영화는?", "어바웃 타임을 좋아해요."},
            {"스트레스는 어떻게 푸나요?", "땀 흘려 운동해요."}, {"아침형인가요, 저녁형인가요?", "아침형이에요."},
            {"반려동물을 좋아하나요?", "강아지를 좋아해요."}, {"연락은 자주 하는 편인가요?", "하루에 몇 번은 해요."},
            {"이상적인 주말은?", "늦잠 자고 브런치를 먹어요."}, {"가장 행복했던 순간은?", "가족 여행을 갔을 때요."},
            {"친구들이 말하는 나는?", "든든한 사람이래요."}, {"요리를 할 줄 아나요?", "김치찌개는 자신 있어요."},
            {"가장 아끼는 물건은?", "오래 쓴 카메라예요."}, {"10년 뒤의 나는?", "작은 가게를 하고 있을 거예요."},
            {"연인에게 바라는 한 가지는?", "솔직한 대화요."}, {"마지막으로 하고 싶은 말은?", "천천히 알아가요."}};

    /** The ideal-type conditions by their key (the app's type number) for the priority page. */
    static final String[] CONDITIONS = {"", "나이", "키", "체중", "체형", "혈액형", "흡연", "음주 횟수", "음주량", "학력", "직업",
            "연소득", "종교"};

    static void register(ReplacementServer s) {
        State state = s.state;
        MyInfoState my = state.myinfo;
        // Text 63: the ideal-type item offer on a condition's page; "_heart_" is the hearts a woman
        // has (enough for the item) or still needs.
        state.putText(63, "ideal_type_setting", "{\"ideal_type_setting\":{\"male\":\"이상형 조건을 바꾸려면 이상형 설정 이용권이 필요해요. 살까요?\","
                + "\"female_heart_enough\":\"하트가 _heart_개 있어요. 하트로 이상형 설정 이용권을 살까요?\","
                + "\"female_heart_not_enough\":\"이상형 설정 이용권을 사려면 하트가 _heart_개 더 필요해요. 하트를 충전할까요?\"}}");
        // Text 68: the phone change dialog on the main-info page ("__phone__" is the current number).
        state.putText(68, "change_phone", "{\"text\":\"지금 번호는 __phone__ 이에요. 바꿀까요?\",\"btn1_title\":\"취소\",\"btn2_title\":\"본인 인증\"}");

        s.on("getMyProfile", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            int items = 0;
            for (State.Item item : user.items) if (user.owns(item.sku)) items++;
            // 40% for the basics, then 20% each for a photo, an interview answer and a lifestyle text.
            boolean text = false;
            JSONArray etc = user.profile.getJSONArray("life_etc");
            for (int i = 0; i < etc.length(); i++) text |= !etc.getJSONObject(i).optString("content").isEmpty();
            int complete = 40 + (user.photos.isEmpty() ? 0 : 20) + (my.interview(user.no).isEmpty() ? 0 : 20) + (text ? 20 : 0);
            JSONArray photos = photos(s, user);
            return new JSONObject().put("result_value", 0).put("nickname", user.nickname).put("photo_cnt", photos.length())
                    .put("photo", photos).put("profile_complete", String.valueOf(complete))
                    .put("item_cnt", String.valueOf(items)).put("heart_cnt", String.valueOf(user.hearts));
        });

        // The meet-prevent hint (the app asks on its 2nd and 3rd profile loads) and the photo hint
        // for a member without photos.
        s.on("getWordMyInfo", r -> new JSONObject().put("info", new JSONObject().put("display_yn", "Y")
                .put("title", "지인 만나지 않기").put("message", "아는 사람은 서로 소개되지 않게 할 수 있어요.")));
        s.on("getWordMyInfoPhoto", r -> {
            State.User user = state.user(r.num("user_no"));
            boolean none = user != null && user.photos.isEmpty();
            return new JSONObject().put("info", new JSONObject().put("display_yn", none ? "Y" : "N").put("title", "사진 등록")
                    .put("message", "사진이 있어야 소개를 받을 수 있어요.").put("btn_01", "사진 올리기").put("btn_02", "도움말"));
        });

        s.on("checkIfUserHasItems", r -> {
            if (PartnerEndpoints.ACTIONS.contains(r.str("sku"))) return PartnerEndpoints.checkAction(state, r);
            State.User user = state.user(r.num("user_no"));
            boolean owned = user != null && user.owns(r.str("sku"));
            return new JSONObject().put("available", owned).put("message", owned ? "" : "이용권이 필요해요. 스토어에서 살 수 있어요.");
        });

        // ---- main info ----
        s.on("getMyProfile_Basic", r -> {
            State.User user = state.user(r.num("target_user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            String year = user.birthday.length() >= 4 ? user.birthday.substring(0, 4) : "";
            int age = age(user);
            JSONObject p = user.profile;
            return new JSONObject().put("result_value", 0).put("global_age", age).put("birthyear", year)
                    .put("is_age_public", p.getBoolean("is_age_public")).put("nickname", user.nickname)
                    .put("area_code1", p.getInt("area_code1")).put("sub_area_code1", p.getInt("sub_area_code1"))
                    .put("area_code2", p.getInt("area_code2")).put("sub_area_code2", p.getInt("sub_area_code2"));
        });

        // result_value 2: the nickname belongs to another member.
        s.on("modifyMainInfo", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            State.User other = state.userBy("nickname", r.str("nickname"));
            if (other != null && other != user) return new JSONObject().put("result_value", 2);
            user.nickname = r.str("nickname");
            for (String f : new String[]{"area_code1", "area_code2", "sub_area_code1", "sub_area_code2"}) user.profile.put(f, r.num(f));
            return new JSONObject().put("result_value", 0).put("result_msg", "");
        });

        // area_type 11 / 12: whether area 1 / area 2 is shown to others.
        s.on("area/changePublicStatus", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            user.profile.put("public_status_" + r.num("area_type"), r.num("public_status"));
            return new JSONObject().put("result_value", 0).put("area_type", r.num("area_type")).put("public_status", r.num("public_status"));
        });

        // The verified number, name and birthday after the identity check; 2: another member has it.
        s.on("changePhone", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            // Kept as digits, like the numbers the cert server texts; the app sends it formatted.
            State.User other = state.userBy("phone", r.str("phone").replace("-", ""));
            if (other != null && other != user) return new JSONObject().put("result_value", 2);
            user.phone = r.str("phone").replace("-", "");
            user.name = r.str("name");
            user.birthday = r.str("birthday");
            user.sex = r.num("sex");
            return new JSONObject().put("result_value", 0).put("phone", r.str("phone")).put("sex", user.sex).put("name", user.name)
                    .put("birthdate", user.birthday).put("birthyear", user.birthday.length() >= 4 ? user.birthday.substring(0, 4) : "");
        });

        // ---- interview ----
        s.on("getInterviewQuestions", r -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < QUESTIONS.length; i++) {
                list.put(new JSONObject().put("no", i + 1).put("question", QUESTIONS[i][0]).put("detail", i == 1 ? "사진을 함께 올려도 좋아요." : "")
                        .put("answer_sample", QUESTIONS[i][1]).put("answer_sample_f", QUESTIONS[i][1]).put("is_need_photo", i == 1 ? 1 : 0));
            }
            return new JSONObject().put("list_data", list);
        });
        ReplacementServer.Endpoint history = r -> {
            JSONArray list = new JSONArray();
            for (JSONObject answer : my.interview(r.num("user_no")).values()) list.put(answer);
            return new JSONObject().put("list_data", list);
        };
        s.on("getMyInterviewHistory", history);
        s.on("getInterviewHistory", history);

        // "available" true means the app must not go on: it shows msg. modify_interview: value1 is
        // the number of the first two answers given; both are needed. gallery_suggest_rate_more:
        // the member has rated fewer than 50 photos. signout (value1: the length of the written
        // reason) stops a withdraw whose reason is shorter than 5 characters.
        s.on("alert/check_alert", r -> {
            String type = r.str("type");
            if (type.equals("signout") && r.num("value1") < 5) {
                return new JSONObject().put("available", true).put("msg", "탈퇴 이유를 5자 이상 적어 주세요.");
            }
            if (type.equals("modify_interview") && r.num("value1") < 2) {
                return new JSONObject().put("available", true).put("msg", "첫 번째와 두 번째 답변을 모두 적어 주세요.");
            }
            if (type.equals("gallery_suggest_rate_more")) {
                int rated = 0;
                for (Map<Integer, Integer> rates : my.photoRates.values()) if (rates.containsKey(r.num("user_no"))) rated++;
                return new JSONObject().put("available", rated < 50);
            }
            return new JSONObject().put("available", false).put("skip_alert", 0);
        });

        // Answers are packed to the front; kept photos come as origin1..5 and new ones as files.
        s.on("modifyInterview", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            int q = r.num("question_no");
            JSONObject answer = new JSONObject().put("no", q).put("question_no", q).put("question", QUESTIONS[Math.max(0, Math.min(q, QUESTIONS.length) - 1)][0]);
            for (int i = 1; i <= 5; i++) answer.put("answer" + i, r.str("answer" + i));
            JSONArray photos = new JSONArray();
            for (int i = 1; i <= 5; i++) {
                if (!r.str("origin" + i).isEmpty()) photos.put(r.str("origin" + i));
                byte[] file = r.files.get("photo" + i);
                if (file != null) {
                    String path = "photo/interview_" + user.no + "_" + q + "_" + i + "_" + System.nanoTime() + ".png";
                    state.photos.put(path, file);
                    photos.put(s.baseUrl() + path);
                }
            }
            my.interview(user.no).put(q, answer.put("photo", photos));
            // An answer is signup step 5: the signup goes on to the photos.
            user.steps = Math.max(user.steps, 5);
            return new JSONObject().put("result_value", 0).put("photo", photos).put("heart_cnt", user.hearts);
        });

        // After a held member (join state 1) saves an interview answer: without photos, the member
        // is sent to the photos page (14); otherwise nothing more is asked.
        s.on("check_exam_msg", r -> {
            State.User user = state.user(r.num("user_no"));
            boolean noPhotos = user != null && user.joinState == 1 && r.str("type").equals("interview") && user.photos.isEmpty();
            return new JSONObject().put("msg", noPhotos ? "사진이 있어야 소개를 받을 수 있어요. 사진도 올려 주세요." : "")
                    .put("next_page_id", noPhotos ? "MYINFO_EDIT_PHOTO" : "");
        });

        // Profile photos: the picked picture goes into the slot, or after the last photo.
        s.on("modifyPhoto", r -> {
            State.User user = state.user(r.num("user_no"));
            byte[] file = r.files.get("photo");
            if (user == null || file == null) return new JSONObject().put("result_value", 1);
            int slot = r.num("slot");
            if (slot < user.photos.size()) {
                String path = "photo/" + user.no + "_" + (slot + 1) + "_" + System.nanoTime() + ".png";
                state.photos.put(path, file);
                user.photos.set(slot, path);
            } else {
                state.addPhoto(user, file);
            }
            return new JSONObject().put("result_value", 0).put("photo", photos(s, user));
        });

        // ---- lifestyle ----
        s.on("getMylifeHistory", r -> {
            State.User user = state.user(r.num("target_user_no"));
            return user == null ? new JSONObject().put("result_value", 1)
                    : new JSONObject().put("result_value", 0).put("life", user.profile.getString("life"))
                    .put("life_etc", user.profile.getJSONArray("life_etc"));
        });

        s.on("modifyLife", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            user.profile.put("life", r.str("life"));
            JSONArray etc = user.profile.getJSONArray("life_etc");
            for (int i = 1; i <= 5; i++) {
                for (int j = 0; j < etc.length(); j++) {
                    JSONObject slot = etc.getJSONObject(j);
                    if (!r.str("no" + i).isEmpty() && slot.getString("no").equals(r.str("no" + i))) slot.put("content", r.str("content" + i));
                }
            }
            return new JSONObject().put("result_value", 0);
        });

        // ---- ideal type ----
        s.on("getIdealTypeInfo", r -> {
            State.User user = state.user(r.num("user_no"));
            JSONObject answer = new JSONObject().put("result_value", user == null ? 1 : 0);
            if (user == null) return answer;
            for (java.util.Iterator<String> keys = user.profile.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.startsWith("ideal_type_")) answer.put(key, user.profile.get(key));
            }
            return answer;
        });

        s.on("modifyIdealTypeInfo", r -> {
            State.User user = state.user(r.num("user_no"));
            if (user == null) return new JSONObject().put("result_value", 101);
            JSONObject p = user.profile;
            p.put("ideal_type_marriage", r.num("marriage")).put("ideal_type_age", r.str("age"))
                    .put("ideal_type_min_age1", r.num("min_age1")).put("ideal_type_min_age2", r.num("min_age2"))
                    .put("ideal_type_max_age1", r.num("max_age1")).put("ideal_type_max_age2", r.num("max_age2"))
                    .put("ideal_type_min_height", r.num("min_height")).put("ideal_type_max_height", r.num("max_height"))
                    .put("ideal_type_min_weight", r.num("min_weight")).put("ideal_type_max_weight", r.num("max_weight"))
                    .put("ideal_type_body", r.str("body_type")).put("ideal_type_blood", r.str("blood_type"))
                    .put("ideal_type_smoke", r.num("smoking")).put("ideal_type_drinking_count", r.str("drinking"))
                    .put("ideal_type_drinking_amount", r.str("drinking_amount")).put("ideal_type_academic_ability", r.str("education"))
                    .put("ideal_type_job", r.str("job")).put("ideal_type_annual_income", r.num("annual_income"))
                    .put("ideal_type_religion", r.str("religions"));
            return new JSONObject().put("result_value", 0).put("result_msg", "이상형 조건을 저장했어요.");
        });

        // ideal_type_list: the conditions the member has set; priority_set: the saved order of those.
        s.on("getIdealTypePrioritySet", r -> {
            State.User user = state.user(r.num("user_no"));
            List<Integer> set = user == null ? new ArrayList<>() : setConditions(user.profile);
            JSONArray list = new JSONArray();
            for (int key : set) list.put(new JSONObject().put("key", key).put("title", CONDITIONS[key]));
            JSONArray order = new JSONArray();
            for (String key : my.priorities.getOrDefault(r.num("user_no"), "").split("-")) {
                if (!key.isEmpty() && set.contains(Integer.parseInt(key))) {
                    order.put(new JSONObject().put("key", Integer.parseInt(key)).put("title", CONDITIONS[Integer.parseInt(key)]));
                }
            }
            return new JSONObject().put("ideal_type_list", list).put("priority_set", order);
        });

        s.on("setIdealTypePriority", r -> {
            my.priorities.put(r.num("user_no"), r.str("priority_set"));
            return new JSONObject().put("result_value", 0);
        });

        // ---- certificates ----
        s.on("getMyProfile_Cert", r -> {
            State.User user = state.user(r.num("target_user_no"));
            if (user == null) return new JSONObject().put("result_value", 1);
            JSONObject p = user.profile;
            return new JSONObject().put("result_value", 0).put("is_single_cert", p.getBoolean("is_single_cert"))
                    .put("is_job_cert", p.getBoolean("is_job_cert")).put("is_academic_cert", p.getBoolean("is_academic_cert"));
        });

        // The document waits for a manager's review; the member hears of it by notification.
        s.on("publishCertFile", r -> {
            State.User user = state.user(r.num("user_no"));
            byte[] file = r.files.get("photo");
            if (user == null || file == null) return new JSONObject().put("result_value", 1).put("result_msg", "서류를 받지 못했어요.");
            my.certFiles.computeIfAbsent(user.no, k -> new HashMap<>()).put(r.num("cert_type"), file);
            return new JSONObject().put("result_value", 0).put("result_msg", "서류를 받았어요. 확인하고 알려 드릴게요.");
        });

        // type 0: job, 1: academic. The code goes to the phone as a text message.
        s.on("requestCertCode", r -> {
            String code = String.valueOf(100000 + new Random().nextInt(900000));
            state.sms.put(r.str("phone"), "[썸데이] 인증번호 [" + code + "]를 입력해 주세요.");
            return new JSONObject().put("result_value", 0).put("message", "인증번호를 보냈어요. 문자를 확인해 주세요.");
        });

        // result_value 0: right code, the certificate is granted; 2: wrong code.
        s.on("certCodeValidCheck", r -> {
            State.User user = state.user(r.num("user_no"));
            String sent = state.sms.get(r.str("phone"));
            if (user == null || sent == null || !sent.contains("[" + r.str("cert_code") + "]")) return new JSONObject().put("result_value", 2);
            state.sms.remove(r.str("phone"));
            user.profile.put(r.num("type") == 0 ? "is_job_cert" : "is_academic_cert", true);
            return new JSONObject().put("result_value", 0);
        });

        // ---- charm ----
        // The scores others gave the member (sex "M": only from men), shown to a holder of the
        // my_charm_point item; others see "?".
        s.on("getUserCharmRate", r -> {
            State.User user = state.user(r.num("user_no"));
            String[] keys = {"charmrate", "rate_per", "sexavg", "ageavg", "agerate", "favrate", "cp1", "cp2", "cp3", "cp4", "cp5"};
            JSONObject answer = new JSONObject().put("sex", user == null ? "1" : String.valueOf(user.sex)).put("agetype", agetype(user));
            if (user == null || !user.owns("my_charm_point_30_day")) {
                for (String key : keys) answer.put(key, "?");
                return answer;
            }
            List<Integer> mine = scores(state, my.rates(my.charmRates, user.no), r.str("sex"));
            int[] ranges = new int[5];
            for (int score : mine) ranges[Math.max(0, Math.min(4, (score - 1) / 2))]++;
            // Where the member stands among members of the same sex (and of the same age decade).
            List<Double> sexAvgs = new ArrayList<>(), ageAvgs = new ArrayList<>();
            for (State.User other : state.users.values()) {
                List<Integer> theirs = scores(state, my.rates(my.charmRates, other.no), r.str("sex"));
                if (other.sex != user.sex || theirs.isEmpty()) continue;
                sexAvgs.add(avg(theirs));
                if (decade(other) == decade(user)) ageAvgs.add(avg(theirs));
            }
            double charm = mine.isEmpty() ? 0 : avg(mine);
            answer.put("charmrate", mine.isEmpty() ? "0" : one(charm)).put("rate_per", one(top(sexAvgs, charm)))
                    .put("sexavg", one(avgD(sexAvgs))).put("ageavg", one(avgD(ageAvgs))).put("agerate", one(top(ageAvgs, charm)))
                    .put("favrate", one(mine.isEmpty() ? 0 : 100.0 * mine.stream().filter(x -> x >= 7).count() / mine.size()));
            for (int i = 0; i < 5; i++) answer.put("cp" + (i + 1), String.valueOf(mine.isEmpty() ? 0 : 100 * ranges[i] / mine.size()));
            return answer;
        });

        // The next member of the other sex with photos this member has not rated all of: photo
        // holds the photo numbers, photo_list their urls.
        s.on("getNextPhotoCharmTarget_v2", r -> {
            State.User me = state.user(r.num("user_no"));
            for (State.User other : state.users.values()) {
                if (me == null || other.sex == me.sex || !other.active() || other.photos.isEmpty()) continue;
                StringBuilder nos = new StringBuilder();
                boolean unrated = false;
                for (int i = 0; i < other.photos.size(); i++) {
                    nos.append(i == 0 ? "" : ",").append(photoNo(other, i));
                    unrated |= !my.rates(my.photoRates, photoNo(other, i)).containsKey(me.no);
                }
                if (!unrated) continue;
                JSONArray list = new JSONArray();
                for (String path : other.photos) list.put(new JSONObject().put("url", s.baseUrl() + path));
                return new JSONObject().put("result_value", 0).put("photo", nos.toString()).put("target_user_no", other.no)
                        .put("photo_list", list);
            }
            return new JSONObject().put("result_value", 1).put("message", "지금은 평가할 사진이 없어요.");
        });

        // My own photos (target_user_no: photo numbers joined by "|"): the average others gave each.
        s.on("getPhotoCharm", r -> {
            JSONArray list = new JSONArray();
            for (String no : r.str("target_user_no").split("\\|")) {
                Map<Integer, Integer> rates = no.isEmpty() ? new HashMap<>() : my.rates(my.photoRates, Integer.parseInt(no));
                List<Integer> all = new ArrayList<>(rates.values());
                list.put(new JSONObject().put("avg_charm", all.isEmpty() ? 0 : Double.parseDouble(one(avg(all)))).put("counts", all.size()));
            }
            return new JSONObject().put("result_value", 0).put("list", list);
        });

        // Another member's photos: the score this member gave each, the heart reward and the count so far.
        s.on("photo/photos_rated_info", r -> {
            JSONArray list = new JSONArray();
            for (String no : r.str("target_user_no").split("\\|")) {
                Integer point = no.isEmpty() ? null : my.rates(my.photoRates, Integer.parseInt(no)).get(r.num("user_no"));
                list.put(new JSONObject().put("point", point == null ? 0 : point));
            }
            return new JSONObject().put("list", list).put("st_counts_msg", countsMsg(my, r.num("user_no")))
                    .put("save_info", new JSONObject().put("f_heart_cnt_male", 1).put("f_heart_cnt_female", 1));
        });

        // Every 50th photo rated earns a heart.
        s.on("setPhotoCharm", r -> {
            State.User me = state.user(r.num("user_no"));
            int photo = r.num("photo_user_no"), charm = r.num("charm");
            if (me == null || charm < 1 || charm > 10) return new JSONObject().put("result_value", 1).put("message", "평가를 저장하지 못했어요.");
            boolean fresh = my.rates(my.photoRates, photo).put(me.no, charm) == null;
            String message = "";
            if (fresh && rated(my, me.no) % 50 == 0) {
                me.hearts++;
                message = "사진 50장을 평가해 하트 1개를 드렸어요.";
            }
            return new JSONObject().put("result_value", 0).put("message", message).put("st_counts_msg", countsMsg(my, me.no));
        });

        // Leaving the photo rating: how many photos this member has rated and the rank among raters.
        s.on("get_photo_rate_info", r -> {
            int mine = rated(my, r.num("user_no")), rank = 1;
            for (State.User other : state.users.values()) if (rated(my, other.no) > mine) rank++;
            return new JSONObject().put("photo_charm_info", new JSONObject().put("total_count", mine).put("rank", rank))
                    .put("photo_charm_more_info", new JSONObject().put("total_count", (mine / 50 + 1) * 50).put("rank", Math.max(1, rank - 1)));
        });
    }

    static JSONArray photos(ReplacementServer s, State.User user) throws JSONException {
        JSONArray photos = new JSONArray();
        for (int i = 0; i < user.photos.size(); i++) {
            photos.put(new JSONObject().put("p_no", String.valueOf(photoNo(user, i))).put("url", s.baseUrl() + user.photos.get(i)));
        }
        return photos;
    }

    /** A photo's number: the owner's number and its place, e.g. 302 for the 2nd photo of member 3. */
    static int photoNo(State.User user, int index) {
        return user.no * 100 + index + 1;
    }

    static List<Integer> setConditions(JSONObject p) throws JSONException {
        List<Integer> set = new ArrayList<>();
        if (p.getInt("ideal_type_min_age1") != 0 || p.getInt("ideal_type_min_age2") != 0) set.add(1);
        if (p.getInt("ideal_type_min_height") != 0 || p.getInt("ideal_type_max_height") != 0) set.add(2);
        if (p.getInt("ideal_type_min_weight") != 0 || p.getInt("ideal_type_max_weight") != 0) set.add(3);
        String[] flags = {"ideal_type_body", "ideal_type_blood", "", "ideal_type_drinking_count", "ideal_type_drinking_amount",
                "ideal_type_academic_ability", "ideal_type_job", "", "ideal_type_religion"};
        for (int i = 0; i < flags.length; i++) {
            int key = i + 4;
            boolean chosen = key == 6 ? p.getInt("ideal_type_smoke") != 0 : key == 11 ? p.getInt("ideal_type_annual_income") != 0
                    : !p.getString(flags[i]).startsWith("1") && p.getString(flags[i]).contains("1");
            if (chosen) set.add(key);
        }
        return set;
    }

    static List<Integer> scores(State state, Map<Integer, Integer> rates, String sex) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : rates.entrySet()) {
            State.User rater = state.user(e.getKey());
            if (!sex.equals("M") || (rater != null && rater.sex == 1)) out.add(e.getValue());
        }
        return out;
    }

    static double avg(List<Integer> xs) {
        double sum = 0;
        for (int x : xs) sum += x;
        return sum / xs.size();
    }

    static double avgD(List<Double> xs) {
        double sum = 0;
        for (double x : xs) sum += x;
        return xs.isEmpty() ? 0 : sum / xs.size();
    }

    /** The share (in %) of the averages that are at least this one: 100 means the lowest, small means near the top. */
    static double top(List<Double> avgs, double mine) {
        int above = 0;
        for (double a : avgs) if (a >= mine) above++;
        return avgs.isEmpty() ? 100 : 100.0 * above / avgs.size();
    }

    static String one(double x) {
        return String.format(java.util.Locale.US, "%.1f", x);
    }

    static int age(State.User user) {
        return user == null || user.birthday.length() < 4 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(user.birthday.substring(0, 4));
    }

    static int decade(State.User user) {
        return age(user) / 10;
    }

    /** 1: early (x0-x3), 2: middle (x4-x6), 3: late (x7-x9) of the age decade. */
    static String agetype(State.User user) {
        int unit = age(user) % 10;
        return unit <= 3 ? "1" : unit <= 6 ? "2" : "3";
    }

    static int rated(MyInfoState my, int userNo) {
        int count = 0;
        for (Map<Integer, Integer> rates : my.photoRates.values()) if (rates.containsKey(userNo)) count++;
        return count;
    }

    static String countsMsg(MyInfoState my, int userNo) {
        int count = rated(my, userNo);
        return count == 0 ? "" : "지금까지 사진 " + count + "장을 평가했어요.";
    }
}
