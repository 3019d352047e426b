// Stand-in for the push service's instance id (firebase-iid before version 18, which is not
// served). It keeps a random id and token for this install in the app's own preferences, so no
// token is shared between installs; deleteInstanceId drops them and the next getToken makes new ones.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.stand_in";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";
    private static final Object LOCK = new Object();

    private final SharedPreferences mPrefs;

    private FirebaseInstanceId(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(currentApplication());
    }

    /** The token of this install, made on first use. */
    public String getToken() {
        synchronized (LOCK) {
            String token = mPrefs.getString(KEY_TOKEN, null);
            if (token == null) {
                String id = mPrefs.getString(KEY_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                }
                byte[] secret = new byte[24];
                new SecureRandom().nextBytes(secret);
                StringBuilder sb = new StringBuilder(id).append(':');
                for (byte b : secret) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                token = sb.toString();
                mPrefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    /**
     * Forgets the id and its token; blocking, like the real call. Then tells the app's
     * FirebaseInstanceIdService that the token changed; its getToken makes the new one.
     */
    public void deleteInstanceId() throws IOException {
        synchronized (LOCK) {
            if (!mPrefs.edit().remove(KEY_ID).remove(KEY_TOKEN).commit()) {
                throw new IOException("instance id not deleted");
            }
        }
        Context context = currentApplication();
        context.startService(new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH)
                .setPackage(context.getPackageName()));
    }

    // The real library finds its context through its own init provider; the stand-in asks the
    // running process for its application.
    private static Context currentApplication() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        throw new IllegalStateException("no application");
    }
}
