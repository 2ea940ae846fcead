/*
 * Click handler that dismisses the dialog it was constructed with and does nothing else.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

  DismissClickListener(ShareSetActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  final ShareSetActivity activity;
  final Dialog dialog;

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
