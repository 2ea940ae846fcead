/*
 * Picks which message strings CategorySyncController uses; SYNC_SCB is the controller's default.
 */
package cn.telleto.android.digitize.memo;

public enum SyncMode {
	SYNC_SCB,
    SYNC_PLAN
}
