package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a received Firebase push message (see FirebaseMessagingService). It is read from the
 * delivering intent's extras: "google.message_id" is the message id, every other string extra
 * (except "from" and "google.*" keys) is an entry of the data payload.
 */
public class RemoteMessage {

    public static final String EXTRA_MESSAGE_ID = "google.message_id";

    private final String mMessageId;
    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras != null ? extras : new Bundle();
        mMessageId = bundle.getString(EXTRA_MESSAGE_ID);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.equals("from")) {
                mData.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return mData;
    }

    public String getMessageId() {
        return mMessageId;
    }
}
