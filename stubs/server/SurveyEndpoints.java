// Replacement for the app's backend: the endpoints of the survey jobs (see ReplacementServer):
// surveys and their votes, the love-style test, and the hearts each action earns.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

final class SurveyEndpoints {
    /** Hearts earned (heart_savelist "0".."20"): 0 a charm score, 2 the love-style test, 3 every 4 survey votes, ... */
    static final int[] HEARTS = {PartnerEndpoints.RATE_HEARTS, 3, 5, 2, 10, 5, 5, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /** The six love styles; the test's question i belongs to style i % 6. */
    static final String[] STYLES = {"친구 같은 사랑", "헌신하는 사랑", "논리적인 사랑", "소유하는 사랑", "정열적인 사랑", "자유로운 사랑"};

    static void register(ReplacementServer s) {
        State state = s.state;

        s.on("heart_savelist", r -> {
            JSONObject answer = new JSONObject().put("result_value", 0).put("result_msg", "");
            for (int i = 0; i < HEARTS.length; i++) answer.put(String.valueOf(i), new JSONObject().put("heart_cnt", String.valueOf(HEARTS[i])));
            return answer;
        });

        // Tab "-1" is every survey, another tab the surveys n with n % 3 == tab.
        s.on("getSurveyQuestions", r -> {
            State.User user = state.user(r.num("user_no"));
            JSONArray list = new JSONArray();
            int skip = r.num("offset");
            for (State.Survey survey : state.surveys) {
                if (!r.str("tab").equals("-1") && survey.no % 3 != r.num("tab")) continue;
                if (skip-- > 0) continue;
                if (list.length() == r.num("count")) break;
                list.put(survey(state, survey, user, null));
            }
            return new JSONObject().put("result_value", 0).put("list_data", list);
        });

        // One vote per survey (":secret" added when vote_value is 1), with its day; every 4th vote
        // earns hearts. Sent again for a voted survey, it changes only the secrecy.
        s.on("voteSurvey", r -> {
            State.User user = state.user(r.num("user_no"));
            State.Survey survey = r.num("survey_no") < 1 || r.num("survey_no") > state.surveys.size() ? null : state.surveys.get(r.num("survey_no") - 1);
            if (user == null || survey == null || r.str("option_nos").isEmpty()) {
                return new JSONObject().put("result_value", 1).put("message", "투표할 수 없어요.");
            }
            String vote = user.votes.get(survey.no);
            user.votes.put(survey.no, (vote == null ? r.str("option_nos") : vote.replace(":secret", ""))
                    + (r.str("vote_value").equals("1") ? ":secret" : ""));
            if (vote != null) return new JSONObject().put("result_value", 0).put("heart_cnt", user.hearts);
            user.voteDates.put(survey.no, HomeEndpoints.date(0).substring(0, 10));
            user.profile.put("is_survey_vote", true);
            if (user.votes.size() % 4 == 0) user.hearts += HEARTS[3];
            return new JSONObject().put("result_value", 0).put("heart_cnt", user.hearts);
        });

        s.on("survey/result", r -> {
            State.User user = state.user(r.num("user_no"));
            State.Survey survey = r.num("survey_no") < 1 || r.num("survey_no") > state.surveys.size() ? null : state.surveys.get(r.num("survey_no") - 1);
            if (survey == null) return new JSONObject().put("result_value", 1);
            JSONObject row = survey(state, survey, user, null);
            return new JSONObject().put("result_value", 0).put("options", row.get("vote_option")).put("vote_user_cnt", row.get("vote_user_cnt"));
        });

        // The surveys the member (target_user_no) voted on, with the user's own choices. Tab "0"
        // (today / day), "1" (recent / week) and "2" (total / month) keep the votes of the last 1,
        // 7 and 30 days; any other tab keeps all.
        s.on("getSurveyVoteAllHistory_v2", r -> {
            State.User user = state.user(r.num("user_no"));
            State.User member = state.user(r.num("target_user_no"));
            int days = r.str("tab").equals("0") ? 1 : r.str("tab").equals("1") ? 7 : r.str("tab").equals("2") ? 30 : 0;
            JSONArray list = new JSONArray();
            int skip = r.num("offset");
            for (State.Survey survey : state.surveys) {
                String day = member == null ? null : member.voteDates.get(survey.no);
                if (member == null || !member.votes.containsKey(survey.no)
                        || days > 0 && (day == null || day.compareTo(HomeEndpoints.date(1 - days).substring(0, 10)) < 0)) continue;
                if (skip-- > 0) continue;
                if (list.length() == r.num("count")) break;
                list.put(survey(state, survey, user, member));
            }
            return new JSONObject().put("result_value", 0).put("list_data", list);
        });

        s.on("getLoveStylesQuestions", r -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < 50; i++) {
                String style = STYLES[i % 6];
                list.put(new JSONObject().put("no", i + 1).put("type", i % 6)
                        .put("content", (i + 1) + ". 나는 '" + style + "'을 바라는 편이다.").put("bold_arr", new JSONArray().put(style)));
            }
            return new JSONObject().put("result_value", 0).put("list_data", list);
        });

        // Fifty answers "1"/"0"; the first test earns hearts.
        s.on("saveLoveStylesVoteResult", r -> {
            State.User user = state.user(r.num("user_no"));
            List<String> answers = Arrays.asList(r.str("answers").split(","));
            if (user == null || answers.size() != 50) return new JSONObject().put("result_value", 1).put("message", "답을 모두 골라 주세요.");
            if (user.loveStyle.isEmpty()) user.hearts += HEARTS[2];
            user.loveStyle = r.str("answers");
            user.profile.put("is_love_styles_vote", true);
            return new JSONObject().put("result_value", 0).put("heart_cnt", user.hearts);
        });

        // The member's answers, each with the style of its question.
        s.on("getLoveStylesVoteHistory", r -> {
            State.User user = state.user(r.num("user_no"));
            JSONArray list = new JSONArray();
            if (user != null && !user.loveStyle.isEmpty()) {
                String[] answers = user.loveStyle.split(",");
                for (int i = 0; i < answers.length; i++) list.put(new JSONObject().put("type", i % 6).put("is_check", Integer.parseInt(answers[i])));
            }
            return new JSONObject().put("result_value", 0).put("list_data", list);
        });
    }

    /** A survey with its vote counts; with a member, that member's choices as the partner's. */
    private static JSONObject survey(State state, State.Survey survey, State.User user, State.User member) throws JSONException {
        String mine = user == null ? null : user.votes.get(survey.no);
        String theirs = member == null ? null : member.votes.get(survey.no);
        int voters = 0;
        int[] counts = new int[survey.options.size()];
        for (State.User u : state.users.values()) {
            String vote = u.votes.get(survey.no);
            if (vote == null) continue;
            voters++;
            for (int i = 0; i < counts.length; i++) if (chose(vote, survey.no * 10 + i + 1)) counts[i]++;
        }
        JSONArray options = new JSONArray();
        for (int i = 0; i < counts.length; i++) {
            int no = survey.no * 10 + i + 1;
            options.put(new JSONObject().put("no", no).put("content", survey.options.get(i)).put("selected_user_cnt", counts[i])
                    .put("is_my_selected", chose(mine, no)).put("is_partner_selected", chose(theirs, no)));
        }
        return new JSONObject().put("no", survey.no).put("question", survey.question).put("vote_type", survey.voteType)
                .put("is_vote", mine != null).put("is_my_vote", mine != null).put("is_partner_vote", theirs != null)
                .put("vote_user_cnt", voters).put("vote_secret", theirs != null && theirs.endsWith(":secret") ? "1" : "0")
                .put("nickname", member == null ? "" : member.nickname).put("vote_option", options);
    }

    private static boolean chose(String vote, int option) {
        return vote != null && Arrays.asList(vote.split(":")[0].split(",")).contains(String.valueOf(option));
    }
}
