/*
 * Hooks ESQPackageModel into the common sync service: getSyncAdapter creates the ESQSyncAdapter
 * for that model and this service. performDataSync has an empty body, so no extra step runs per
 * sync.
 */
package esq165.co.id.addons.esqpremium.service;

import android.content.Context;
import android.os.Bundle;

import esq165.co.id.base.addons.esqpremium.model.ESQPackageModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.service.ESQSyncAdapter;
import esq165.co.id.core.service.ESQSyncService;

public class ESQPackageSynService extends ESQSyncService {
    @Override
    public ESQSyncAdapter getSyncAdapter(ESQSyncService syncService, Context context) {
        return new ESQSyncAdapter(context, ESQPackageModel.class, syncService, true, true);
    }

    @Override
    public void performDataSync(ESQSyncAdapter syncAdapter, Bundle extras,
                                   ESQUser user) {

    }
}
