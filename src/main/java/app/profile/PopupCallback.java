/*
 * Handles the server's answer to a like, no_miss or power_search check for the profile shown in
 * ProfileDetailFragment2. When the answer allows the action, it sends the request through that
 * fragment's static sendRequest or sendAltRequest. Otherwise it shows a dialog whose buttons lead
 * to purchase or heart pages, or back to the request. The small listener classes keep a reference
 * to this callback and read its fragment and useAlt fields. A type outside the three strings only
 * restarts the dismiss timer.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.api.ApiCallback;
import com.afollestad.materialdialogs.MaterialDialog;
import retrofit2.Call;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.TextUtil;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import org.json.JSONObject;
import androidx.core.content.ContextCompat;

class PopupCallback extends ApiCallback {
    final ProfileDetailFragment2 fragment;
    final String type;
    /**
     * Chooses sendAltRequest over sendRequest for like and no_miss. power_search always uses
     * sendRequest.
     */
    final boolean useAlt;

    PopupCallback(ProfileDetailFragment2 fragment, Context context, String tag, String type, boolean useAlt) {
        super(context, tag);
        this.fragment = fragment;
        this.type = type;
        this.useAlt = useAlt;
    }

    /**
     * The negative button acts only for gender 2 when short of hearts. It then opens page 6 for
     * the no_miss item and marks purchasePageOpened. In every other case it just closes.
     */
    private void onNoMissNegative(int have, int need, DialogInterface dialog, int which) {
        if (AppConstants.gender == 2 && have < need) {
            Bundle args = new Bundle();
            args.putInt("from", 3);
            args.putString("sku", "no_miss");
            MainActivity main = (MainActivity) this.fragment.activity;
            if (main != null) {
                main.openPage(6, args);
                AppConfig.purchasePageOpened = true;
            }
        }
    }

    /**
     * For gender 2 short of hearts, the tab fragments are cleared, then page 5 opens, then page 7
     * on tab 1. Anyone else, including gender 2 with enough hearts, gets page 6 for the no_miss
     * item.
     */
    private void onNoMissPositive(int have, int need, DialogInterface dialog, int which) {
        Bundle args = new Bundle();
        if (AppConstants.gender == 2 && have < need) {
            args.putInt("from", 3);
            args.putInt("tab", 1);
            ((MainActivity) this.fragment.getActivity()).removeTabFragments();
            ((MainActivity) this.fragment.getActivity()).openPage(5, null);
            ((MainActivity) this.fragment.getActivity()).openPage(7, args);
        } else {
            args.putInt("from", 3);
            args.putString("sku", "no_miss");
            MainActivity main = (MainActivity) this.fragment.activity;
            if (main != null) {
                main.openPage(6, args);
                AppConfig.purchasePageOpened = true;
            }
        }
    }

    /**
     * Opens page 6 for the 30-day power search item, the same page onBuyItemClick opens.
     */
    private void onPowerSearchBuy(DialogInterface dialog, int which) {
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putString("sku", "power_search_30_day");
        ((MainActivity) this.fragment.activity).openPage(6, args);
    }

    private void onBuyItemClick(DialogInterface dialog, int which) {
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putString("sku", "power_search_30_day");
        ((MainActivity) this.fragment.activity).openPage(6, args);
    }

    /**
     * Opens page 7 on tab 1.
     */
    private void onHeartTabClick(DialogInterface dialog, int which) {
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putInt("tab", 1);
        ((MainActivity) this.fragment.activity).openPage(7, args);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        super.onFailure(call, t);
        this.fragment.restartDismissTimer();
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        this.fragment.restartDismissTimer();
        int i;
        // Missing fields fall back to false, an empty string, 0 and -1, so an empty response
        // counts as not available.
        boolean available = response.optBoolean("available");
        String message = response.optString("message");
        int allowed_popup_open_cnt = response.optInt("allowed_popup_open_cnt", 0);
        int go_to = response.optInt("go_to", -1);
        int heart_cnt_have = response.optInt("heart_cnt_have");
        int heart_cnt_need = response.optInt("heart_cnt_need");
        if (this.type.equals("like")) {
            if (available) {
                if (this.useAlt) {
                    ProfileDetailFragment2.sendAltRequest(this.fragment);
                    return;
                } else {
                    ProfileDetailFragment2.sendRequest(this.fragment);
                    return;
                }
            }
            // A per-user counter of how often the price dialog has been shown.
            i = AppPrefs.getInt(this.fragment.getContext(), AppConstants.userNo, "PopupNeedsItem");
            String str = "popupOpenCount : ";
            Logger.debug(new StringBuilder(str).append(i).toString());
            // Once the counter reaches allowed_popup_open_cnt, only the plain dialog appears. With
            // a limit of 3, the first three refusals show the price dialog (counter read as 0 to
            // 2, stored as 1 to 3) and the fourth shows the plain one. A limit of 0 always shows
            // the plain dialog and never touches the counter.
            if (i >= allowed_popup_open_cnt) {
                new AlertDialog.Builder(this.fragment.getActivity()).setCancelable(false).setMessage(message).setPositiveButton(R.string.ok, new PopupOkListener(this)).setNegativeButton(R.string.cancel, null).show();
                return;
            }
            AppPrefs.putInt(this.fragment.getContext(), AppConstants.userNo, "PopupNeedsItem", i + 1);
            DialogHelper helper = new DialogHelper();
            // go_to is handed to the choice listener for its fallback branch.
            helper.setButtonListener(new PopupChoiceListener(this, go_to));
            helper.showLikePriceDialog(this.fragment.activity, response);
        } else if (this.type.equals("no_miss")) {
            if (available) {
                // Confirmation is asked even when available. Its OK sends the request through
                // NoMissConfirmListener.
                new AlertDialog.Builder(this.fragment.activity).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new NoMissConfirmListener(this)).setNegativeButton(R.string.cancel, null).show();
                return;
            }
            // If the fragment's popup texts hold no no_miss entry, nothing is shown.
            JSONObject noMissMsg = ProfileDetailFragment2.getPopupTexts(this.fragment).optJSONObject("no_miss");
            if (noMissMsg != null) {
                String message2;
                String negativeButtonText = this.fragment.getString(R.string.cancel);
                String positiveButtonText = this.fragment.getString(R.string.ok);
                if (AppConstants.gender == 2) {
                    String heart;
                    // With enough hearts, the placeholder shows the count held. Otherwise it shows
                    // the shortfall and both buttons are relabeled: having 3 and needing 10 puts 7
                    // into the _heart_ slot.
                    if (heart_cnt_have >= heart_cnt_need) {
                        message2 = noMissMsg.optString("female_heart_enough");
                        heart = new StringBuilder(String.valueOf(heart_cnt_have)).toString();
                    } else {
                        message2 = noMissMsg.optString("female_heart_not_enough");
                        heart = new StringBuilder(String.valueOf(heart_cnt_need - heart_cnt_have)).toString();
                        negativeButtonText = "아이템 구매";
                        positiveButtonText = "하트 모으기";
                    }
                    message2 = message2.replace("_heart_", TextUtil.formatNumber(heart));
                } else {
                    // Any gender other than 2 gets the male text and the default Cancel and OK
                    // labels.
                    message2 = noMissMsg.optString("male");
                }
                // The lambdas capture the heart counts so each button repeats the same shortfall
                // test.
                new AlertDialog.Builder(this.fragment.activity).setCancelable(false).setMessage(message2)
                        .setNegativeButton(negativeButtonText, (dialog, which) -> onNoMissNegative(heart_cnt_have, heart_cnt_need, dialog, which))
                        .setPositiveButton(positiveButtonText, (dialog, which) -> onNoMissPositive(heart_cnt_have, heart_cnt_need, dialog, which)).show();
            }
        } else if (this.type.equals("power_search")) {
            // Defaults to true, so a response without this key sends the request when available.
            boolean available_time_to_use = response.optBoolean("available_time_to_use", true);
            String msg_use_later = response.optString("msg_use_later");
            if (available) {
                if (available_time_to_use) {
                    ProfileDetailFragment2.sendRequest(this.fragment);
                } else {
                    // Available but outside the usable time shows msg_use_later. The OK callback
                    // does nothing of its own.
                    new MaterialDialog.Builder(this.fragment.activity).backgroundColor(ContextCompat.getColor(this.fragment.activity, R.color.twee_green)).content(msg_use_later).positiveText(R.string.ok).onPositive(new PowerSearchDismissListener(this)).cancelable(false).show();
                }
            } else if (!message.equals("")) {
                int heart_enough = response.optInt("heart_enough", 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
                builder.setMessage(message);
                // heart_enough 1 offers buying on OK with a no-op Cancel. Otherwise the buttons
                // lead to the item page and the heart tab.
                if (heart_enough == 1) {
                    builder.setNegativeButton(R.string.cancel,
                            (dialog, which) -> {});
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> onPowerSearchBuy(dialog, which));
                } else {
                    builder.setNegativeButton(R.string.buy_item, (dialog, which) -> onBuyItemClick(dialog, which));
                    builder.setPositiveButton(R.string.popup_set_auto_pay_btn, (dialog, which) -> onHeartTabClick(dialog, which));
                }
                builder.setCancelable(false);
                builder.show();
            }
        }
    }
}
