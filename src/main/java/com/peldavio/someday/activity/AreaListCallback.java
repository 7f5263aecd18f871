/*
 * Receives the area list response for one slot and rebuilds the activity's shared areaNames and
 * areaCodes arrays from the list_datas rows. It then shows those rows as a selection dialog whose
 * taps go to AreaChoiceListener. The index given at construction picks the slot and reaches the
 * listener through its parent field.
 */
package com.peldavio.someday.activity;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiCallback;

class AreaListCallback extends ApiCallback {
    final SignupMainInfoInputActivity activity;
    final int index;

    AreaListCallback(SignupMainInfoInputActivity activity, Context context, String tag, int index) {
        super(context, tag);
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        JSONArray areaArray = response.optJSONArray("list_datas");

        // Slot 1 is optional, so its list gets a leading placeholder row with code "-1" that lets
        // the user clear it, and every server row shifts up by one. With 17 server rows, slot 1
        // gets 18 entries and slot 0 gets 17.
        if (index == 1) {
            SignupMainInfoInputActivity.setAreaNames(activity, new String[areaArray.length() + 1]);
            SignupMainInfoInputActivity.setAreaCodes(activity, new String[areaArray.length() + 1]);
            SignupMainInfoInputActivity.getAreaNames(activity)[0] = "선택";
            SignupMainInfoInputActivity.getAreaCodes(activity)[0] = "-1";

            for (int i = 0; i < areaArray.length(); i++) {
                SignupMainInfoInputActivity.getAreaNames(activity)[i + 1] = areaArray.optJSONObject(i).optString("name");
                SignupMainInfoInputActivity.getAreaCodes(activity)[i + 1] = areaArray.optJSONObject(i).optString("no");
            }
        } else {
            SignupMainInfoInputActivity.setAreaNames(activity, new String[areaArray.length()]);
            SignupMainInfoInputActivity.setAreaCodes(activity, new String[areaArray.length()]);

            for (int i = 0; i < areaArray.length(); i++) {
                SignupMainInfoInputActivity.getAreaNames(activity)[i] = areaArray.optJSONObject(i).optString("name");
                SignupMainInfoInputActivity.getAreaCodes(activity)[i] = areaArray.optJSONObject(i).optString("no");
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(SignupMainInfoInputActivity.getAreaNames(activity), new AreaChoiceListener(this));
        builder.show();
    }
}
