/*
 * Cancel listener of the expired-trial dialog that clears TrialLimit's showing flag so the dialog
 * can open again.
 */
package cn.telleto.android.digitize.util;

import android.content.DialogInterface;

final class ResetTrialFlagListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        TrialLimit.dialogShowing = false;
    }
}
