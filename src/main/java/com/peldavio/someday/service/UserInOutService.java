package com.peldavio.someday.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

/**
 * Bound by MainActivity; each reportSession sends one app session (user, start and end in epoch
 * milliseconds) to the server.
 */
public class UserInOutService extends Service {
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public UserInOutService getService() {
            return UserInOutService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void reportSession(int userNo, long startTime, long endTime) {
        if (userNo <= 0) return;
        ApiClient.getInstance().create(ApiService.class)
                .reportSession("Log/userInOut", userNo, startTime, endTime)
                .enqueue(new ApiCallback(this, "Log/userInOut"));
    }
}
