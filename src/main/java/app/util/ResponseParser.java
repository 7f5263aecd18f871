/*
 * Copies the server's envelope fields out of a JSONObject into a LifeResult. parseLife and
 * parseResult are aliases of parse.
 */
package app.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads the server's answer envelope: result_value, message and the res_data object.
 */
public class ResponseParser {

    /**
     * Each value is stored twice, code with resultCode and data with resData, so either name reads
     * the same value.
     */
    public static class LifeResult {
        public int code;
        public int resultCode;
        public String message;
        public JSONObject data;
        public JSONObject resData;
    }

    /** Nothing to prepare: parsing needs no context. */
    public static void init(Context context) {
    }

    public static LifeResult parse(JSONObject json) {
        LifeResult result = new LifeResult();
        // A missing or non-numeric result_value gives -1.
        result.code = result.resultCode = json.optInt("result_value", -1);
        result.message = json.optString("message");
        // If res_data is absent or not an object, both data fields are left null.
        result.data = result.resData = json.optJSONObject("res_data");
        return result;
    }

    public static LifeResult parseLife(JSONObject json) { return parse(json); }

    public static LifeResult parseResult(JSONObject json) { return parse(json); }
}
