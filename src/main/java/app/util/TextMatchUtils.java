package app.util;

/** Korean initial-sound search: "ㄱㅁ" finds "김민". */
public class TextMatchUtils {
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    /** The name's initial sounds when the query is made of initials only, else the name itself. */
    public static String toSearchText(String name, String query) {
        for (char c : query.toCharArray()) {
            if (INITIALS.indexOf(c) < 0) return name.toLowerCase();
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            sb.append(c >= '가' && c <= '힣' ? INITIALS.charAt((c - '가') / 588) : c);
        }
        return sb.toString();
    }
}
