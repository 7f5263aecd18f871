// Replacement for the app's backend: the server's data, kept in memory (users, their profiles,
// items, matches and notifications, the server texts, the store catalogue and push tokens).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class State {

    public static class User {
        public final int no;
        public String email = "";
        /** The password as the app sends it: the SHA-1 hex of what the user typed. */
        public String pw = "";
        /** 0 email, 1 Naver, 2 Kakao, 3 Facebook, 4 Google, 5 PASS, 6 phone account. */
        public int loginType;
        public String snsId = "";
        public String name = "";
        public String nickname = "";
        public String phone = "";
        public String birthday = "";
        public int sex = 1;
        /** 0/6 standby, 1 hold-off, 2 active, 4 password change required. */
        public int joinState = 2;
        /** Signup step reached; 7 is a finished signup. */
        public int steps = 7;
        public int hearts;
        public boolean withdrawn;
        /** 1 plain member, 2 matching member (home in match mode while powerOn), 3 consult member. */
        public int memberType = 1;
        public boolean powerOn;
        public boolean notificationOn = true;
        public String pushToken = "";
        public final List<String> photos = new ArrayList<>();
        public final List<Item> items = new ArrayList<>();
        /** Matched partners' user numbers, true once the match is opened. */
        public final Map<Integer, Boolean> matches = new LinkedHashMap<>();
        public final List<Notification> notifications = new ArrayList<>();
        /** What this user sent to partners (partner's number -> "like", "no_miss", "power_search"). */
        public final Map<Integer, String> likes = new LinkedHashMap<>();
        /** The day each of those was sent (partner's number -> "yyyy-MM-dd"). */
        public final Map<Integer, String> likeDates = new LinkedHashMap<>();
        /** Partners this user blocked, and the reports this user filed ("partner:code:content:photos:yyyy.MM.dd"). */
        public final Set<Integer> blocked = new HashSet<>();
        public final List<String> reports = new ArrayList<>();
        /** Likes this user refused ("partner:code1:code2:reason"), the partner whose profile the user
         *  saw last, and the contact shown after a mutual like (contact_set_id, contact_type_mine 1 phone /
         *  2 messenger id, contact_value_mine, name_public_mine). */
        public final List<String> refusals = new ArrayList<>();
        public int viewing;
        public final JSONObject contact = new JSONObject();
        /** How many times this user was served each member's profile (member's number -> times). */
        public final Map<Integer, Integer> views = new HashMap<>();
        /** Notification settings switched off (a_101 ...), and the system notification switch. */
        public final Set<String> alertsOff = new HashSet<>();
        /** Survey votes (survey number -> option numbers "1,3") and the love-style answers ("1,0,..."). */
        public final Map<Integer, String> votes = new LinkedHashMap<>();
        /** The day (yyyy-MM-dd) of each survey vote. */
        public final Map<Integer, String> voteDates = new HashMap<>();
        public String loveStyle = "";
        /** The app's runtime permissions as last reported (type, e.g. 2 contacts -> granted). */
        public final Map<Integer, Boolean> permissions = new HashMap<>();
        /** The other profile fields, under the names the server sends them. */
        public final JSONObject profile = new JSONObject();

        User(int no) {
            this.no = no;
            try {
                String flags = "1,0,0,0,0,0,0,0,0,0";
                StringBuilder life = new StringBuilder();
                for (int i = 0; i < 5; i++) life.append(i == 0 ? "" : ":").append("0,0,0,0,0,0,0,0,0");
                profile.put("approval_day", "").put("suspend_type", 0).put("holding_date", "")
                        .put("holding_duration", "").put("postpone_reason", "").put("is_age_public", true)
                        .put("is_photo_public", true).put("area_code1", 1).put("area_code2", 0)
                        .put("sub_area_code1", 0).put("sub_area_code2", 0).put("marriage1", 0)
                        .put("is_older_check", true).put("is_same_age_check", true).put("is_younger_check", true)
                        .put("recom_code", "").put("life", life.toString()).put("life_etc", new JSONArray())
                        .put("height", "").put("is_height_public", true).put("weight", "").put("is_weight_public", true)
                        .put("body_type", 0).put("body_type2", "").put("blood_type", 0).put("smoke", 0)
                        .put("drinking_count", 0).put("drinking_amount", 0).put("academic_ability", 0)
                        .put("school_name", "").put("job", 0).put("work", "").put("company_name", "")
                        .put("is_company_name_public", true).put("annual_income", 0)
                        .put("is_annual_income_public", true).put("religion", 0).put("marriage2", 0)
                        .put("brotherhood", "").put("is_brotherhood_public", true).put("ideal_type_marriage", 0)
                        .put("ideal_type_age", "1,1,1").put("ideal_type_min_age1", 0).put("ideal_type_min_age2", 0)
                        .put("ideal_type_max_age1", 0).put("ideal_type_max_age2", 0).put("ideal_type_min_height", 0)
                        .put("ideal_type_max_height", 0).put("ideal_type_min_weight", 0).put("ideal_type_max_weight", 0)
                        .put("ideal_type_body", flags).put("ideal_type_blood", flags).put("ideal_type_smoke", 0)
                        .put("ideal_type_drinking_count", flags).put("ideal_type_drinking_amount", flags)
                        .put("ideal_type_academic_ability", flags).put("ideal_type_job", flags)
                        .put("ideal_type_religion", flags).put("ideal_type_annual_income", 0)
                        .put("is_single_cert", false).put("is_job_cert", false).put("is_academic_cert", false)
                        .put("is_survey_vote", false).put("is_love_styles_vote", false).put("lock_on", false)
                        .put("lock_password", "");
                // The five free-text lifestyle slots, each under its number.
                for (int i = 1; i <= 5; i++) profile.getJSONArray("life_etc").put(new JSONObject().put("no", "" + i).put("content", ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public boolean active() {
            return !withdrawn && joinState == 2;
        }

        public Item item(String sku) {
            for (Item item : items) {
                if (item.sku.equals(sku)) return item;
            }
            return null;
        }

        /** Whether the user holds a valid item of this sku, not past its end date. */
        public boolean owns(String sku) {
            Item item = item(sku);
            return item != null && item.valid && item.expirationDate.compareTo(HomeEndpoints.date(0)) > 0;
        }
    }

    /** An item a user owns. Dates are "yyyy-MM-dd HH:mm:ss". */
    public static class Item {
        public final String sku;
        public String buyDate;
        public String expirationDate;
        public boolean valid = true;

        public Item(String sku, String buyDate, String expirationDate) {
            this.sku = sku;
            this.buyDate = buyDate;
            this.expirationDate = expirationDate;
        }
    }

    /** A notification to a user; kind is "noti", "ask_answer" or "report_answer". */
    public static class Notification {
        public final int no;
        public final String kind;
        public final String content;
        public boolean read;
        /** The list's type (7 inquiry answer, 8 report answer), its sender (0: the service), the
         *  match it belongs to, the link the app opens and when it was made. */
        public int type;
        public int senderNo;
        public long matNo;
        public String link = "";
        public String regDate = "";

        public Notification(int no, String kind, String content) {
            this.no = no;
            this.kind = kind;
            this.content = content;
        }
    }

    /** A survey (getSurveyQuestions): vote type 0 takes one option, 1 several; option i is numbered no * 10 + i + 1. */
    public static class Survey {
        public final int no;
        public final String question;
        public final int voteType;
        public final List<String> options;

        Survey(int no, String question, int voteType, List<String> options) {
            this.no = no;
            this.question = question;
            this.voteType = voteType;
            this.options = options;
        }
    }

    /** A server text (text/fetch_text): a plain text or a JSON config, versioned by updatedAt. */
    public static class Text {
        public final int id;
        public final String tagName;
        public final String value;
        public final int updatedAt;

        Text(int id, String tagName, String value, int updatedAt) {
            this.id = id;
            this.tagName = tagName;
            this.value = value;
            this.updatedAt = updatedAt;
        }
    }

    /** A product of the store catalogue (store/getItems_v7). */
    public static class Product {
        public final int no;
        public final String sku;
        public final String name;
        public final int type;
        public final int price;
        public final int hearts;
        public String function = "";
        public String functionShort = "";
        public String description = "";
        /** Sold for cash (true) or for hearts only; shown in the list; the section it opens; days it lasts. */
        public boolean showPrice = true;
        public boolean visible = true;
        public String section = "";
        public int days = 30;
        public int bonusHearts;

        public Product(int no, String sku, String name, int type, int price, int hearts) {
            this.no = no;
            this.sku = sku;
            this.name = name;
            this.type = type;
            this.price = price;
            this.hearts = hearts;
        }
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Text> texts = new TreeMap<>();
    public final List<Product> products = new ArrayList<>();
    /** Photo paths (as served, e.g. "photo/3_1.png") to PNG bytes. */
    public final Map<String, byte[]> photos = new HashMap<>();
    public final List<Survey> surveys = new ArrayList<>();
    /** Push tokens registered before sign-in. */
    public final Set<String> pushTokens = new HashSet<>();
    /** Tickets that have already been sent to the notification settings guide. */
    public final Set<String> guidedTickets = new HashSet<>();
    /** The last text message sent to each phone (the cert server's SMS code). */
    public final Map<String, String> sms = new HashMap<>();
    /** The A/B case (1 or 2) of the signup phone page given to each install (its install time). */
    public final Map<String, Integer> abCases = new HashMap<>();
    /** What the app's Log/* calls reported, one line each: "endpoint {field=value, ...}". */
    public final List<String> logs = new ArrayList<>();
    /** The notice every user should see once after login (0: none). */
    public int noticeToSee;
    /** The more tab's data (MoreEndpoints). */
    public final MoreState more = new MoreState();
    /** The my-info tab's data (MyInfoEndpoints). */
    public final MyInfoState myinfo = new MyInfoState();
    /** The home and power-search data (HomeEndpoints). */
    public final HomeState home = new HomeState();
    /** The store's data (StoreEndpoints). */
    public final StoreState store = new StoreState();
    private int textVersion;
    private int nextNo = 1;

    public State() {
        putText(9, "error_etc_msg", "잠시 후 다시 시도해 주세요.");
        putText(10, "no_internet_connection_msg", "인터넷 연결을 확인해 주세요.");
        putText(16, "cert_toast", "본인확인이 완료되었어요.");
        putText(32, "service_guide", "{\"bottom\":{\"text\":\"가입하면 이용약관과 개인정보 처리방침에 동의하게 돼요.\","
                + "\"bold_arr\":[\"이용약관\"],\"regular_arr\":[\"동의하게 돼요\"],\"click_arr\":[\"이용약관\",\"개인정보 처리방침\"]}}");
        putText(47, "noti_cs_header", "{\"text_cs1\":\"알림에 궁금한 점이 있나요?\",\"text_cs2\":\"1:1 문의로 물어보세요.\",\"cs_btn_title\":\"문의하기\"}");
        putText(57, "report_answer_header", "{\"text\":\"신고하신 내용의 답변이 여기 와요.\","
                + "\"text_unanswered_2\":\"_date_에 받은 신고를 확인하고 있어요.\\n답변이 오면 알려 드릴게요.\"}");
        putText(71, "signup_info", "{\"signup_naver_info\":{\"text\":\"네이버로 3초 만에 가입해요\",\"bold_arr\":[\"3초\"]},"
                + "\"header_noti_unread\":{\"text\":\"지난 알림은 전체 탭에서 볼 수 있어요.\",\"text_bold_arr\":[\"전체 탭\"]}}");
        StoreState.catalogue(products);
    }

    public static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user who signs in with email and password (login type 0), signup finished and active. */
    public synchronized User addUser(String email, String password, String nickname, int sex) {
        User user = new User(nextNo++);
        user.email = email;
        user.pw = hash(password);
        user.nickname = nickname;
        user.sex = sex;
        users.put(user.no, user);
        return user;
    }

    /** A user who signs in through an SNS (login types 1-5) with that SNS's user id. */
    public synchronized User addSnsUser(int loginType, String snsId, String email, String nickname, int sex) {
        User user = addUser(email, "", nickname, sex);
        user.pw = "";
        user.loginType = loginType;
        user.snsId = snsId;
        return user;
    }

    /** Stores a PNG as the user's next photo and returns its path on this server. */
    public synchronized String addPhoto(User user, byte[] png) {
        String path = "photo/" + user.no + "_" + (user.photos.size() + 1) + ".png";
        photos.put(path, png);
        user.photos.add(path);
        return path;
    }

    public synchronized void putText(int id, String tagName, String value) {
        texts.put(id, new Text(id, tagName, value, ++textVersion));
    }

    public synchronized Survey addSurvey(String question, int voteType, String... options) {
        Survey survey = new Survey(surveys.size() + 1, question, voteType, java.util.Arrays.asList(options));
        surveys.add(survey);
        return survey;
    }

    /** A new notification to the user, numbered across all users, dated now. */
    public synchronized Notification notify(User to, String kind, int type, int senderNo, String content, String link) {
        int no = 1;
        for (User u : users.values()) for (Notification n : u.notifications) no = Math.max(no, n.no + 1);
        Notification n = new Notification(no, kind, content);
        n.type = type;
        n.senderNo = senderNo;
        n.link = link;
        n.regDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        to.notifications.add(0, n);
        return n;
    }

    public synchronized User user(int no) {
        return users.get(no);
    }

    public synchronized User userBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (User user : users.values()) {
            String v = field.equals("email") ? user.email : field.equals("sns_id") ? user.snsId
                    : field.equals("phone") ? user.phone : field.equals("nickname") ? user.nickname : null;
            if (value.equals(v)) return user;
        }
        return null;
    }
}
