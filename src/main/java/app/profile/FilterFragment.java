/*
 * Presents a filter screen whose selections are kept in static AppConfig fields and used to count
 * matching users from AppConfig.users. onCreateView reads the screen width and age bounds from the
 * arguments, onViewBound finds the controls and attaches the listeners, and the first onResume
 * after a view is created replays the saved filters by simulating clicks. Each toggle click or
 * age-slider change recounts the users and shows the count on the apply button. Apply writes the
 * current selections back to AppConfig and leaves the screen, while reset only clears the
 * controls.
 */
package app.profile;

import com.peldavio.someday.R;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.util.AppConfig;
import app.util.DisplayUtil;
import app.util.Logger;

import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FilterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sort-order buttons that act as a radio group through OrderButtonClickListener; saveFilters
     * stores the selected position, 0 to 4, in AppConfig.orderBy.
     */
    private Button orderButton0;
    private Button orderButton1;
    private Button orderButton2;
    private Button orderButton3;
    private Button orderButton4;

    /**
     * Like-state toggles. Buttons 0, 1, 3 and 2, in that order, fill positions 0 to 3 of the
     * like-state string, and each position is compared with a user's like_state_2 value. Button 4
     * is kept as a separate flag that admits users with like_refused set.
     */
    private Button likeButton0;
    private Button likeButton1;
    private Button likeButton2;
    private Button likeButton3;
    private Button likeButton4;

    /**
     * The two viewed toggles and the two high-charm toggles below form one OR group in
     * countMatchingUsers; with none of the four selected, the group lets every user through.
     */
    private Button viewedByMeButton;
    private Button viewedBySomeButton;

    private Button highCharmByMeButton;
    private Button highCharmBySomeButton;

    /**
     * Card-open toggles, encoded as 0 (neither), 1, 2 or 3 (both); neither and both place no
     * restriction on users.
     */
    private Button cardOpenButton1;
    private Button cardOpenButton2;
    private Button applyButton;
    private LinearLayout resetLayout;
    private AnyTextView ageRangeText;
    private CrystalRangeSeekbar ageRangeSeekbar;

    private Context appContext;
    /**
     * Bounds of the age slider, read from the arguments and used on restore and reset; saved ages
     * are applied only inside these limits.
     */
    private int someAgeMax;
    private int someAgeMin;
    private int screenWidth;
    /**
     * Guards against replaying the saved filters more than once per created view, since each
     * replayed click flips a toggle again.
     */
    private boolean filtersRestored;

    /**
     * screenIndex is set on the inherited field directly and is not put into the bundle, so the
     * caller must supply screen_width, some_age_min and some_age_max in the bundle.
     */
    public static FilterFragment newInstance(int screenIndex, Bundle bundle) {
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.setArguments(bundle);
        filterFragment.screenIndex = screenIndex;
        return filterFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        // Cleared on each new view so the next onResume restores the saved state into the newly
        // inflated, unselected buttons.
        this.filtersRestored = false;

        // appContext and screenWidth must be set before resizeCircleButtons and the listeners run,
        // which is why they are assigned before bindViews.
        this.appContext = getActivity();
        this.screenWidth = this.getArguments().getInt("screen_width");
        this.someAgeMin = this.getArguments().getInt("some_age_min");
        this.someAgeMax = this.getArguments().getInt("some_age_max");

        super.bindViews(view, inflater, container);
        super.setTitle(getString(R.string.filter_title));
        super.setLeftButton(true, R.drawable.ic_close);
        // The bottom area is hidden while this screen is shown and made visible again in
        // onDestroy.
        super.setBottomVisibility(View.GONE);
        super.setHeader(false, 0,false,"");
        super.setOverlayVisible(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.setBottomVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restoring calls callOnClick on the toggles, so running it on every resume would switch
        // them back off; the flag limits it to the first resume.
        if (!this.filtersRestored) {
            this.filtersRestored = true;
            this.restoreFilters();
        }
        if (AppConfig.showSpinner) {
            super.setSpinnerVisible(true);
        }
    }

    @Override
    public void onViewBound(View view) {
        this.orderButton0 = (Button) view.findViewById(R.id.filter_btn_order_0);
        this.orderButton1 = (Button) view.findViewById(R.id.filter_btn_order_1);
        this.orderButton2 = (Button) view.findViewById(R.id.filter_btn_order_2);
        this.orderButton3 = (Button) view.findViewById(R.id.filter_btn_order_3);
        this.orderButton4 = (Button) view.findViewById(R.id.filter_btn_order_4);
        // Sizes the five order buttons as soon as they are found, before the other controls are
        // bound.
        this.resizeCircleButtons();
        this.applyButton = (Button) view.findViewById(R.id.filter_btn_apply);
        this.applyButton.setOnClickListener(this);
        // One shared listener lets the order buttons clear one another. Order changes do not
        // recount users, because the count ignores ordering.
        OrderButtonClickListener listener = new OrderButtonClickListener();
        this.orderButton0.setOnClickListener(listener);
        this.orderButton1.setOnClickListener(listener);
        this.orderButton2.setOnClickListener(listener);
        this.orderButton3.setOnClickListener(listener);
        this.orderButton4.setOnClickListener(listener);
        this.likeButton1 = (Button) view.findViewById(R.id.filter_btn_like_1);
        this.likeButton2 = (Button) view.findViewById(R.id.filter_btn_like_2);
        this.likeButton3 = (Button) view.findViewById(R.id.filter_btn_like_3);
        this.likeButton4 = (Button) view.findViewById(R.id.filter_btn_like_4);
        this.likeButton0 = (Button) view.findViewById(R.id.filter_btn_like_0);
        // Every filter toggle shares this listener, so each click flips its state and updates the
        // matching-user count on the apply button.
        FilterToggleClickListener listener2 = new FilterToggleClickListener();
        this.likeButton1.setOnClickListener(listener2);
        this.likeButton2.setOnClickListener(listener2);
        this.likeButton3.setOnClickListener(listener2);
        this.likeButton4.setOnClickListener(listener2);
        this.likeButton0.setOnClickListener(listener2);
        this.viewedBySomeButton = (Button) view.findViewById(R.id.filter_btn_viewed_by_some);
        this.viewedByMeButton = (Button) view.findViewById(R.id.filter_btn_viewed_by_me);
        this.highCharmBySomeButton = (Button) view.findViewById(R.id.filter_btn_high_charm_by_some);
        this.highCharmByMeButton = (Button) view.findViewById(R.id.filter_btn_high_charm_by_me);
        this.viewedBySomeButton.setOnClickListener(listener2);
        this.viewedByMeButton.setOnClickListener(listener2);
        this.highCharmBySomeButton.setOnClickListener(listener2);
        this.highCharmByMeButton.setOnClickListener(listener2);
        this.cardOpenButton1 = (Button) view.findViewById(R.id.filter_btn_card_open_1);
        this.cardOpenButton2 = (Button) view.findViewById(R.id.filter_btn_card_open_2);
        this.cardOpenButton1.setOnClickListener(listener2);
        this.cardOpenButton2.setOnClickListener(listener2);
        this.ageRangeText = (AnyTextView) view.findViewById(R.id.filter_age_range_text);
        this.ageRangeSeekbar = (CrystalRangeSeekbar) view.findViewById(R.id.filter_age_range_seekbar);
        this.resetLayout = (LinearLayout) view.findViewById(R.id.filter_reset_layout);
        this.resetLayout.setOnClickListener(this);
        // Fires for each slider movement, so the label and the user count, a full scan of
        // AppConfig.users, are refreshed continuously while dragging.
        this.ageRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number min, Number max) {
                FilterFragment.this.updateAgeRangeText();
                FilterFragment.this.updateApplyButtonText();
            }
        });
        this.ageRangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number min, Number max) {
            }
        });
    }   //::onViewBound

    @Override
    public void onClick(View view) {
        // Apply saves the selections and sets the global flags before going back. Reset only
        // changes the controls and leaves the saved AppConfig values as they are until the next
        // apply.
        if (view == this.applyButton) {
            this.saveFilters();
            AppConfig.filterApplied = true;
            MainActivity.initialFlag = true;
            goBack();
        }
        else if (view == this.resetLayout) {
            this.resetFilters();
        }
    }   //::onClick

    private void saveFilters() {
        // The order listener keeps at most one button selected, so at most one index is written.
        // If none is selected, AppConfig.orderBy keeps its previous value.
        Button[] lokingAtButtons = {this.orderButton0, this.orderButton1, this.orderButton2, this.orderButton3, this.orderButton4};
        for (int i = 0; i < lokingAtButtons.length; i++) {
            if (lokingAtButtons[i].isSelected()) {
                AppConfig.orderBy = i;
            }
        }
        // Like-state filter kept as four "0"/"1" flags, one per like state
        String likeState = "";
        // Positions are filled from buttons 0, 1, 3, 2; countMatchingUsers and restoreFilters use
        // the same order, so all three must change together. For example, selecting buttons 1 and
        // 3 gives "0110".
        likeState = likeState + (this.likeButton0.isSelected() ? "1" : "0");
        likeState = likeState + (this.likeButton1.isSelected() ? "1" : "0");
        likeState = likeState + (this.likeButton3.isSelected() ? "1" : "0");
        AppConfig.filterLikeState = likeState + (this.likeButton2.isSelected() ? "1" : "0");
        AppConfig.filterLike4 = this.likeButton4.isSelected();
        AppConfig.filterViewedBySome = this.viewedBySomeButton.isSelected();
        AppConfig.filterViewedByMe = this.viewedByMeButton.isSelected();
        AppConfig.filterHighCharmBySome = this.highCharmBySomeButton.isSelected();
        AppConfig.filterHighCharmByMe = this.highCharmByMeButton.isSelected();

        // Card-open encoding: both selected gives 3, only the first gives 1, only the second gives
        // 2, and neither gives 0. restoreFilters decodes the same values.
        if (this.cardOpenButton1.isSelected() && this.cardOpenButton2.isSelected()) {
            AppConfig.filterCardOpen = 3;
        } else if (this.cardOpenButton1.isSelected()) {
            AppConfig.filterCardOpen = 1;
        } else if (this.cardOpenButton2.isSelected()) {
            AppConfig.filterCardOpen = 2;
        } else {
            AppConfig.filterCardOpen = 0;
        }
        // The slider values are stored as they are, even when they equal the full range;
        // restoreFilters treats a minimum of 0 as "no saved age".
        AppConfig.filterAgeMin = this.ageRangeSeekbar.getSelectedMinValue().intValue();
        AppConfig.filterAgeMax = this.ageRangeSeekbar.getSelectedMaxValue().intValue();

        Logger.info("order_by : " + AppConfig.orderBy);
        Logger.info("filter_like_state : " + AppConfig.filterLikeState);
        Logger.info("filter_card_open_state : " + AppConfig.filterCardOpen);
        Logger.info("filter_age : " + AppConfig.filterAgeMin + " ~ " + AppConfig.filterAgeMax);
        Logger.info("view_3_times_by_me : " + AppConfig.filterViewedByMe);
        Logger.info("view_3_times_by_some : " + AppConfig.filterViewedBySome);
    }

    /**
     * Counts users that the current on-screen selections would match, without reading the saved
     * AppConfig filter values. The result is shown on the apply button.
     */
    private int countMatchingUsers() {
        // With no user list loaded, the screen starts IntroActivity, closes the task's activities
        // and reports 0.
        if (AppConfig.users == null) {
            this.startActivity(new Intent(this.activity, IntroActivity.class));
            this.activity.finishAffinity();
            return 0;
        } else {
            // Collects user_no values that have already been counted, so duplicate entries count
            // once. Entries without user_no all read as 0 through optInt and therefore count once
            // together.
            ArrayList alreadyPushedUserNos = new ArrayList();
            String likeState0 = "";
            likeState0 = likeState0 + (this.likeButton0.isSelected() ? "1" : "0");
            likeState0 = likeState0 + (this.likeButton1.isSelected() ? "1" : "0");
            likeState0 = likeState0 + (this.likeButton3.isSelected() ? "1" : "0");
            likeState0 = likeState0 + (this.likeButton2.isSelected() ? "1" : "0");
            boolean someLiked = this.likeButton4.isSelected();
            boolean someViewed = this.viewedBySomeButton.isSelected();
            boolean someViewedAWhile = this.viewedByMeButton.isSelected();
            boolean someHighed = this.highCharmBySomeButton.isSelected();
            boolean someHighedAWhile = this.highCharmByMeButton.isSelected();

            int cardOpen = 0;
            if (this.cardOpenButton1.isSelected() && this.cardOpenButton2.isSelected()) {
                cardOpen = 3;
            } else if (this.cardOpenButton1.isSelected()) {
                cardOpen = 1;
            } else if (this.cardOpenButton2.isSelected()) {
                cardOpen = 2;
            } else {
                cardOpen = 0;
            }

            int ageMin = this.ageRangeSeekbar.getSelectedMinValue().intValue();
            int ageMax = this.ageRangeSeekbar.getSelectedMaxValue().intValue();
            int galleryCount = 0;

            for (int i = 0; i < AppConfig.users.length(); i++) {
                boolean highCharmByMe;
                boolean profilePublic;
                boolean charmBySome;
                boolean viewed;
                JSONObject user = AppConfig.users.optJSONObject(i);
                int likeState = user.optInt("like_state_2");
                boolean viewedByMe = user.optBoolean("view_3_times_by_me");
                boolean viewedBySome = user.optBoolean("view_3_times_by_some");
                boolean highCharmByMe2 = user.optBoolean("high_charm_rate_by_me");
                boolean charmBySome2 = user.optBoolean("high_charm_rate_by_some");
                boolean profilePublic2 = user.optBoolean("is_profile_public");
                boolean likeRefused2 = user.optBoolean("like_refused");
                int age = user.optInt("age");
                boolean pass = false;
                // All four like flags equal, with the refused toggle off, means no like
                // restriction. For example, "0000" and "1111" both pass every user.
                if ((likeState0.equals("0000") || likeState0.equals("1111")) && !someLiked) {
                    pass = true;
                } else {
                    // Position j admits users whose like_state_2 equals j. At position 3, users
                    // with like_refused are left to the check below, so for "0001" a state-3 user
                    // with like_refused set fails unless like button 4 is selected.
                    for (int j = 0; j <= 3; j++) {
                        if (likeState0.substring(j, j + 1).equals("1") && likeState == j && (likeState != 3 || !likeRefused2)) {
                            pass = true;
                        }
                    }
                }
                // The refused toggle adds refused users on top of the like states. With flags
                // "0000" and button 4 on, only refused users pass.
                if (someLiked && likeRefused2) {
                    pass = true;
                }
                // viewed and highCharmByMe are ORed in the final test, so any one selected
                // criterion that the user meets is enough.
                if (!someViewedAWhile && !someViewed && !someHighedAWhile && !someHighed) {
                    viewed = true;
                    highCharmByMe = true;
                } else {
                    viewed = false;
                    if (someViewedAWhile && viewedByMe) {
                        viewed = true;
                    }
                    if (someViewed && viewedBySome) {
                        viewed = true;
                    }
                    highCharmByMe = false;
                    if (someHighedAWhile && highCharmByMe2) {
                        highCharmByMe = true;
                    }
                    if (someHighed && charmBySome2) {
                        highCharmByMe = true;
                    }
                }
                // cardOpen 1 keeps users whose profile is not public and 2 keeps public ones; 0
                // and 3 keep everyone.
                if (cardOpen == 0 || cardOpen == 3) {
                    profilePublic = true;
                } else if (cardOpen == 1) {
                    profilePublic = !profilePublic2;
                } else if (cardOpen == 2) {
                    profilePublic = profilePublic2;
                } else {
                    profilePublic = false;
                }
                // A slider minimum of 0 turns the age test off; otherwise both ends are inclusive,
                // so with 20 to 30 both age 20 and age 30 pass.
                if (ageMin != 0) {
                    charmBySome = ageMin <= age && age <= ageMax;
                } else {
                    charmBySome = true;
                }
                // A user counts only when every filter group passes and the user's user_no has not
                // been counted yet.
                if (pass && (viewed || highCharmByMe) && profilePublic && charmBySome
                        && !alreadyPushedUserNos.contains(Integer.valueOf(user.optInt("user_no")))) {
                    alreadyPushedUserNos.add(Integer.valueOf(user.optInt("user_no")));
                    ++galleryCount;
                }
            }
            return galleryCount;
        }
    }   //::countMatchingUsers

    private void resetFilters() {
        AppConfig.filterApplied = false;
        // The order listener clears all five buttons before toggling the clicked one, so this
        // click always leaves button 0 selected.
        this.orderButton0.callOnClick();
        // Only selected toggles are clicked, because each click flips the state; every click also
        // recounts the users through the toggle listener.
        Button[] likeButtons = {this.likeButton0, this.likeButton1, this.likeButton3, this.likeButton2, this.likeButton4};
        for (int k = 0; k <= 4; k++) {
            Button b = likeButtons[k];
            if (b.isSelected()) {
                b.callOnClick();
            }
        }
        if (this.viewedByMeButton.isSelected()) {
            this.viewedByMeButton.callOnClick();
        }
        if (this.viewedBySomeButton.isSelected()) {
            this.viewedBySomeButton.callOnClick();
        }
        if (this.highCharmBySomeButton.isSelected()) {
            this.highCharmBySomeButton.callOnClick();
        }
        if (this.highCharmByMeButton.isSelected()) {
            this.highCharmByMeButton.callOnClick();
        }
        if (this.cardOpenButton1.isSelected()) {
            this.cardOpenButton1.callOnClick();
        }
        if (this.cardOpenButton2.isSelected()) {
            this.cardOpenButton2.callOnClick();
        }
        // Resets both the slider limits and the thumbs to the full range from the arguments.
        this.ageRangeSeekbar.setMinValue(this.someAgeMin).setMaxValue(this.someAgeMax).setMinStartValue(this.someAgeMin).setMaxStartValue(this.someAgeMax).apply();
        this.updateAgeRangeText();
    }   //::resetFilters


    private void restoreFilters() {
        Button[] lokingAtButtons = {this.orderButton0, this.orderButton1, this.orderButton2, this.orderButton3, this.orderButton4};
        // AppConfig.orderBy must be within 0 to 4 to index this array.
        lokingAtButtons[AppConfig.orderBy].callOnClick();
        // Same 0, 1, 3, 2 button order as saveFilters, so each position of the string goes back to
        // the button it came from; AppConfig.filterLikeState needs at least four characters.
        Button[] buttons = {this.likeButton0, this.likeButton1, this.likeButton3, this.likeButton2};
        for (int i = 0; i <= 3; i++) {
            if (AppConfig.filterLikeState.substring(i, i + 1).equals("1")) {
                buttons[i].callOnClick();
            }
        }
        if (AppConfig.filterLike4) {
            this.likeButton4.callOnClick();
        }

        if (AppConfig.filterViewedByMe) {
            this.viewedByMeButton.callOnClick();
        }
        if (AppConfig.filterViewedBySome) {
            this.viewedBySomeButton.callOnClick();
        }
        if (AppConfig.filterHighCharmByMe) {
            this.highCharmByMeButton.callOnClick();
        }
        if (AppConfig.filterHighCharmBySome) {
            this.highCharmBySomeButton.callOnClick();
        }
        // Decodes the card-open value written by saveFilters; 0 clicks neither button.
        if (AppConfig.filterCardOpen == 3) {
            this.cardOpenButton1.callOnClick();
            this.cardOpenButton2.callOnClick();
        } else if (AppConfig.filterCardOpen == 1) {
            this.cardOpenButton1.callOnClick();
        } else if (AppConfig.filterCardOpen == 2) {
            this.cardOpenButton2.callOnClick();
        }
        Logger.info("DeliveryMan.filter_age_min : " + AppConfig.filterAgeMin);
        Logger.info("DeliveryMan.filter_age_max : " + AppConfig.filterAgeMax);
        // A saved minimum above 0 sets the thumbs to the saved range; otherwise only the limits
        // are set and the thumbs are left where they are.
        if (AppConfig.filterAgeMin > 0) {
            this.ageRangeSeekbar.setMinValue(this.someAgeMin).setMaxValue(this.someAgeMax).setMinStartValue(AppConfig.filterAgeMin).setMaxStartValue(AppConfig.filterAgeMax).apply();
        } else {
            this.ageRangeSeekbar.setMinValue(this.someAgeMin);
            this.ageRangeSeekbar.setMaxValue(this.someAgeMax);
        }
        this.updateAgeRangeText();
        // Called once at the end so the button shows the count for the fully restored selection.
        this.updateApplyButtonText();
    }   //::restoreFilters

    private void updateApplyButtonText() {
        // Shows the count from countMatchingUsers inside the label. Because this runs a full scan,
        // every caller pays for one pass over AppConfig.users.
        this.applyButton.setText("적용 (" + countMatchingUsers() + "명)");
    }

    private void resizeCircleButtons() {
        // Splits the screen width, less 50, among five buttons and treats the result as dp. For
        // example, a width of 360 gives 310 / 5 = 62 dp per side.
        int circleWidth = (this.screenWidth - 50) / 5;
        Logger.info("circle_width : " + circleWidth);
        this.orderButton0.getLayoutParams().height = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
        this.orderButton0.getLayoutParams().width = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
        this.orderButton1.getLayoutParams().height = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
        this.orderButton1.getLayoutParams().width = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
        this.orderButton2.getLayoutParams().height = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
        this.orderButton2.getLayoutParams().width = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
        this.orderButton3.getLayoutParams().height = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
        this.orderButton3.getLayoutParams().width = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
        this.orderButton4.getLayoutParams().height = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
        this.orderButton4.getLayoutParams().width = DisplayUtil.dpToPx(this.appContext, (float) circleWidth);
    }   //::resizeCircleButtons

    private void updateAgeRangeText() {
        // Formats the slider range as "min ~ max세", for example "20 ~ 35세".
        this.ageRangeText.setText(this.ageRangeSeekbar.getSelectedMinValue() + " ~ " + this.ageRangeSeekbar.getSelectedMaxValue() + "세");
    }    //::updateAgeRangeText

    private class OrderButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Deselecting every button first makes the toggle below always end in the selected
            // state, so clicking the current button keeps it selected.
            orderButton0.setSelected(false);
            orderButton1.setSelected(false);
            orderButton2.setSelected(false);
            orderButton3.setSelected(false);
            orderButton4.setSelected(false);
            orderButton0.setTextColor(ContextCompat.getColor(appContext, R.color.filter_text_normal));
            orderButton1.setTextColor(ContextCompat.getColor(appContext, R.color.filter_text_normal));
            orderButton2.setTextColor(ContextCompat.getColor(appContext, R.color.filter_text_normal));
            orderButton3.setTextColor(ContextCompat.getColor(appContext, R.color.filter_text_normal));
            orderButton4.setTextColor(ContextCompat.getColor(appContext, R.color.filter_text_normal));
            view.setSelected(!view.isSelected());
            if (view.isSelected()) {
                ((Button) view).setTextColor(ContextCompat.getColor(appContext, R.color.filter_text_selected));
            } else {
                ((Button) view).setTextColor(ContextCompat.getColor(appContext, R.color.filter_text_normal));
            }
        }   //::onClick
    }

    private class FilterToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Flips the clicked toggle and sets its text color to match before the count is
            // refreshed.
            view.setSelected(!view.isSelected());
            if (view.isSelected()) {
                ((Button) view).setTextColor(ContextCompat.getColor(appContext, R.color.filter_text_selected));
            } else {
                ((Button) view).setTextColor(ContextCompat.getColor(appContext, R.color.filter_text_normal));
            }
            FilterFragment.this.updateApplyButtonText();
        }   //::onClick
    }
}
