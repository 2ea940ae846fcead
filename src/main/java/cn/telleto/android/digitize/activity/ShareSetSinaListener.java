/*
 * Handles Sina Weibo authorization results on the share settings screen. It sends message 6 on
 * every failure path. When the result is accepted, it saves token, expiry and uid to settings
 * before refreshing the bind state.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.g;
import com.weibo.sdk.android.k;
import com.weibo.sdk.android.l;

class ShareSetSinaListener implements g {

  ShareSetSinaListener(ShareSetActivity activity) {
    this.activity = activity;
  }

  final ShareSetActivity activity;

  @Override
  public void a() {}

  @Override
  public void a(Bundle values) {
    String token = values.getString("access_token");
    String expires_in = values.getString("expires_in");
    String uid = values.getString("uid");
    // sinaAccount is replaced even when the check below fails; a null or empty uid also leads to
    // message 6.
    activity.sinaAccount = new a_2(token, expires_in);
    if (activity.sinaAccount.a() && uid != null && uid.length() > 0) {
      activity.settings.setSinaToken(token);
      activity.settings.setSinaExpiresIn(expires_in);
      activity.settings.setSinaOpenId(uid);
      activity.refreshBindState();
    } else {
      activity.handler.sendEmptyMessage(6);
    }
  }

  @Override
  public void a(k e) {
    activity.handler.sendEmptyMessage(6);
  }

  @Override
  public void a(l e) {
    activity.handler.sendEmptyMessage(6);
  }
}
