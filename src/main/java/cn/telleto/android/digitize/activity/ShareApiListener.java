/*
 * Receives the outcome of Tencent open-platform API calls made for ShareActivity, where the state
 * object tells which target the call was for. Every exception overload reports the failure through
 * activity.sendShareFailure(state) and logs which kind occurred. The success overload reads the
 * JSON "ret" and "msg" fields into a localized result text and posts it to the activity handler as
 * message 6.
 */
package cn.telleto.android.digitize.activity;

import android.os.Message;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.Logger;

import com.tencent.a.c;
import com.tencent.a.e;
import com.tencent.tauth.a_2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯开放平台(API)返回的结果数据监听
 */
class ShareApiListener implements a_2 {


  ShareApiListener(ShareActivity activity) {
    this.activity = activity;
  }

  final ShareActivity activity;
  @Override
  public void a(c error, Object state) {
    // Each failure overload hands on only the caller's state object; the error argument itself is
    // not forwarded.
    activity.sendShareFailure(state);
    Logger.debug("ShareActivity", "BaseApiListener onHttpStatusException()");
  }

  @Override
  public void a(e error, Object state) {
    activity.sendShareFailure(state);
    Logger.debug("ShareActivity", "BaseApiListener onNetworkUnavailableException()");
  }

  @Override
  public void a(IOException error, Object state) {
    activity.sendShareFailure(state);
    Logger.debug("ShareActivity", "BaseApiListener onIOException()");
  }

  @Override
  public void a(Exception error, Object state) {
    activity.sendShareFailure(state);
    Logger.debug("ShareActivity", "BaseApiListener onUnknowException()");
  }

  @Override
  public void a(MalformedURLException error, Object state) {
    activity.sendShareFailure(state);
    Logger.debug("ShareActivity", "BaseApiListener onMalformedURLException()");
  }

  @Override
  public void a(SocketTimeoutException error, Object state) {
    activity.sendShareFailure(state);
    Logger.debug("ShareActivity", "BaseApiListener onSocketTimeoutException()");
  }

  @Override
  public void a(ConnectTimeoutException error, Object state) {
    activity.sendShareFailure(state);
    Logger.debug("ShareActivity", "BaseApiListener onConnectTimeoutException()");
  }

  @Override
  public void a(JSONException error, Object state) {
    activity.sendShareFailure(state);
    Logger.debug("ShareActivity", "BaseApiListener onJSONException()");
  }

  @Override
  public void a(JSONObject response, Object state) {
    Logger.debug("ShareActivity", "BaseApiListener onComplete()");
    Logger.debug("ShareActivity", "arg0 = " + response);
    // content stays null when state matches neither target or a JSON field is missing, and message
    // 6 is still sent with a null obj.
    String content = null;
    // state 0: 腾讯微博分享, state 1: QQ空间分享
    if ((Integer) state == ShareActivity.STATE_TENCENT_WEIBO){
      try {
        // A ret of "0" gives the target name plus share_success; any other ret gives the target
        // name plus the server's msg text, so ret "3" with msg "x" gives share_tengxun followed by
        // "x".
        if (response.getString("ret").equals("0"))
          content = activity.getString(R.string.share_tengxun) + activity.getString(R.string.share_success);
        else
          content = activity.getString(R.string.share_tengxun) + response.getString("msg");
      } catch (JSONException e) { Logger.error("ShareActivity", e); }
    }
    else if ((Integer) state == ShareActivity.STATE_QZONE) {
      try {
        if (response.getString("ret").equals("0"))
          content = activity.getString(R.string.share_Qzone) + activity.getString(R.string.share_success);
        else
          content = activity.getString(R.string.share_Qzone) + response.getString("msg");
      } catch (JSONException e) { Logger.error("ShareActivity", e); }
    }
    // Message.obtain takes a Message from the pool; what 6 carries the result text in obj.
    Message msg = Message.obtain();
    msg.what = 6;
    msg.obj = content;
    activity.handler.sendMessage(msg);
  }
}
