/*
 * Turns a Sina Weibo request result for ShareActivity into message 6, whose obj is share_sina
 * followed by share_fail or share_success, so both outcomes reach the handler under the same
 * what-code.
 */
package cn.telleto.android.digitize.activity;

import android.os.Message;

import cn.telleto.android.digitize.kj_ecyx.R;

import com.weibo.sdk.android.l;
import com.weibo.sdk.android.net.g;

/**
 * 新浪微博(WeiBo API)返回的结果数据监听
 */
class SinaRequestListener implements g {

  SinaRequestListener(ShareActivity activity) {
    this.activity = activity;
  }

  final ShareActivity activity;

  @Override
  public void a(l error) {
    Message msg = Message.obtain();
    msg.what = 6;
    msg.obj = activity.getString(R.string.share_sina) + activity.getString(R.string.share_fail);
    activity.handler.sendMessage(msg);
  }

  @Override
  public void a(String response) {
    Message msg = Message.obtain();
    msg.what = 6;
    // The response body is not read; any string response counts as success.
    msg.obj = activity.getString(R.string.share_sina) + activity.getString(R.string.share_success);
    activity.handler.sendMessage(msg);
  }
}
