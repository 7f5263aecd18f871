/*
 * Tests the power-search tab of a matching member's home: the filter form and its live count, the
 * pass check, search results, and the bookmark and like pages. powerSearch launches the home,
 * selects the second top tab and then a page of the inner tabs, and calls pass after each
 * selection so the page change and the server replies finish. page and findRecycler dig a page's
 * fragment and its RecyclerView out of nested child fragment managers. Most result tests first
 * grant a 30-day pass through formWithAPass. Bookmarks live in state.home.dibs under keys of the
 * form "viewer number:target number".
 */
package com.peldavio.someday.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The power search: the filter form and its count, the access check, results, bookmarks and likes. */
public class PowerSearchTest extends HomeBase {

    /** The power-search tab of the home, on its page (0 form, 1 results, 2 bookmarks, 3 likes). */
    MainActivity powerSearch(int page) throws Exception {
        MainActivity main = home();
        ((TabLayout) main.findViewById(R.id.simpleTabLayout)).getTabAt(1).select();
        // Waits so the power-search page is in place before the inner scrTabs is looked up.
        pass();
        // Page 0 is the form, so it needs no change of inner tab.
        if (page > 0) {
            ((TabLayout) main.findViewById(R.id.scrTabs)).getTabAt(page).select();
            pass();
        }
        return main;
    }

    /** The form of a member who holds a power-search pass. */
    MainActivity formWithAPass() throws Exception {
        // The pass runs from a past start to a far-future end, so it counts as held for the whole
        // test; member must already have set me.
        me.items.add(new server.State.Item("power_search_30_day", "2024-01-01 00:00:00", "2099-01-01 00:00:00"));
        return powerSearch(0);
    }

    /** Searches with the form's choices; the list of the results. */
    RecyclerView search(MainActivity main) throws Exception {
        // Results show up on page 1, so the list is taken from that page after the search.
        click(main, R.id.main_btn_power_search);
        pass();
        return findRecycler(page(main, 1).getView());
    }

    /** Lets a second pass, so that a pager's page change ends, and the app answer. */
    static void pass() throws Exception {
        // Advances the main looper one second and then settles.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Screens.settle();
    }

    /** The page (0-3) of the power search. */
    static Fragment page(MainActivity main, int page) {
        // Walks down three levels: the activity's first fragment (the home tabs), its child at
        // index 1 (the power-search host), then that host's child at the page index. It relies on
        // each child list keeping this order.
        Fragment tabs = main.getSupportFragmentManager().getFragments().get(0);
        return tabs.getChildFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments().get(page);
    }

    static String searchButton(MainActivity main) {
        // The button text carries the live count, such as 검색 (2명).
        return ((TextView) main.findViewById(R.id.main_btn_power_search)).getText().toString();
    }

    @Test
    public void theFormCountsTheMembersItWouldFind() throws Exception {
        member(true);
        man("준호", 1994);
        // Of two men, only this one has marriage1 1, so picking LLMarriage0 drops the count from 2
        // to 1.
        man("현우", 1990).profile.put("marriage1", 1);
        MainActivity main = powerSearch(0);
        assertEquals("검색 (2명)", searchButton(main));
        click(main, R.id.LLMarriage0);
        assertEquals("검색 (1명)", searchButton(main));
    }

    @Test
    public void theFormAndTheSearchTakeEachCriterionPicked() throws Exception {
        member(true);
        // Religion 3 is shared by the first two men and area_code1 4 by the first and third.
        // LLReligion2 narrows the count to the two with religion 3, and LLAreaD narrows it further
        // to the one also in area 4.
        man("준호", 1994).profile.put("religion", 3).put("area_code1", 4);
        man("현우", 1990).profile.put("religion", 3);
        man("민수", 1992).profile.put("area_code1", 4);
        MainActivity main = formWithAPass();
        click(main, R.id.LLReligion2);
        assertEquals("검색 (2명)", searchButton(main));
        click(main, R.id.LLAreaD);
        assertEquals("검색 (1명)", searchButton(main));
        // allTexts gathers every visible non-empty TextView in the result list, so names can be
        // checked directly.
        List<String> shown = allTexts(search(main));
        assertTrue(shown.toString(), shown.contains("준호") && !shown.contains("현우") && !shown.contains("민수"));
    }

    @Test
    public void membersAlreadyViewedAreCountedAndShowTheirViews() throws Exception {
        member(true);
        // views maps a user number to a view count, here 2 for the first man. With one man viewed
        // and one not, each of the form's two count texts reads (1명).
        me.views.put(man("준호", 1994).no, 2);
        man("현우", 1990);
        MainActivity main = formWithAPass();
        assertEquals("(1명)|(1명)", text(main, R.id.firstCountText) + "|" + text(main, R.id.secondCountText));
        // LLChecked0 leaves only the viewed member, and his result row shows his view count, 2.
        click(main, R.id.LLChecked0);
        assertEquals("검색 (1명)", searchButton(main));
        List<String> shown = allTexts(search(main));
        assertTrue(shown.toString(), shown.contains("준호") && shown.contains("2") && !shown.contains("현우"));
    }

    @Test
    public void searchingWithoutThePassOffersToBuyIt() throws Exception {
        member(true);
        man("준호", 1994);
        MainActivity main = powerSearch(0);
        // Without a pass the search button opens a purchase dialog instead of searching. Pressing
        // its button pushes a page whose sku argument is the 30-day pass.
        click(main, R.id.main_btn_power_search);
        assertTrue(dialog().toString(), dialog().contains("30일 이용권 구매"));
        press("30일 이용권 구매");
        Fragment top = main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals("power_search_30_day", top.getArguments().getString("sku"));
    }

    @Test
    public void resultsShowTheFoundMembersAndBookmarkOne() throws Exception {
        member(true);
        server.State.User junho = man("준호", 1994);
        man("현우", 1990).profile.put("marriage1", 1);
        MainActivity main = formWithAPass();
        click(main, R.id.LLMarriage0);
        RecyclerView results = search(main);
        List<String> shown = allTexts(results);
        assertTrue(shown.toString(), shown.contains("준호") && !shown.contains("현우"));
        // The dibs button on the first result row stores a key of the two user numbers joined by a
        // colon and shows a toast.
        results.getChildAt(0).findViewById(R.id.IB_dibs).performClick();
        Screens.settle();
        assertTrue(state.home.dibs.containsKey(me.no + ":" + junho.no));
        assertEquals("찜했어요.", ShadowToast.getTextOfLatestToast());
    }

    /** The bookmarks page, listing Junho, whom the member bookmarked. */
    private MainActivity junhoBookmarked() throws Exception {
        member(true);
        server.State.User junho = man("준호", 1994);
        // Seeds the bookmark straight into the server state, under the same viewer:target key that
        // the dibs button writes.
        state.home.dibs.put(me.no + ":" + junho.no, "2024-01-01 00:00:00");
        MainActivity main = powerSearch(2);
        assertTrue(allTexts(findRecycler(page(main, 2).getView())).contains("준호"));
        return main;
    }

    @Test
    public void theBookmarksPageListsAndRemovesBookmarks() throws Exception {
        MainActivity main = junhoBookmarked();
        RecyclerView list = findRecycler(page(main, 2).getView());
        // Tapping the dibs button on a listed bookmark removes it on the server and drops the row
        // from the list.
        list.getChildAt(0).findViewById(R.id.IB_dibs).performClick();
        Screens.settle();
        assertTrue(state.home.dibs.isEmpty());
        assertTrue(allTexts(list).toString(), !allTexts(list).contains("준호"));
    }

    @Test
    public void theLikesPageListsWhoLikedMe() throws Exception {
        member(true);
        // A like stored on the other user under my number means he liked me; the second man sent
        // nothing and must not be listed.
        man("준호", 1994).likes.put(me.no, "like");
        man("현우", 1990);
        MainActivity main = powerSearch(3);
        List<String> shown = allTexts(findRecycler(page(main, 3).getView()));
        assertTrue(shown.toString(), shown.contains("준호") && !shown.contains("현우"));
    }

    @Test
    public void aLikeReturnedShowsItsDayAndTheSendersContact() throws Exception {
        member(true);
        server.State.User junho = man("준호", 1994);
        junho.likes.put(me.no, "like");
        junho.likeDates.put(me.no, "2024-05-03");
        junho.contact.put("contact_type_mine", 2).put("contact_value_mine", "junho_talk");
        // Both sides like each other, so the row shows the like's day in month/day(weekday) form
        // along with the sender's contact value.
        me.likes.put(junho.no, "like");
        MainActivity main = powerSearch(3);
        List<String> shown = allTexts(findRecycler(page(main, 3).getView()));
        assertTrue(shown.toString(), shown.contains("5/3(금)") && shown.contains("junho_talk"));
    }

    @Test
    public void aBookmarkWithEmptyInterviewAnswersIsListed() throws Exception {
        member(true);
        server.State.User junho = man("준호", 1994);
        // Both interview answers are empty strings, and the row must still build and list the
        // name.
        junho.profile.put("interview_1", "").put("interview_2", "");
        state.home.dibs.put(me.no + ":" + junho.no, "2024-01-01 00:00:00");
        MainActivity main = powerSearch(2);
        assertTrue(allTexts(findRecycler(page(main, 2).getView())).contains("준호"));
    }

    @Test
    public void likesOfOneDayShowOneDateHeaderAcrossSlices() throws Exception {
        member(true);
        // All twenty-one likes share one day, so the date header must appear only once, even after
        // scrolling has loaded more rows.
        for (int i = 0; i < 21; i++) {
            server.State.User u = man("회원" + i, 1990);
            u.likes.put(me.no, "like");
            u.likeDates.put(me.no, "2024-05-03");
        }
        MainActivity main = powerSearch(3);
        RecyclerView list = findRecycler(page(main, 3).getView());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        pass();
        RecyclerView.Adapter adapter = list.getAdapter();
        // The count of 22 is the 21 likes plus one more row. The loop skips the last position and
        // binds every other row into a fresh holder, counting the rows that show the day.
        assertEquals(22, adapter.getItemCount());
        int headers = 0;
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            // Building and binding each row off screen means rows that were not laid out after the
            // scroll are still checked.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (allTexts(holder.itemView).contains("5/3(금)")) headers++;
        }
        assertEquals(1, headers);
    }

    @Test
    public void aBookmarksReloadWithoutAListEmptiesThePage() throws Exception {
        MainActivity main = junhoBookmarked();
        RecyclerView list = findRecycler(page(main, 2).getView());
        // After the first load, the bookmark reply carries a zero total and no list field.
        // Switching to likes and back reloads the page, which must then be empty.
        server.on("search/dibs_list", r -> new JSONObject().put("result_value", 0).put("total_amt", "0"));
        ((TabLayout) main.findViewById(R.id.scrTabs)).getTabAt(3).select();
        pass();
        ((TabLayout) main.findViewById(R.id.scrTabs)).getTabAt(2).select();
        pass();
        assertTrue(allTexts(list).toString(), !allTexts(list).contains("준호"));
    }

    @Test
    public void aFlingToTheEndLoadsTheNextBookmarksAndLikesOnce() throws Exception {
        member(true);
        for (int i = 0; i < 21; i++) {
            server.State.User u = man("회원" + i, 1990);
            state.home.dibs.put(me.no + ":" + u.no, "2024-01-01 00:00:00");
            u.likes.put(me.no, "like");
            u.likeDates.put(me.no, "2024-05-03");
        }
        MainActivity main = powerSearch(2);
        RecyclerView bookmarks = findRecycler(page(main, 2).getView());
        flingToTheEnd(bookmarks);
        // One fling must add one further load only, so 21 bookmarks end at 22 items; the same
        // count is then checked for likes.
        assertEquals(22, bookmarks.getAdapter().getItemCount());
        ((TabLayout) main.findViewById(R.id.scrTabs)).getTabAt(3).select();
        pass();
        RecyclerView likes = findRecycler(page(main, 3).getView());
        flingToTheEnd(likes);
        assertEquals(22, likes.getAdapter().getItemCount());
    }

    /** Several scroll events at the end of the list before the next slice arrives, as a fling gives. */
    static void flingToTheEnd(RecyclerView list) throws Exception {
        // Scrolls far past the end and then one step back and forth, giving several end-of-list
        // scroll events before pass lets the next slice arrive.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        pass();
    }

    @Test
    public void searchingWhenNobodyFitsOnlySaysSo() throws Exception {
        member(true);
        // The only man has marriage1 1, so LLMarriage0 leaves a count of 0, and the search shows a
        // notice with no results.
        man("현우", 1990).profile.put("marriage1", 1);
        MainActivity main = formWithAPass();
        click(main, R.id.LLMarriage0);
        assertEquals("검색 (0명)", searchButton(main));
        click(main, R.id.main_btn_power_search);
        assertTrue(dialog().toString(), dialog().contains("조건에 맞는 회원이 없어요. 검색 조건을 바꿔 보세요."));
        assertEquals(0, findRecycler(page(main, 1).getView()).getAdapter().getItemCount());
    }

    static RecyclerView findRecycler(android.view.View v) {
        // Depth-first search that returns the first RecyclerView it meets, including the given
        // view itself, or null when there is none.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findRecycler(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
