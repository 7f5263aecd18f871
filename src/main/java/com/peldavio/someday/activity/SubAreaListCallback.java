/*
 * Receives a sub-area list for one slot, replaces the activity's shared areaNames and areaCodes
 * arrays with its rows, and shows them in a dialog whose taps go to SubAreaChoiceListener. On both
 * success and failure it hides the progress that fetchSubAreas showed.
 */
package com.peldavio.someday.activity;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import app.api.ApiCallback;

class SubAreaListCallback extends ApiCallback {
    final SignupMainInfoInputActivity activity;
    final int index;

    SubAreaListCallback(SignupMainInfoInputActivity activity, Context context, String tag, int index) {
        super(context, tag);
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        super.onFailure(call, t);
        activity.hideProgress();
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        activity.hideProgress();

        // Rows come from list_datas, and each is read for its name and no.
        JSONArray subAreaArray = response.optJSONArray("list_datas");

        // Slot 1 gets a leading placeholder row with code "-1", so choosing it stores -1. With 5
        // rows, slot 1 lists 6 entries and slot 0 lists 5. submitSignupInfo rejects the
        // placeholder as the sub-area of a chosen second area.
        if (index == 1) {
            SignupMainInfoInputActivity.setAreaNames(activity, new String[subAreaArray.length() + 1]);
            SignupMainInfoInputActivity.setAreaCodes(activity, new String[subAreaArray.length() + 1]);
            SignupMainInfoInputActivity.getAreaNames(activity)[0] = "선택";
            SignupMainInfoInputActivity.getAreaCodes(activity)[0] = "-1";

            for (int i = 0; i < subAreaArray.length(); i++) {
                SignupMainInfoInputActivity.getAreaNames(activity)[i + 1] = subAreaArray.optJSONObject(i).optString("name");
                SignupMainInfoInputActivity.getAreaCodes(activity)[i + 1] = subAreaArray.optJSONObject(i).optString("no");
            }
        } else {
            SignupMainInfoInputActivity.setAreaNames(activity, new String[subAreaArray.length()]);
            SignupMainInfoInputActivity.setAreaCodes(activity, new String[subAreaArray.length()]);

            for (int i = 0; i < subAreaArray.length(); i++) {
                SignupMainInfoInputActivity.getAreaNames(activity)[i] = subAreaArray.optJSONObject(i)
                        .optString("name");
                SignupMainInfoInputActivity.getAreaCodes(activity)[i] = subAreaArray.optJSONObject(i)
                        .optString("no");
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(SignupMainInfoInputActivity.getAreaNames(activity), new SubAreaChoiceListener(this));
        builder.show();
    }
}
