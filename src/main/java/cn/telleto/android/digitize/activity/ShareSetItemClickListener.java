package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

import cn.telleto.android.digitize.account.AccountInfo;

class ShareSetItemClickListener implements View.OnClickListener {

  ShareSetItemClickListener(ShareSetActivity activity, Dialog dialog, int index) {
    this.activity = activity;
    this.dialog = dialog;
    this.index = index;
  }

  final ShareSetActivity activity;
  final Dialog dialog;
  final int index;

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    AccountInfo.logoutOrChangeAccount(activity, index + "");
    activity.refreshBindState();
  }
}
