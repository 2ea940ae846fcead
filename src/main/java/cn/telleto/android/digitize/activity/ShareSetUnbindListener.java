/*
 * Confirms an unbind: it dismisses the dialog, logs out the account of the given type and then
 * refreshes the bind state.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

import cn.telleto.android.digitize.account.AccountInfo;

class ShareSetUnbindListener implements View.OnClickListener {

  ShareSetUnbindListener(ShareSetActivity activity, Dialog dialog, int type) {
    this.activity = activity;
    this.dialog = dialog;
    this.type = type;
  }

  final ShareSetActivity activity;
  final Dialog dialog;
  final int type;

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    // The int type is passed as its decimal string, so 2 becomes "2".
    AccountInfo.logoutOrChangeAccount(activity, type + "");
    activity.refreshBindState();
  }
}
