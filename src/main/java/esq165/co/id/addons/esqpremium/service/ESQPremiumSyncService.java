/*
 * Syncs ESQPremiumModel through a shared ESQSyncAdapter and also acts as its own finish listener,
 * so it can chain a follow-up sync of ESQInspirationModel. performDataSync hands this service to
 * onSyncFinish only for the "program" model while firstSync is false, and performNextSync supplies
 * the adapter for the follow-up.
 */
package esq165.co.id.addons.esqpremium.service;

import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import esq165.co.id.base.addons.esqpremium.model.ESQInspirationModel;
import esq165.co.id.base.addons.esqpremium.model.ESQPremiumModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.service.ESQSyncAdapter;
import esq165.co.id.core.service.ESQSyncService;
import esq165.co.id.core.service.IESQSyncFinishListener;

public class ESQPremiumSyncService extends ESQSyncService implements IESQSyncFinishListener {

    public final static String TAG = ESQPremiumSyncService.class.getSimpleName();
    /**
     * Starts false and is not changed in this class; while it stays false, each "program" run
     * registers the finish callback.
     */
    public Boolean firstSync = false;

    @Override
    public ESQSyncAdapter getSyncAdapter(ESQSyncService syncService, Context context) {
        return new ESQSyncAdapter(context, ESQPremiumModel.class, syncService, true, true);
    }

    @Override
    public void performDataSync(ESQSyncAdapter syncAdapter, Bundle extras,
                                   ESQUser user) {
        // Compares the adapter's model name, so any model not named "program" skips the callback
        // entirely.
        if (syncAdapter.getModel().getModelName().equals("program") && !firstSync) {
            syncAdapter.onSyncFinish(this);
        }
    }

    @Override
    public ESQSyncAdapter performNextSync(ESQUser user, SyncResult syncResult) {
        // Uses a different constructor order from getSyncAdapter: the context and a flag come
        // first, then the model class, then this service as listener.
        return new ESQSyncAdapter(getApplicationContext(), true, ESQInspirationModel.class, this);
    }
}
