/*
 * Handles Firebase Cloud Messaging callbacks by parsing each data message's JSON payload and
 * sending it down one of three paths. Those paths are a launcher badge-count broadcast, a
 * background GET request carrying the push token and stored phone number, or a system notification
 * that opens PushMessageActivity. Token refreshes are handed to the rest of the app through local
 * broadcasts. The url field is the only state shared between notifySignedEmail and the
 * NotifySignedEmailTask it starts, so it is written just before the task executes.
 */
package com.peldavio.someday.fcm;

import com.peldavio.someday.R;
import app.api.ApiClient;
import app.util.AppPrefs;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.StringUtil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peldavio.someday.activity.PushMessageActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import image.CircleTransform;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Request address handed from notifySignedEmail to NotifySignedEmailTask; each call overwrites
     * it, and the task reads whatever value is current when doInBackground runs.
     */
    private String url = "";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map data = message.getData();

        Logger.debug("MyFcmListenerService", "from : " + from);
        Logger.debug("MyFcmListenerService", "data : " + data.toString());

        try {
            JSONObject json = new JSONObject(data);
            // title and content are read with getString, so a message missing either one throws,
            // is logged by the catch at the end, and produces no badge, request or notification;
            // the optional keys below read as an empty string when absent.
            String title = json.getString("title");
            String content = json.getString("content");
            String uf_nm = json.optString("uf_nm");
            String uf_no = json.optString("uf_no");
            String link = json.optString("link");
            String log_type = json.optString("log_type");
            String profile_url = json.optString("profile_url");
            String mType = json.optString("type");
            String gender = json.optString("gender"); // 남자 : 1, 여자 : 2
            String is_photo_public = json.optString("is_photo_public");
            String is_photo_public_admin = json.optString("is_photo_public_admin");

            // Only "1" and "2" are mapped; any other value, including an empty one, is used as is,
            // so a message without gender logs the event "sign_complete_".
            if (gender.equals("1")) gender = "male";
            else if (gender.equals("2")) gender = "female";

            if (mType.equals("approval_state_3")) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.logEvent("sign_complete_all", null);
                firebaseAnalytics.logEvent("sign_complete_" + gender, null);
            }

            Bundle pushData = new Bundle();
            pushData.putString("title", title);
            pushData.putString("content", content);
            pushData.putString("uf_nm", uf_nm);
            pushData.putString("uf_no", uf_no);
            pushData.putString("link", link);
            pushData.putString("log_type", log_type);
            pushData.putString("profile_url", profile_url);
            pushData.putString("is_photo_public", is_photo_public);
            pushData.putString("is_photo_public_admin", is_photo_public_admin);
            pushData.putInt("sender_no", json.optInt("sender_no", 0));

            // A title of "unopenedmatch" means a badge update instead of a visible message, and
            // content must be an integer string. For example "3" sets the badge to 3, while a
            // non-numeric value throws NumberFormatException, which is caught below, and nothing
            // is shown.
            if ("unopenedmatch".equals(title)) {
                int badgeCnt = Integer.parseInt(content);
                updateBadgeCount(this, badgeCnt);
            } else {
                SharedPreferences prefs = new PrefsHelper(getApplicationContext()).getPrefs();
                String usrPhoneNo = prefs.getString("phone_number", "");

                // Messages with link "12" trigger the server request instead of a notification,
                // but only when a phone number is stored; without one they fall through to an
                // ordinary notification.
                if (link.equals("12") && !StringUtil.isEmpty(usrPhoneNo)) {
                    notifySignedEmail(AppPrefs.getPushToken(getApplicationContext()), usrPhoneNo);
                } else {
                    showNotification(pushData);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("MyFcmListenerService", "Refreshed token: " + token);

        // The broadcast action tells listeners whether a user is signed in: a positive stored user
        // number selects "tokenReceiver", zero or less selects "tokenReceiver_fresh"; both carry
        // the token under the "token" extra.
        int userNo = AppPrefs.getUserNo(this);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        if (userNo > 0) {
            Intent intent = new Intent("tokenReceiver");
            intent.putExtra("token", token);
            localBroadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("tokenReceiver_fresh");
            intent.putExtra("token", token);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Resolves this package's ACTION_MAIN/CATEGORY_LAUNCHER activities and returns the class name
     * of the first match, or null when none resolves; updateBadgeCount sends that value as the
     * class-name extra.
     */
    private String getLauncherActivityName(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getPackageName());
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        return resolveInfoList != null && resolveInfoList.size() > 0 ? resolveInfoList.get(0).activityInfo.name : null;
    }

    /**
     * Sends a global broadcast with the package name, launcher class and count under the extra
     * keys that launchers listening for BADGE_COUNT_UPDATE read.
     */
    public void updateBadgeCount(Context context, int badgeCount) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherActivityName(context));
        intent.putExtra("badge_count", badgeCount);
        this.sendBroadcast(intent);
    }

    private void notifySignedEmail(String fcmToken, String phoneNo) {
        // The token and phone number are appended as query parameters exactly as given, then the
        // task performs the request on a worker thread.
        url = ApiClient.getInstance().baseUrl() + "?r=notifySignedEmail" + "&push_token=" + fcmToken + "&signed_email=" + phoneNo;
        (new NotifySignedEmailTask()).execute();
    }

    private void showNotification(Bundle data) {
        Intent intent = new Intent(this, PushMessageActivity.class);
        intent.putExtra("push", data);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // The request code comes from the current time, so each notification gets its own
        // PendingIntent with its own extras instead of reusing an earlier one. API level S and
        // above requires an explicit mutability flag, so FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = "someday_channel_id_01";
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API level O; creating a channel whose id already exists does
        // not add a second one, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("description");

            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setVibrate(new long[]{300, 100, 300})
                .setContentTitle(data.getString("title"))
                .setContentText(data.getString("content"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.noti_accent))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("content")))
                .setWhen(System.currentTimeMillis());

        String profile_url = data.getString("profile_url", "");
        String is_photo_public = data.getString("is_photo_public", "");
        String is_photo_public_admin = data.getString("is_photo_public_admin", "");

        Logger.info("sendNotification, profile_url : " + profile_url);
        Logger.info("sendNotification, is_photo_public : " + is_photo_public);
        Logger.info("sendNotification, is_photo_public_admin : " + is_photo_public_admin);

        // With a profile URL and either public flag equal to "1", a fixed drawable is used; with a
        // URL and neither flag, the remote photo is loaded and cropped by CircleTransform; with no
        // URL, the default profile drawable is used. Picasso's get() loads synchronously, which
        // FCM allows because it delivers messages off the main thread, and a failed load leaves
        // the notification without a large icon.
        if (!profile_url.equals("")) {
            if ("1".equals(is_photo_public) || "1".equals(is_photo_public_admin)) {
                try {
                    builder.setLargeIcon(Picasso.get().load(R.drawable.ic_notification_large).placeholder(R.drawable.ic_profile_default).error(R.drawable.ic_profile_default).get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    builder.setLargeIcon(Picasso.get().load(data.getString("profile_url")).placeholder(R.drawable.ic_profile_default).error(R.drawable.ic_profile_default).transform(new CircleTransform()).get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                builder.setLargeIcon(Picasso.get().load(R.drawable.ic_profile_default).placeholder(R.drawable.ic_profile_default).error(R.drawable.ic_profile_default).get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Notification notification = builder.build();

        NotificationManagerCompat hContext = NotificationManagerCompat.from(this);
        // The fixed id 0 means each new notification replaces the one shown before rather than
        // adding another.
        hContext.notify(0, notification);
    }

    /**
     * Runs the GET request held in url on an AsyncTask worker thread; any exception is caught
     * inside doInBackground, so a failed request has no visible effect.
     */
    private class NotifySignedEmailTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            DefaultHttpClient defaultHttpClient = null;
            try {
                HttpGet httpGet = new HttpGet(url);
                defaultHttpClient = new DefaultHttpClient();
                HttpResponse httpResponse = FirebasePerfHttpClient.execute(defaultHttpClient, httpGet);

                int responseCode = httpResponse.getStatusLine().getStatusCode();

                if (responseCode == 200) {
                    String returnString = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject resultJson = new JSONObject(returnString);
                }
            } catch (Exception e) {
                ;
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections whether the request succeeded, failed or got a non-200 status.
                if (defaultHttpClient != null) {
                    defaultHttpClient.getConnectionManager().shutdown();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
