/*
 * Binds this sync service to ESQCourseModel by building an ESQSyncAdapter from the supplied
 * context and service.
 */
package esq165.co.id.addons.esqpremium.service;

import android.content.Context;
import android.os.Bundle;

import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.service.ESQSyncAdapter;
import esq165.co.id.core.service.ESQSyncService;

public class ESQCourseSyncService extends ESQSyncService {

    @Override
    public ESQSyncAdapter getSyncAdapter(ESQSyncService syncService, Context context) {
        // Builds a new adapter on every call, pairing the course model class with the calling
        // service and two flags, both true.
        return new ESQSyncAdapter(context, ESQCourseModel.class, syncService, true, true);
    }

    @Override
    public void performDataSync(ESQSyncAdapter syncAdapter, Bundle extras, ESQUser user) {

    }
}
