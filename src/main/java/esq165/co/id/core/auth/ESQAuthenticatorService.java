/*
 * Creates one ESQAuthenticator when the service starts and returns its binder on every bind, so
 * all clients share that instance.
 */
package esq165.co.id.core.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the system's account framework to ESQAuthenticator.
 */
public class ESQAuthenticatorService extends Service
{
    private ESQAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new ESQAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
