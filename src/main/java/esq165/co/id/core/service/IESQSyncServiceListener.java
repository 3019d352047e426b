package esq165.co.id.core.service;

/**
 * Lifecycle callbacks for a sync service; ESQSyncAdapter itself calls none of them.
 */
public interface IESQSyncServiceListener {

	/**
	 * Callback invoked when a sync service has started
	 */
	public void onSyncStarted();

	/**
	 * Callback invoked when the sync fails
	 */
	public void onSyncFailed();

	/**
	 * Callback invoked when data is synced
	 */
	public void onSyncFinished();

	/**
	 * Callback invoked when the sync service times out.
	 */
	public void onSyncTimedOut();

}
