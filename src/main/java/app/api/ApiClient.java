package app.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit of the app's server. The address comes from the system property
 * "someday.server"; every host the app names (app.example, cert.app.example, nice.app.example,
 * api.example) is that same server.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        String baseUrl = System.getProperty("someday.server", "https://app.example/");
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getRetrofit() { return getInstance(); }

    public static Retrofit getClient() { return getInstance(); }

    public static Retrofit getDefault() { return getInstance(); }

    public static Retrofit getRetrofit2() { return getInstance(); }

    public static Retrofit forUrl(String baseUrl) { return getInstance(); }

    public static Retrofit withBaseUrl(String baseUrl) { return getInstance(); }
}
