/*
 * Handles the QQ authorization result on the share settings screen. Token, expiry and open id go
 * to tencentApi first. Only if tencentApi.a() returns true and the open id is non-empty are they
 * saved to settings and the bind state refreshed; otherwise message 6 is sent.
 */
package cn.telleto.android.digitize.activity;

import cn.telleto.android.digitize.util.Logger;

import com.tencent.tauth.b;
import com.tencent.tauth.d;

import org.json.JSONObject;

class ShareSetQQListener implements b {

  ShareSetQQListener(ShareSetActivity activity) {
    this.activity = activity;
  }

  final ShareSetActivity activity;

  @Override
  public void a(JSONObject json) {
    try {
      String token = json.has("access_token") ? json.getString("access_token") : "";
      String expires = json.has("expires_in") ? json.getString("expires_in") : "";
      String openID = json.has("openid") ? json.getString("openid") : "";
      // Missing keys default to "", so an absent expires_in makes Long.parseLong throw and the
      // catch below sends message 6; "3600" at time T gives T + 3600000.
      long expiresIn = System.currentTimeMillis()
              + (Long.parseLong(expires) * 1000);
      activity.tencentApi.a(token, expiresIn + "");
      activity.tencentApi.a(openID);
      if (activity.tencentApi.a() && openID != null && openID.length() > 0) {
        activity.settings.setQqToken(token);
        activity.settings.setQqExpiresIn(expiresIn + "");
        activity.settings.setQqOpenId(openID);
        activity.refreshBindState();
      } else {
        activity.handler.sendEmptyMessage(6);
      }
    } catch (Exception e) {
      activity.handler.sendEmptyMessage(6);
      Logger.error("QQ授权", e);
    }
  }

  @Override
  public void a(d error) {
    activity.handler.sendEmptyMessage(6);
  }

  @Override
  public void a() {}
}
