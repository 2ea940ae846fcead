/*
 * Purchase button handler for the expired-trial dialog. It logs the g8 statistics event, dismisses
 * the dialog, opens ProductActivity, and clears TrialLimit's showing flag so later limit dialogs
 * can appear.
 */
package cn.telleto.android.digitize.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.telleto.android.digitize.activity.ProductActivity;
import cn.telleto.android.digitize.stats.StatisticsManager;

final class ProductNavListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;

    ProductNavListener(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().logEvent("g8");
        dialog.dismiss();
        Intent intent = new Intent(activity, ProductActivity.class);
        activity.startActivity(intent);
        TrialLimit.dialogShowing = false;
    }
}
