/*
 * Activity base that forwards runtime permission results to one optional listener before
 * AppCompat's own handling. Callers register with setOnDevicePermissionResultListener, and each
 * later result reaches that listener unchanged; a new registration replaces the old one, and null
 * stops forwarding.
 */
package esq165.co.id.core.support;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public class ESQAppCompatActivity extends AppCompatActivity
{
    public static final String TAG = ESQAppCompatActivity.class.getSimpleName();

    private DevicePermissionResultListener mDevicePermissionResultListener = null;

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (mDevicePermissionResultListener != null) {
            mDevicePermissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The superclass still runs afterwards, so attached fragments also receive the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setOnDevicePermissionResultListener(DevicePermissionResultListener callback) {
        mDevicePermissionResultListener = callback;
    }

    public interface DevicePermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
