package com.google.android.gms.internal;

/**
 * Stand-in for the Play services internal class whose log tag the app's messaging service uses.
 */
public final class zzt {

    public static final String TAG = "FirebaseMessaging";

    private zzt() {
    }
}
