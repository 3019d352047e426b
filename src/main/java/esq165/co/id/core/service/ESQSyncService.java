package esq165.co.id.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import esq165.co.id.core.ESQUser;

/**
 * A bound service that hands the system the sync adapter its subclass makes for one model.
 */
public abstract class ESQSyncService extends Service {
    public static final String TAG = ESQSyncService.class.getSimpleName();

    private ESQSyncAdapter mSyncAdapter = null;

    /**
     * The adapter for this service's model; may be null (the service then syncs nothing).
     */
    public abstract ESQSyncAdapter getSyncAdapter(ESQSyncService syncService, Context context);

    /**
     * Runs at the start of each sync of a valid user, before the model's request.
     */
    public abstract void performDataSync(ESQSyncAdapter syncAdapter, Bundle extras, ESQUser user);

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = getSyncAdapter(this, getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter != null ? mSyncAdapter.getSyncAdapterBinder() : null;
    }
}
