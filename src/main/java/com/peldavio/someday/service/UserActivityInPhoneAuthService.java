/*
 * A bound service whose binder hands callers the service instance itself, so they call the logging
 * methods directly on it. Each call builds the API interface from the shared client and queues one
 * asynchronous request. ApiCallback gets the service as its context and the same endpoint name.
 */
package com.peldavio.someday.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

/**
 * Bound by the phone certification screens; each call sends one step of the signup funnel (who,
 * what was typed, the timings and the event code) to the server.
 */
public class UserActivityInPhoneAuthService extends Service {
    /**
     * A single binder per service instance, returned to every client that binds.
     */
    private final IBinder binder = new PhoneAuthBinder();

    public class PhoneAuthBinder extends Binder {
        public UserActivityInPhoneAuthService getService() {
            return UserActivityInPhoneAuthService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Passes every argument through unchanged except isKorean, which is sent as 1 or 0. The
     * request is queued and the method returns at once; the reply is left to ApiCallback, which is
     * told the endpoint name.
     */
    public void logSignupActivity(int userNo, String name, int nameType, String deviceInfo, int agreeCount,
                                  int makeAccount, boolean isKorean, String birthDate, int gender, int carrier,
                                  String phoneNumber, int phoneFilled, long startTime, long lastSendTime,
                                  long lastVerifyTime, int content, long lastInputTime, int info) {
        ApiClient.getInstance().create(ApiService.class)
                .logSignupActivity("Log/signupActivity", userNo, name, nameType, deviceInfo, agreeCount,
                        makeAccount, isKorean ? 1 : 0, birthDate, gender, carrier, phoneNumber, phoneFilled,
                        startTime, lastSendTime, lastVerifyTime, content, lastInputTime, info)
                .enqueue(new ApiCallback(this, "Log/signupActivity"));
    }

    public void logActivity(int userNo, String name, int nameType, String deviceInfo, int agreeCount,
                            int makeAccount, boolean isKorean, String birthDate, int gender, int carrier,
                            String phoneNumber, int phoneFilled, long startTime, long lastSendTime,
                            long lastVerifyTime, int content, long lastInputTime, int info) {
        // Sends the same request as logSignupActivity, with the arguments in the same order.
        logSignupActivity(userNo, name, nameType, deviceInfo, agreeCount, makeAccount, isKorean, birthDate,
                gender, carrier, phoneNumber, phoneFilled, startTime, lastSendTime, lastVerifyTime, content,
                lastInputTime, info);
    }
}
