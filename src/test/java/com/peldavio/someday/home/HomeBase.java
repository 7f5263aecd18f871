package com.peldavio.someday.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.AppTest;
import com.peldavio.someday.R;
import com.peldavio.someday.Screens;
import com.peldavio.someday.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.profile.ScheduleFragment;
import server.State;

/** The home area's set-up: a signed-in member, partners to match, and reading the card list and dialogs. */
abstract class HomeBase extends AppTest {
    State.User me;

    /** The stored email member; a matching member (power_on) gets the home in match mode. */
    State.User member(boolean matching) {
        me = storedEmailUser("minji@app.example", "pass1234");
        me.memberType = matching ? 2 : 1;
        me.powerOn = matching;
        return me;
    }

    /** An active man born in the given year, 175 cm, first marriage. */
    State.User man(String nickname, int birthYear) throws Exception {
        State.User u = state.addUser(nickname + "@app.example", "pw", nickname, 1);
        u.birthday = birthYear + "-05-01";
        u.profile.put("height", "175");
        return u;
    }

    MainActivity home() throws Exception {
        return (MainActivity) launch();
    }

    static ScheduleFragment schedule(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof ScheduleFragment) return (ScheduleFragment) f;
        }
        return null;
    }

    /** The rows of today's list as the list's adapter draws them, after the header. */
    static List<View> cardRows(MainActivity main) {
        ListView list = main.findViewById(R.id.schedule_list);
        List<View> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The texts of each card, joined with "|". */
    static List<String> cards(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (View row : cardRows(main)) out.add(String.join("|", allTexts(row)));
        return out;
    }

    static List<String> allTexts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** A matching member with one card taps the list footer's pause button. */
    void pauseFromTheList() throws Exception {
        member(true);
        state.home.match(me, man("준호", 1994), "2024-01-01 12:00:00");
        MainActivity main = home();
        ListView list = main.findViewById(R.id.schedule_list);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.footer_btn_close).performClick();
        Screens.settle();
    }

    /** The texts of the dialog on top, or none. */
    static List<String> dialog() {
        return topDialog() == null ? new ArrayList<>() : allTexts(topDialog().getWindow().getDecorView());
    }

    /** Clicks the button of the dialog on top that reads text, and lets the app run. */
    static void press(String text) throws Exception {
        View button = withText(topDialog().getWindow().getDecorView(), text, View::isClickable);
        if (button != null) button.performClick();
        Screens.settle();
    }
}
