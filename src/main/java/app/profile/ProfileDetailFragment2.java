/*
 * Shows a partner's profile fields as one text block above a list of actions. It reads the profile
 * JSON from the parent ProfileFragment instead of holding its own. List rows 0 to 2 map by
 * position to ACTIONS, and a tap stores the action and sends checkIfUserHasItems. The static
 * helpers take this fragment as an argument so the callback can drive it. Rows for refusing a like
 * and for contact settings appear only when the profile has refuse_like or contact. Most public
 * hooks redraw through updateProfileView, which retries every 300 ms until the profile exists;
 * onParentPause cancels the retries.
 */
package app.profile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONObject;

import java.util.ArrayList;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.dialog.ContactSettingDialog;
import app.dialog.RefuseLikeDialog;
import app.util.AppConstants;
import retrofit2.Call;

/**
 * Tab 0 of a partner's profile (ProfileFragment): the main fields, my charm rating of the partner,
 * and the actions like, no-miss and power search. Each action is first checked with
 * checkIfUserHasItems; PopupCallback handles the answer and calls sendRequest / sendAltRequest.
 */
public class ProfileDetailFragment2 extends BaseFragment {
    /**
     * List positions 0 to 2 map to these strings, so their order must match the first rows of the
     * actions array.
     */
    private static final String[] ACTIONS = {"like", "no_miss", "power_search"};
    private TextView detailText;
    private ArrayAdapter<String> actions;
    /**
     * Last action checked; send uses it, so checkAction must run before sendRequest or
     * sendAltRequest.
     */
    private String pendingAction = "like";
    /**
     * Set from outside; once it is set, a heart guide marked as leaving is not shown.
     */
    private boolean exitRequested = false;
    /**
     * Main-looper handler for the profile retry; removeCallbacksAndMessages(null) drops every
     * pending retry.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scr_list, container, false);
        bindViews(v, inflater, container);
        detailText = v.findViewById(R.id.scrText);
        ListView list = v.findViewById(R.id.scrList);
        actions = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(java.util.Arrays.asList(getResources().getStringArray(R.array.scr_profile_actions))));
        list.setAdapter(actions);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Rows past the three actions are told apart by their text, because which extra rows
            // exist depends on the profile.
            if (position < ACTIONS.length) checkAction(ACTIONS[position]);
            else if (actions.getItem(position).equals(getString(R.string.scr_refuse_like))) showRefuseDialog();
            else showContactDialog();
        });
        updateProfileView();
        return v;
    }

    private JSONObject profile() {
        // Null when the parent is not a ProfileFragment.
        return getParentFragment() instanceof ProfileFragment ? ((ProfileFragment) getParentFragment()).userProfile : null;
    }

    private int partnerNo() {
        // 0 when there are no arguments.
        return getArguments() == null ? 0 : getArguments().getInt("user_no");
    }

    static JSONObject getPopupTexts(ProfileDetailFragment2 fragment) {
        JSONObject profile = fragment.profile();
        JSONObject texts = profile == null ? null : profile.optJSONObject("popup_texts");
        // Never null: a missing profile or popup_texts gives an empty object, so callers can read
        // it without checks.
        return texts == null ? new JSONObject() : texts;
    }

    /**
     * The parent loads the profile after this page is built, so the view is drawn again until it
     * has arrived.
     */
    public void updateProfileView() {
        // Without a view there is nothing to fill, and no retry is posted.
        if (detailText == null) return;
        JSONObject p = profile();
        if (p == null) {
            // Keeps polling every 300 ms while the profile is null, until onParentPause removes
            // the callbacks.
            handler.postDelayed(this::updateProfileView, 300);
            return;
        }
        // A like from the partner waiting for an answer can be refused; a mutual like offers the contact exchange.
        actions.clear();
        // The rows are rebuilt from the resource on each redraw, so the optional rows do not pile
        // up.
        actions.addAll(getResources().getStringArray(R.array.scr_profile_actions));
        if (p.has("refuse_like")) actions.add(getString(R.string.scr_refuse_like));
        if (p.has("contact")) actions.add(getString(R.string.scr_contact_setting));
        StringBuilder sb = new StringBuilder();
        // Rows from describe with false come first, then those with true, one per line; trim drops
        // the last newline.
        for (String row : ProfileHomeFragment.describe(app, p, false)) sb.append(row).append('\n');
        for (String row : ProfileHomeFragment.describe(app, p, true)) sb.append(row).append('\n');
        // Only a positive charm_rate counts as rated; the line formats the rate and its percent
        // string.
        if (isCharmRated())
            sb.append(getString(R.string.scr_charm_rated, p.optInt("charm_rate"), p.optString("charm_rate_percent")));
        detailText.setText(sb.toString().trim());
    }

    public void updateCharmView() { updateProfileView(); }

    public void updateReviewView() { updateProfileView(); }

    public void refresh() { updateProfileView(); }

    public void refreshSearchView() { updateProfileView(); }

    public void applyQuery(String query) { updateProfileView(); }

    public void onDetailPageShown() { updateProfileView(); }

    public void onParentResume() { updateProfileView(); }

    public void onParentPause() { handler.removeCallbacksAndMessages(null); }

    public boolean isCharmRated() {
        JSONObject p = profile();
        return p != null && p.optInt("charm_rate") > 0;
    }

    public void setExitRequested(boolean exitRequested) { this.exitRequested = exitRequested; }

    /**
     * Reminds of the hearts for rating the partner; with leaving set, it says so only once.
     */
    public void showHeartGuide(String message, boolean leaving) {
        // A null or empty message is never shown; with leaving true, nothing shows once
        // exitRequested is set.
        if (TextUtils.isEmpty(message) || (leaving && exitRequested)) return;
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A partner from the power search gets the alternate (search) request.
     */
    private void checkAction(String type) {
        pendingAction = type;
        // A null profile counts as not from search.
        boolean fromSearch = profile() != null && profile().optBoolean("from_search_result");
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        api.checkIfUserHasItems("checkIfUserHasItems", AppConstants.userNo, type)
                .enqueue(new PopupCallback(this, activity, "checkIfUserHasItems", type, fromSearch));
    }

    private void showRefuseDialog() {
        // This row exists only while the profile has refuse_like.
        JSONObject refuse = profile().optJSONObject("refuse_like");
        RefuseLikeDialog dialog = new RefuseLikeDialog(activity);
        dialog.guide = refuse.optJSONObject("guide");
        dialog.likeCount = refuse.optInt("like_count");
        dialog.partnerBirthday = profile().optString("birthday");
        dialog.setAnswers(refuse.optJSONArray("answers"));
        // A submitted refusal removes the key from the parent's profile JSON, so the redraw drops
        // the refuse row.
        dialog.listener = (firstCode, secondCode, reason) -> {
            profile().remove("refuse_like");
            updateProfileView();
            Toast.makeText(activity, R.string.scr_like_refused, Toast.LENGTH_SHORT).show();
        };
        dialog.show();
    }

    /**
     * The contact shown to the partner after a mutual like; each change edits the profile's
     * contact, and a confirmed one is saved on the server.
     */
    private void showContactDialog() {
        // Edits go into this same JSONObject inside the parent's profile, so the changes outlive
        // the dialog.
        JSONObject contact = profile().optJSONObject("contact");
        ContactSettingDialog dialog = new ContactSettingDialog(activity, null).setContactJson(contact);
        dialog.contactListener = new ContactSettingDialog.ContactListener() {
            @Override
            public void submitContact(String setId, boolean nameIsToggleOn, String contactType, String contactValue, boolean callApi, boolean dismiss) {
                try {
                    // contactType is stored locally as a number but sent to the server as the
                    // given string.
                    contact.put("name_public_mine", nameIsToggleOn ? 1 : 0).put("contact_type_mine", Integer.parseInt(contactType)).put("contact_value_mine", contactValue);
                } catch (org.json.JSONException e) {
                    return;
                }
                // With callApi false only the local profile copy changes.
                if (callApi) {
                    ApiClient.getInstance().create(ApiService.class).setContact("like/set_contact", AppConstants.userNo, setId,
                            nameIsToggleOn ? 1 : 0, contactType, contactValue).enqueue(new ApiCallback(activity, "like/set_contact"));
                }
                if (dismiss) dialog.dismiss();
            }

            @Override
            public void showMessage(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
        dialog.show();
    }

    /**
     * Alt flag 0 is the normal request; sendAltRequest below passes 1.
     */
    static void sendRequest(ProfileDetailFragment2 fragment) { fragment.send(0); }

    static void sendAltRequest(ProfileDetailFragment2 fragment) { fragment.send(1); }

    private void send(int alt) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        // The reply may carry a new heart_cnt, which is stored globally, and a message, which is
        // shown in a dialog.
        api.sendLike("like/send", AppConstants.userNo, partnerNo(), pendingAction, alt).enqueue(new ApiCallback(activity, "like/send") {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();
                if (json.has("heart_cnt")) AppConstants.heartCount = json.optInt("heart_cnt");
                if (json.optString("message").length() > 0)
                    new AlertDialog.Builder(activity).setMessage(json.optString("message")).setPositiveButton(R.string.ok, null).show();
            }
        });
    }

    /**
     * Offers the one-time like item (page 6) for this partner.
     */
    static void showLikeOnceDialog(ProfileDetailFragment2 fragment) {
        new AlertDialog.Builder(fragment.activity).setMessage(R.string.scr_like_once)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Opens page 6 with from set to 3 and sku "like_once"; the cast requires the
                    // host activity to be MainActivity.
                    Bundle args = new Bundle();
                    args.putInt("from", 3);
                    args.putString("sku", "like_once");
                    ((MainActivity) fragment.activity).openPage(6, args);
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    static void handleGoTo(ProfileDetailFragment2 fragment, int goTo) {
        // A goTo of 0 or less opens nothing and leaves the user on this page.
        if (goTo <= 0) return;
        Bundle args = new Bundle();
        args.putInt("from", 3);
        ((MainActivity) fragment.activity).openPage(goTo, args);
    }

    /**
     * Back is never held on this page.
     */
    public boolean handleBack() {
        return false;
    }
}
