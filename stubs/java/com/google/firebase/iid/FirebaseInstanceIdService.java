package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for the old Firebase instance-id service (removed from the served Firebase versions).
 * When the device's token is new or changed, the platform starts it with the action
 * {@link #ACTION_TOKEN_REFRESH}; each such intent calls {@link #onTokenRefresh} on a worker thread.
 */
public class FirebaseInstanceIdService extends IntentService {

    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    public void onTokenRefresh() {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
    }
}
