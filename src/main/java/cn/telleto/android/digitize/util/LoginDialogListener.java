/*
 * Click handler for the login button of the quick-search limit dialog. It logs the g9 statistics
 * event, dismisses the dialog, opens LoginActivity with the phone-binding prompt flag, and clears
 * TrialLimit's showing flag so another limit dialog may open.
 */
package cn.telleto.android.digitize.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.telleto.android.digitize.activity.LoginActivity;
import cn.telleto.android.digitize.stats.StatisticsManager;

final class LoginDialogListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;

    LoginDialogListener(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().logEvent("g9");
        dialog.dismiss();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("tipBindPhone", true);
        // Request code 27 lets the calling activity recognize LoginActivity's result in
        // onActivityResult.
        activity.startActivityForResult(intent, 27);
        TrialLimit.dialogShowing = false;
        dialog.dismiss();
    }
}
