/*
 * Callback run after a model's sync that may return another adapter to sync next, or null to stop.
 */
package esq165.co.id.core.service;

import android.content.SyncResult;

import esq165.co.id.core.ESQUser;

public interface IESQSyncFinishListener {
    public ESQSyncAdapter performNextSync(ESQUser mUser, SyncResult mResult);
}
