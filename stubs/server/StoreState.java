// Replacement for the app's backend: the store's data (StoreEndpoints): the catalogue, the store
// receipts already credited, the couple reviews, and what each member claimed or asked for.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoreState {
    /** Order ids of the store receipts already credited. */
    public final Set<String> orders = new HashSet<>();
    /** What each member paid through the store, in won. */
    public final Map<Integer, Integer> paid = new HashMap<>();
    /** Heart rewards each member was given (reward type 16 review, save types ...) and asked for. */
    public final Map<Integer, Set<Integer>> rewards = new HashMap<>();
    public final List<String> heartRequests = new ArrayList<>();
    /** The couple reviews, newest first: f_nickname, f_sex, global_age, f_area_code1, f_review_day, f_review_msg, marriage. */
    public final List<JSONObject> reviews = new ArrayList<>();
    /** The free-heart actions by save type: title, heart count, message. */
    public final Map<Integer, String[]> actions = new LinkedHashMap<>();

    StoreState() {
        review("지훈", 1, 33, 1, "2024-05-02", "썸데이에서 만나 결혼까지 했어요.", true);
        review("수아", 2, 29, 2, "2024-04-20", "좋은 사람을 만나 잘 지내고 있어요.", false);
        review("민호", 1, 31, 1, "2024-03-11", "첫 만남부터 잘 통했어요.", false);
        actions.put(2, new String[]{"인터뷰 답변하기", "5", ""});
        actions.put(4, new String[]{"설문 참여하기", "2", ""});
        actions.put(5, new String[]{"커플 성공 리뷰 남기기", "30", ""});
        actions.put(6, new String[]{"사용 리뷰 남기기", "10", ""});
        actions.put(16, new String[]{"페이스북 좋아요! 하기", "5", "페이지에 좋아요! 하시면 확인 후 하트를 드려요."});
    }

    private void review(String nickname, int sex, int age, int area, String day, String msg, boolean marriage) {
        try {
            reviews.add(new JSONObject().put("f_nickname", nickname).put("f_sex", String.valueOf(sex)).put("global_age", age)
                    .put("f_area_code1", area).put("f_review_day", day).put("f_review_msg", msg).put("marriage", marriage));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Set<Integer> rewards(int userNo) {
        return rewards.computeIfAbsent(userNo, k -> new HashSet<>());
    }

    /** The catalogue: list items (type 0) first, then the heart packs (type 1), as the store screens read them. */
    static void catalogue(List<State.Product> products) {
        State.Product p = add(products, new State.Product(1, "like_30_day", "좋아요 30일", 0, 9900, 99),
                "30일 동안 좋아요를 마음껏 보내요.", "하루 330원");
        p.section = "이용권";
        p = add(products, new State.Product(8, "like_90_day", "좋아요 90일", 0, 24900, 249), "90일 동안 좋아요를 마음껏 보내요.", "하루 277원");
        p.days = 90;
        add(products, new State.Product(9, "like_once", "좋아요 1회권", 0, 1100, 11), "좋아요를 한 번 보내요.", "1회");
        // The power-search passes, 1,000원 a month cheaper per month more: the 60 and 90 days ones are
        // options of the 30 days one's page.
        for (int months = 1; months <= 3; months++) {
            int price = (10900 - 1000 * months) * months;
            p = add(products, new State.Product(9 + months, "power_search_" + months * 30 + "_day", "파워 검색 " + months * 30 + "일",
                    0, price, price / 100), months * 30 + "일 동안 원하는 조건의 회원을 찾아요.", months * 30 + "일");
            p.days = months * 30;
            p.visible = months == 1;
        }
        p = add(products, new State.Product(2, "ideal_type_setting_30_day", "이상형 설정 30일", 0, 5500, 50),
                "이상형 조건을 정해 소개받아요.", "하트로 구매");
        p.showPrice = false;
        p = add(products, new State.Product(3, "today_some", "오늘의 썸 +", 0, 3300, 30), "오늘의 썸을 한 명 더 소개받아요.", "1명 더");
        p.showPrice = false;
        p.section = "추가 매칭";
        for (int n : new int[]{5, 10}) {
            p = add(products, new State.Product(3 + n / 5, "today_some_x_" + n, "오늘의 썸 + " + n + "명", 0, 3000 * n, 28 * n),
                    "오늘의 썸을 " + n + "명 더 소개받아요.", n + "명 더");
            p.showPrice = false;
            p.visible = false;
        }
        // Partners among the most charming: one, or 5 as an option of its page.
        p = add(products, new State.Product(13, "charm_point_top", "매력 상위 썸 +", 0, 4400, 44), "매력 상위 회원을 한 명 더 소개받아요.", "1명 더");
        p.showPrice = false;
        p = add(products, new State.Product(14, "charm_point_top_x_5", "매력 상위 썸 + 5명", 0, 20000, 200),
                "매력 상위 회원을 5명 더 소개받아요.", "5명 더");
        p.showPrice = false;
        p.visible = false;
        add(products, new State.Product(6, "heart_10", "하트 10개", 1, 5500, 10), "하트 10개", "");
        p = add(products, new State.Product(7, "heart_30", "하트 30개", 1, 14900, 30), "하트 30개", "");
        p.bonusHearts = 3;
    }

    private static State.Product add(List<State.Product> products, State.Product p, String function, String functionShort) {
        p.function = function;
        p.functionShort = functionShort;
        p.description = function;
        products.add(p);
        return p;
    }
}
