/*
 * Drives the survey screens and the love-style test through Robolectric, against the server state
 * inherited from PartnerTest. Before each test, three surveys are added in order, and the tests
 * refer to them as survey 1, 2 and 3. Most tests launch the main activity and open either the home
 * summary or the survey tab. They then check the texts shown, the votes stored on me and partner,
 * or the server calls made. The helpers are meant to run in order: summary returns the refreshed
 * home page, and myVotes scrolls that page's SurveyFragment list to its end so the later rows get
 * drawn.
 */
package com.peldavio.someday.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.R;
import com.peldavio.someday.fragment.lovestyle.LoveStyleIntroActivity;
import com.peldavio.someday.fragment.lovestyle.LoveStyleTestActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import app.api.ApiClient;
import app.profile.SurveyFragment;
import app.profile.SurveyPageFragment;

/** Surveys and the love-style test: the summary, the survey lists, voting, and the test itself. */
public class SurveyTest extends PartnerTest {

    /**
     * Runs before every test, so the survey numbers used as vote keys below follow the order of
     * these three calls.
     */
    @Before
    public void surveys() {
        state.addSurvey("주말 데이트로 좋은 곳은?", 0, "영화관", "공원", "맛집");
        state.addSurvey("연락은 얼마나 자주?", 1, "수시로", "하루 한 번", "가끔");
        state.addSurvey("첫 만남에 어울리는 곳은?", 0, "카페", "식당");
    }

    /** Home's fourth tab: the love-style and survey summary. */
    private Fragment summary(Activity main) throws Exception {
        // Page 2 is read again after the tap instead of being reused, so the caller gets whichever
        // fragment the tap leaves there.
        tap(page(main, 2), R.id.view_btn_heart_history);
        return page(main, 2);
    }

    /** The summary's list of my votes, scrolled to its end. */
    private static ListView myVotes(Fragment home) throws Exception {
        ListView votes = child(home, SurveyFragment.class).getView().findViewById(R.id.listView);
        // Selecting the last index makes the ListView lay out its final rows, and drawn then lets
        // that layout run before the rows are read.
        votes.setSelection(votes.getCount() - 1);
        drawn(home.getActivity());
        return votes;
    }

    @Test
    public void summaryShowsMyLoveStyleAndMyVotes() throws Exception {
        // This is a fixed answer string of fifty comma-separated values; the first assertion
        // expects the summary to show both 100% and 0% for it.
        me.loveStyle = "1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0";
        // Both flags mark me as having voted, so the summary has a love-style part and a list of
        // my votes to show.
        me.profile.put("is_love_styles_vote", true).put("is_survey_vote", true);
        me.votes.put(1, "12");
        // Me and partner vote on survey 1 with different values, so each chosen option holds one
        // of the two votes, which is why 50% is expected.
        partner.votes.put(1, "13");
        Fragment home = summary(launch());
        List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.contains("100%") && shown.contains("0%"));
        myVotes(home);
        // The survey row only exists after myVotes has scrolled the list, so the texts are read a
        // second time.
        shown = texts(home);
        assertTrue(shown.toString(), shown.contains("Q. 주말 데이트로 좋은 곳은?") && shown.contains("50%"));
    }

    @Test
    public void surveysAreListedByTab() throws Exception {
        Activity main = click(launch(), R.id.main_tab_3);
        drawn(main);
        // The survey tab's list is found at page index 8 of the main activity.
        Fragment surveys = page(main, 8);
        List<String> all = texts(surveys);
        assertTrue(all.toString(), all.contains("Q. 주말 데이트로 좋은 곳은?") && all.contains("Q. 첫 만남에 어울리는 곳은?"));
        tap(surveys, R.id.survey_tab_2);
        List<String> light = texts(surveys);
        // The second tab shows the third survey but not the first, so the list really changed with
        // the tab.
        assertTrue(light.toString(), light.contains("Q. 첫 만남에 어울리는 곳은?") && !light.contains("Q. 주말 데이트로 좋은 곳은?"));
    }

    /** Scrolled to its end page after page, the list holds each survey once. */
    @Test
    public void laterPagesListEachSurveyOnce() throws Exception {
        // Surveys 4 to 70 are added, so together with the three from setup there are 70, more than
        // fit on the first page.
        for (int no = 4; no <= 70; no++) state.addSurvey("설문 " + no, 0, "네", "아니요");
        Activity main = click(launch(), R.id.main_tab_3);
        drawn(main);
        ListView list = child(page(main, 8), SurveyPageFragment.class).getView().findViewById(R.id.survey_list);
        // Scrolls to the last row and redraws until one pass adds no rows. n holds the count from
        // before the draw, and the loop ends when the count after drawn equals it. Starting at -1
        // forces at least one pass: for example, 20 rows go to 40, then to 60, then to 70, and a
        // final pass leaves 70.
        for (int n = -1; n != list.getCount(); drawn(main)) list.setSelection((n = list.getCount()) - 1);
        List<String> listed = surveyQuestions(list);
        assertEquals(70, listed.size());
        // 70 entries checks that nothing was lost, and a set of 70 checks that no page was
        // appended twice.
        assertEquals(70, new java.util.HashSet<>(listed).size());
    }

    @Test
    public void voteIsCountedAndItsResultShown() throws Exception {
        // The partner already chose option 1 of survey 1, so after my vote on the second option
        // the first two options hold one vote each, giving the 50% in the expected text.
        partner.votes.put(1, "11");
        Activity main = click(launch(), R.id.main_tab_3);
        drawn(main);
        touch(page(main, 8).getView(), "Q. 주말 데이트로 좋은 곳은?");
        // Opening a survey shows its vote page at index 9, and casting the vote shows the result
        // page at index 10.
        Fragment vote = page(main, 9);
        // The option is touched through the row containing its text, on its selection image.
        touch(vote.getView(), "공원", R.id.iv_);
        tap(vote, R.id.imageViewVote);
        // Voting on the second option of survey 1 is stored as "12".
        assertEquals("12", me.votes.get(1));
        assertEquals("[Q. 주말 데이트로 좋은 곳은?, 영화관  1명 (50%), ✔ 공원  1명 (50%), 맛집  0명 (0%)]", texts(page(main, 10)).toString());
    }

    @Test
    public void lockOnMyVoteMakesItSecret() throws Exception {
        me.profile.put("is_survey_vote", true);
        me.votes.put(1, "12");
        // The lock is the checkImageView in the row of survey 1, and tapping it gives my stored
        // vote the ":secret" suffix.
        touch(myVotes(summary(launch())), "Q. 주말 데이트로 좋은 곳은?", R.id.checkImageView);
        assertEquals("12:secret", me.votes.get(1));
    }

    /** Votes on survey 1 long ago and on survey 2 today. */
    private void anOldVoteAndOneOfToday() throws Exception {
        me.profile.put("is_survey_vote", true);
        me.votes.put(1, "12");
        // A fixed date in the past keeps this vote out of the today tab.
        me.voteDates.put(1, "2020-01-01");
        me.votes.put(2, "21");
        // Today's date, in the yyyy-MM-dd form the state keeps, makes vote 2 count as today's.
        me.voteDates.put(2, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
    }

    @Test
    public void todayTabListsOnlyTodaysVotes() throws Exception {
        anOldVoteAndOneOfToday();
        Fragment home = summary(launch());
        tap(child(home, SurveyFragment.class), R.id.tabTodayLayout);
        assertEquals("[연락은 얼마나 자주?]", surveyQuestions(myVotes(home)).toString());
    }

    /** Before any tab is tapped, my votes are asked for with the all tab ("-1"). */
    @Test
    public void firstListOfMyVotesAsksForAllTabs() throws Exception {
        me.profile.put("is_survey_vote", true);
        List<String> tabs = new CopyOnWriteArrayList<>();
        // Every call to this endpoint records its tab parameter and gets back an empty list, so
        // only the requests themselves are observed.
        server.on("getSurveyVoteAllHistory_v2", r -> {
            tabs.add(r.str("tab"));
            return new JSONObject().put("result_value", 0).put("list_data", new JSONArray());
        });
        summary(launch());
        // The isEmpty check is needed because allMatch is true on an empty stream, which would let
        // the test pass with no call made.
        assertTrue(tabs.toString(), !tabs.isEmpty() && tabs.stream().allMatch("-1"::equals));
    }

    /** The last row drawn twice before the next page has come asks for that page once. */
    @Test
    public void nextPageOfMyVotesIsListedOnce() throws Exception {
        me.profile.put("is_survey_vote", true);
        for (int no = 4; no <= 31; no++) state.addSurvey("설문 " + no, 0, "네", "아니요");
        // Each of the 31 surveys gets a vote of no*10+1, for example "51" for survey 5, so all 31
        // appear in my list across more than one page.
        for (int no = 1; no <= 31; no++) me.votes.put(no, String.valueOf(no * 10 + 1));
        Fragment home = summary(launch());
        ListView votes = child(home, SurveyFragment.class).getView().findViewById(R.id.listView);
        synchronized (state) {
            // The server answers only after both layouts.
            for (int i = 0; i < 2; i++) {
                votes.setSelection(votes.getCount() - 1);
                votes.invalidateViews();
                // Moves the main looper 100 ms forward so the list's scroll handling runs after
                // each layout.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            OkHttpClient http = (OkHttpClient) ApiClient.getInstance().callFactory();
            // Only requests still in flight are counted, and exactly one for this endpoint means
            // the second layout sent no duplicate page request.
            assertEquals(1, http.dispatcher().runningCalls().stream()
                    .filter(call -> call.request().url().encodedPath().endsWith("/getSurveyVoteAllHistory_v2")).count());
        }
        // Once the block has released state, later lets the held answer arrive and the list draw
        // it.
        later();
        List<String> listed = surveyQuestions(votes);
        assertEquals(31, listed.size());
        assertEquals(31, new java.util.HashSet<>(listed).size());
    }

    /** A tab tapped while the list of another is on its way lists only its own votes. */
    @Test
    public void tabTappedBeforeTheListCameListsOnlyItsVotes() throws Exception {
        anOldVoteAndOneOfToday();
        Fragment home = summary(launch());
        View surveys = child(home, SurveyFragment.class).getView();
        surveys.findViewById(R.id.tabAllLayout).performClick();
        // Both tabs are clicked back to back, so the all list is still on its way when today is
        // chosen, and its late answer must not replace today's rows.
        surveys.findViewById(R.id.tabTodayLayout).performClick();
        assertEquals("[연락은 얼마나 자주?]", surveyQuestions(myVotes(home)).toString());
    }

    @Test
    public void loveStyleTestIsTaken() throws Exception {
        Activity main = launch();
        Fragment home = summary(main);
        tap(home, R.id.overlayDescTextView);
        // The overlay starts the intro for a result. Robolectric only records that start, so the
        // intent is replayed by building the activity from it.
        Intent toIntro = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity intro = Robolectric.buildActivity(LoveStyleIntroActivity.class, toIntro).setup().get();
        intro.findViewById(R.id.lovestyle_btn_start).performClick();
        Intent toTest = shadowOf(intro).getNextStartedActivityForResult().intent;
        Activity test = Robolectric.buildActivity(LoveStyleTestActivity.class, toTest).setup().get();
        later();
        int questions = 0;
        // Answers yes until the test activity finishes by itself, counting one question per tap.
        for (; !test.isFinishing(); questions++) {
            test.findViewById(R.id.lovestyle_btn_yes).performClick();
            later();
        }
        assertEquals("three of the fifty are answered with others", 47, questions);
        assertEquals(String.join(",", java.util.Collections.nCopies(50, "1")), me.loveStyle);
        assertEquals("hearts for the first test", 5, me.hearts);
        // Results are passed back by hand, first from test to intro and then from intro to main,
        // the order a device would deliver them, so that the summary refreshes.
        shadowOf(intro).receiveResult(toTest, shadowOf(test).getResultCode(), null);
        shadowOf(main).receiveResult(toIntro, shadowOf(intro).getResultCode(), null);
        later();
        View summary = child(home, SurveyFragment.class).getView();
        assertEquals("100%", ((TextView) summary.findViewById(R.id.subject0TextView)).getText().toString());
        // After a completed test, the summary shows the 100% result and the again text.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.againTextView).getVisibility());
    }
}
