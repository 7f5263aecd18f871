// Stand-in for the Facebook SDK 9.x Graph API request (only the "me" request). No Facebook
// service is reached: "me" answers the user named by the system property someday.facebook.user
// ("<id>,<email>,<name>") when the token is that user's; else the Graph API's error 190
// (invalid token). The answer holds the requested "fields" and comes on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = me();
            callback.onCompleted(response.getJSONObject(), response);
        });
    }

    private GraphResponse me() {
        String setting = System.getProperty("someday.facebook.user");
        String[] user = setting == null ? new String[0] : setting.split(",");
        if (accessToken == null || user.length == 0 || !user[0].trim().equals(accessToken.getUserId()))
            return new GraphResponse(null, new FacebookRequestError(190, "Error validating access token"));
        String name = user.length > 2 ? user[2].trim() : "";
        int space = name.lastIndexOf(' ');
        JSONObject all = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            all.put("id", user[0].trim()).put("email", user.length > 1 ? user[1].trim() : "").put("name", name)
                    .put("first_name", space < 0 ? name : name.substring(0, space)).put("last_name", space < 0 ? "" : name.substring(space + 1));
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (all.has(field.trim())) object.put(field.trim(), all.get(field.trim()));
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
        }
        return new GraphResponse(object, null);
    }
}
