/*
 * Callback that receives a sync status change as a pending flag.
 */
package esq165.co.id.core.support.addons.fragment;

public interface IESQSyncStatusObserverListener
{
    String TAG = IESQSyncStatusObserverListener.class.getSimpleName();

    void onStatusChange(boolean pending);
}
