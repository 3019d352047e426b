/*
 * Sync service subclass whose adapter factory yields null, so it supplies no ESQSyncAdapter of its
 * own.
 */
package esq165.co.id.addons.esqpremium.service;

import android.content.Context;
import android.os.Bundle;

import esq165.co.id.core.ESQUser;
import esq165.co.id.core.service.ESQSyncAdapter;
import esq165.co.id.core.service.ESQSyncService;

public class ESQInpirationSyncService extends ESQSyncService {
    @Override
    public ESQSyncAdapter getSyncAdapter(ESQSyncService syncService, Context context) {
        // Gives null whatever service or context is passed, so callers must cope with a missing
        // adapter.
        return null;
    }

    @Override
    public void performDataSync(ESQSyncAdapter syncAdapter, Bundle extras, ESQUser user) {

    }
}
