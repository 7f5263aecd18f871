// Replacement for the app's backend: the server's data for the more tab (notices, FAQ, inquiries,
// meet-prevent lists, withdraw answers), kept in memory as part of State.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoreState {

    /** A notice (getNoticeList) or an FAQ entry (getFaqList); date is "yyyy-MM-dd HH:mm:ss". */
    public static class Post {
        public final int no;
        public final String title;
        public final String detail;
        public final String date;
        public final Set<Integer> readBy = new HashSet<>();

        public Post(int no, String title, String detail, String date) {
            this.no = no;
            this.title = title;
            this.detail = detail;
            this.date = date;
        }
    }

    /** A 1:1 inquiry (type 0) or proposal (type 1) with the names of its photo parts. */
    public static class Inquiry {
        public final int type;
        public final String content;
        public final List<String> photos = new ArrayList<>();

        Inquiry(int type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    /** The newest app version in the store (app/check_version). */
    public String latestVersion = "4.4.1";
    public final List<Post> notices = new ArrayList<>();
    public final List<Post> faqs = new ArrayList<>();
    public final List<Inquiry> inquiries = new ArrayList<>();
    /** Per user: the company names and the phone numbers ("prefix-number") not to be matched with. */
    public final Map<Integer, List<String>> companies = new HashMap<>();
    public final Map<Integer, List<String>> phones = new HashMap<>();
    /** Per user: the answers to the withdraw message ("msgNo:Y|N") and the withdraw reason. */
    public final Map<Integer, List<String>> withdrawAnswers = new HashMap<>();
    public final Map<Integer, String> withdrawReasons = new HashMap<>();

    public Post addNotice(String title, String detail, String date) {
        Post post = new Post(notices.size() + 1, title, detail, date);
        notices.add(0, post);
        return post;
    }

    public Post addFaq(String title, String detail) {
        Post post = new Post(faqs.size() + 1, title, detail, "");
        faqs.add(post);
        return post;
    }
}
