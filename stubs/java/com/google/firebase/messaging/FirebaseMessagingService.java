package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for the old Firebase Cloud Messaging client service, which is not served in a version
 * that still has FirebaseInstanceIdService. The platform delivers a push as an intent with the
 * action {@link #ACTION_MESSAGING_EVENT}; its extras are the message. Each one is handed to
 * {@link #onMessageReceived} on a worker thread, one at a time.
 */
public class FirebaseMessagingService extends IntentService {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }
}
