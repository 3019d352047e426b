/*
 * Callback contract that receives an activity result's request code, result code and returned
 * intent.
 */
package esq165.co.id.core.utils.sys;

import android.content.Intent;

public interface IESQOnActivityResultListener {
    void onESQActivityResult(int requestCode, int resultCode, Intent data);
}
