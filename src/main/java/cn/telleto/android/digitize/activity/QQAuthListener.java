/*
 * Receives the QQ authorization result for ShareActivity. a() only logs, and an error sends
 * message 3. On success the access token, open id and an absolute expiry time are set on the
 * activity, saved to appPrefs and announced with message 5.
 */
package cn.telleto.android.digitize.activity;

import cn.telleto.android.digitize.util.Logger;

import com.tencent.tauth.b;
import com.tencent.tauth.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯开放平台授权界面返回的结果监听
 */
class QQAuthListener implements b {

  QQAuthListener(ShareActivity activity) {
    this.activity = activity;
  }

  final ShareActivity activity;
  @Override
  public void a() {
    Logger.debug("ShareActivity", "BaseUiListener onCancel()");
  }

  @Override
  public void a(d error) {
    Logger.debug("ShareActivity", "BaseUiListener onError()");
    activity.handler.sendEmptyMessage(3);
  }

  @Override
  public void a(JSONObject response) {
    Logger.debug("ShareActivity", "BaseUiListener onComplete()");
    try {
      activity.qqToken = response.getString("access_token");
      activity.qqOpenId = response.getString("openid");
      // expires_in is taken as seconds and turned into an absolute time in milliseconds, stored as
      // a string; for example, "7200" at time T gives T + 7200000.
      activity.qqExpiresIn = String.valueOf(System.currentTimeMillis() + (Long.parseLong(response.getString("expires_in"))*1000));

      activity.appPrefs.setQqToken(activity.qqToken);
      activity.appPrefs.setQqExpiresIn(activity.qqExpiresIn);
      activity.appPrefs.setQqOpenId(activity.qqOpenId);

      activity.handler.sendEmptyMessage(5);
    } catch (JSONException e) {
      // The fields are set one by one, so a missing key leaves the ones already read assigned on
      // the activity while appPrefs stays untouched.
      activity.handler.sendEmptyMessage(3);
      Logger.error("ShareActivity", e);
    }
  }
}
