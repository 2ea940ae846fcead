/*
 * Button handler for the quick-search limit dialog. It opens QuickSearchActivity, finishes the
 * current activity, clears TrialLimit's showing flag and dismisses the dialog.
 */
package cn.telleto.android.digitize.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.telleto.android.digitize.activity.QuickSearchActivity;

final class QuickSearchNavListener implements View.OnClickListener {
    final Activity activity;
    final Dialog dialog;

    QuickSearchNavListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent1 = new Intent();
        // CLEAR_TOP closes any activities above an existing QuickSearchActivity in the task so
        // that it comes to the front.
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.setClass(activity, QuickSearchActivity.class);
        activity.startActivity(intent1);
        activity.finish();
        TrialLimit.dialogShowing = false;
        dialog.dismiss();
    }
}
