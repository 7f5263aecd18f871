package app.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.JsonObject;
import com.peldavio.someday.SomeDayApp;

import org.json.JSONObject;

import java.io.IOException;

import app.util.DialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The callback of every server call: a 2xx answer with a JSON body goes to onSuccess, anything
 * else (network error, other status, empty or unreadable body) to onFailure, which offers the
 * connection help when the server could not be reached. Subclasses call super first.
 */
public class ApiCallback implements Callback<JsonObject> {
    private final Context context;
    private final String endpoint;

    public ApiCallback(Context context, String endpoint) {
        this.context = context;
        this.endpoint = endpoint;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JSONObject json;
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new HttpException(response);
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
        // A call that did not reach the server offers the connection help (a refusal does not).
        Activity front = context == null ? null : ((SomeDayApp) context.getApplicationContext()).currentActivity;
        if (t instanceof IOException && front != null && !front.isFinishing()) {
            NetworkInfo network = ((ConnectivityManager) front.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            DialogHelper.showConnectionIssueDialog(front, network != null && network.isConnected());
        }
    }
}
