// Stand-in for Firebase Performance's HttpClient wrapper: runs the request on the given client
// and logs its timing; nothing is reported.
package com.google.firebase.perf.network;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public class FirebasePerfHttpClient {
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        long start = System.currentTimeMillis();
        HttpResponse response = client.execute(request);
        Log.i("FirebasePerf", request.getMethod() + " " + request.getURI() + " " + (System.currentTimeMillis() - start) + " ms");
        return response;
    }
}
