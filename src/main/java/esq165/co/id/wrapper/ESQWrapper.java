/*
 * Base wrapper that keeps the server URL, login result codes and a user slot for subclasses. It
 * casts itself to ESQ in its constructor, so only ESQ or its subclasses can build it.
 */
package esq165.co.id.wrapper;

import android.content.Context;

import esq165.co.id.ESQ;
import esq165.co.id.core.ESQUser;

/**
 * Base wrapper holding the server URL and the ESQ instance.
 */
public class ESQWrapper<T> {

    //=============================================================================================
    // Attributes
    //=============================================================================================
    public static final String TAG = ESQWrapper.class.getSimpleName();
    protected static final int LOGIN_FAILED = 0;
    protected static final int LOGIN_SUCCESS = 1;

    protected String serverURL;
    protected ESQ mEsq;
    protected ESQUser mUser = null;

    public ESQWrapper(Context context, String baseURL) {
        serverURL = baseURL;
        // For any subclass that is not an ESQ, this cast throws ClassCastException.
        mEsq = (ESQ) this;
    }
}
