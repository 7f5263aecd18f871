// Replacement for the app's backend: the data of the my-info jobs (MyInfoEndpoints), kept in memory.
package server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MyInfoState {
    /** Each user's interview answers by question number: question_no, answer1..5, photo [urls]. */
    public final Map<Integer, Map<Integer, JSONObject>> interviews = new HashMap<>();
    /** The scores (1-10) members gave a profile: target user no -> rater no -> score. */
    public final Map<Integer, Map<Integer, Integer>> charmRates = new HashMap<>();
    /** The scores (1-10) members gave a photo: photo no -> rater no -> score. */
    public final Map<Integer, Map<Integer, Integer>> photoRates = new HashMap<>();
    /** Each user's ideal-type priority, as the app sends it ("3-7-1-"). */
    public final Map<Integer, String> priorities = new HashMap<>();
    /** Uploaded certificate documents: user no -> cert type (0 single, 1 job, 2 academic) -> file. */
    public final Map<Integer, Map<Integer, byte[]>> certFiles = new HashMap<>();

    public synchronized Map<Integer, JSONObject> interview(int userNo) {
        return interviews.computeIfAbsent(userNo, k -> new TreeMap<>());
    }

    public synchronized Map<Integer, Integer> rates(Map<Integer, Map<Integer, Integer>> all, int no) {
        return all.computeIfAbsent(no, k -> new HashMap<>());
    }
}
