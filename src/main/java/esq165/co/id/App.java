package esq165.co.id;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;

import esq165.co.id.core.ESQUser;

/**
 * The application: initialises Fresco and the Facebook SDK, and answers device questions for the
 * screens (storage, network, device id, how complete the user's biodata is).
 */
public class App extends Application {

    public static final String APPLICATION_ID = "esq165.co.id";
    /** Below this much free storage the app cannot create its database. */
    private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;
    /** Below this much free storage downloaded lessons may not fit. */
    private static final long RECOMMENDED_FREE_SPACE = 500L * 1024 * 1024;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    private static long freeSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static boolean isUnderMinMemoryRequired() {
        return freeSpace() < MIN_FREE_SPACE;
    }

    public static boolean isUnderRecomendedFreeSpace() {
        return freeSpace() < RECOMMENDED_FREE_SPACE;
    }

    /** The device's IMEI where the system gives it, else the device's Android id. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceIMEI() {
        String imei = null;
        try {
            imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // newer systems keep the IMEI from apps
        }
        return imei != null ? imei : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** How complete the current user's biodata is, from 0 to 100. */
    public int getProgressUser(Context context) {
        ESQUser user = ESQUser.current(context);
        if (user == null) return 0;
        String[] biodata = {user.getName(), user.getEmail(), user.getAlamat(), user.getNoKtp(),
                user.getAlumni(), user.getAvatar()};
        int filled = 0;
        for (String value : biodata) {
            if (!TextUtils.isEmpty(value) && !value.equals("null")) filled++;
        }
        return filled * 100 / biodata.length;
    }

    public boolean inNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
