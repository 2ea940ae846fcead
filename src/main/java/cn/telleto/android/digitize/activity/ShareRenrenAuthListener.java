/*
 * Handles Renren authorization results for ShareActivity: a(Bundle) sends message 7 only when
 * renren.b() and renren.a() both return true, while every other path except the empty a() sends
 * message 3.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;

import com.renren.api.connect.android.a.a_2;
import com.renren.api.connect.android.view.k;

class ShareRenrenAuthListener implements k {

  ShareRenrenAuthListener(ShareActivity activity) {
    this.activity = activity;
  }

  final ShareActivity activity;

  @Override public void a() {}
  @Override public void a(Bundle values) {
    if (activity.renren.b() && activity.renren.a())
      activity.handler.sendEmptyMessage(7);
    else
      activity.handler.sendEmptyMessage(3);
  }
  @Override public void a(a_2 error) {
    activity.handler.sendEmptyMessage(3);
  }
  @Override public void b(Bundle values) {
    activity.handler.sendEmptyMessage(3);
  }
}
