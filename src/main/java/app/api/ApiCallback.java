package app.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback of every server call: a 2xx answer with a JSON body goes to onSuccess, anything
 * else (network error, other status, empty or unreadable body) to onFailure. Subclasses call
 * super first.
 */
public class ApiCallback implements Callback<JsonObject> {
    private final String endpoint;

    public ApiCallback(Context context, String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JSONObject json;
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            json = new JSONObject(response.body().toString());
        } catch (Exception e) {
            onFailure(call, e);
            return;
        }
        onSuccess(json);
    }

    public void onSuccess(JSONObject response) {
        Log.d("ApiCallback", endpoint + " : " + response);
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        Log.e("ApiCallback", endpoint + " failed", t);
    }
}
