/*
 * Reads return the caller's default when the key is absent. putBoolean writes with apply, so later
 * reads see the value at once while the disk write finishes in the background.
 */
package esq165.co.id.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
public class ESQPreferenceManager {
    private final SharedPreferences mPref;

    public ESQPreferenceManager(Context context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }
}
