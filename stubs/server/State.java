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
        public boolean powerOn;
        public boolean notificationOn = true;
        public String pushToken = "";
        public final List<String> photos = new ArrayList<>();
        public final List<Item> items = new ArrayList<>();
        /** Matched partners' user numbers, true once the match is opened. */
        public final Map<Integer, Boolean> matches = new LinkedHashMap<>();
        public final List<Notification> notifications = new ArrayList<>();
        /** The other profile fields, under the names the server sends them. */
        public final JSONObject profile = new JSONObject();

        User(int no) {
            this.no = no;
            try {
                String flags = "1,0,0,0,0,0,0,0,0,0";
                StringBuilder life = new StringBuilder();
                for (int i = 0; i < 5; i++) life.append(i == 0 ? "" : ":").append("0,0,0,0,0,0,0,0,0,0");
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

        public Notification(int no, String kind, String content) {
            this.no = no;
            this.kind = kind;
            this.content = content;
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
    /** Push tokens registered before sign-in. */
    public final Set<String> pushTokens = new HashSet<>();
    /** Tickets that have already been sent to the notification settings guide. */
    public final Set<String> guidedTickets = new HashSet<>();
    /** The notice every user should see once after login (0: none). */
    public int noticeToSee;
    private int textVersion;
    private int nextNo = 1;

    public State() {
        putText(9, "error_etc_msg", "잠시 후 다시 시도해 주세요.");
        putText(10, "no_internet_connection_msg", "인터넷 연결을 확인해 주세요.");
        products.add(new Product(1, "heart_10", "하트 10개", 1, 5500, 10));
        products.add(new Product(2, "heart_30", "하트 30개", 1, 14900, 30));
        products.add(new Product(3, "like_30", "좋아요 30일", 2, 9900, 0));
        products.add(new Product(4, "ideal_type_setting_30", "이상형 설정 30일", 2, 9900, 0));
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
