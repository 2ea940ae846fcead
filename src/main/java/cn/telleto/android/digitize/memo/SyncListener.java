/*
 * Callbacks from CategorySyncController for the start, success and failure of a sync.
 */
package cn.telleto.android.digitize.memo;

public interface SyncListener {
	public void onSyncStarted();
	public void onSyncSucceeded(String message);
	public void onSyncFailed(String errorMsg);
}
