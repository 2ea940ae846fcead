/*
 * Handles the Sina Weibo authorization dialog for ShareActivity. a() only logs, and both error
 * overloads send message 3. a(Bundle) stores the token and expiry on the activity; if the a_2
 * built from them returns true from a(), it also saves token, expiry and uid to appPrefs and sends
 * message 4.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;

import cn.telleto.android.digitize.util.Logger;

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.g;
import com.weibo.sdk.android.k;
import com.weibo.sdk.android.l;

class SinaAuthListener implements g {

  SinaAuthListener(ShareActivity activity) {
    this.activity = activity;
  }

  final ShareActivity activity;
  @Override
  public void a() {
    Logger.debug("ShareActivity", "SinaAuthDialogListener onCancel()");
  }

  @Override
  public void a(Bundle values) {
    Logger.debug("ShareActivity", "SinaAuthDialogListener onComplete()");
    // Token and expiry are written to the activity before the check, so they stay set even when
    // message 3 is sent.
    activity.sinaAccessToken = values.getString("access_token");
    activity.sinaExpiresIn = values.getString("expires_in");
    String userId = values.getString("uid");

    a_2 account = new a_2(activity.sinaAccessToken, activity.sinaExpiresIn);
    if (account.a()) {
      activity.appPrefs.setSinaToken(activity.sinaAccessToken);
      activity.appPrefs.setSinaExpiresIn(activity.sinaExpiresIn);
      // Unlike ShareSetSinaListener, this path saves the uid without a null or empty check.
      activity.appPrefs.setSinaOpenId(userId);
      activity.handler.sendEmptyMessage(4);
    } else {
      activity.handler.sendEmptyMessage(3);
    }
  }

  @Override
  public void a(k error) {
    Logger.debug("ShareActivity", "SinaAuthDialogListener WeiboDialogError()");
    activity.handler.sendEmptyMessage(3);
  }

  @Override
  public void a(l error) {
    Logger.debug("ShareActivity", "SinaAuthDialogListener onWeiboException()");
    activity.handler.sendEmptyMessage(3);
  }
}
