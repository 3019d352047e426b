/*
 * Abstract broadcast receiver base that only adds a public SYNC_FINISH string constant.
 */
package esq165.co.id.core.service.receiver;

import android.content.BroadcastReceiver;

public abstract class IESQSyncFinishReceiver extends BroadcastReceiver
{
    public static final String SYNC_FINISH = "IESQSyncFinishReceiver.SYNC_FINISH";
}
