/*
 * Handles Weibo authorization for LoginActivity. On success it builds the activity's weiboToken
 * from the returned access token and expiry. If weiboToken.a() is true and a uid came back, it
 * saves the token, expiry and uid in userPrefs, then asks for user info by uid. Either failure
 * callback, or a rejected result, posts message 6, and cancellation does nothing.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;

/**
 * 处理授权逻辑
 */
class WeiboAuthListener implements com.weibo.sdk.android.g
{
    final LoginActivity activity;
    
    WeiboAuthListener(LoginActivity activity)
    {
        this.activity = activity;
    }
    
    // 授权成功回调
    @Override
    public void a(Bundle values)
    {
        String accessToken = values.getString("access_token");
        String expiresIn = values.getString("expires_in");
        String uid = values.getString("uid");
        // weiboToken is replaced even when the check below fails, so the activity always holds the
        // token from the latest reply.
        this.activity.weiboToken = new com.weibo.sdk.android.a_2(accessToken, expiresIn);
        if (this.activity.weiboToken.a() && uid != null && uid.length() > 0)
        {
            // expires_in is stored exactly as received, with no conversion to an absolute time.
            this.activity.userPrefs.setSinaExpiresIn(expiresIn);
            this.activity.userPrefs.setSinaToken(accessToken);
            this.activity.userPrefs.setSinaOpenId(uid);
            activity.getUserInfo(uid);
        }
        else
        {
            this.activity.handler.sendEmptyMessage(6);
        }
    }
    
    @Override
    public void a()
    {
    }
    
    // 授权失败回调
    @Override
    public void a(com.weibo.sdk.android.k e)
    {
        this.activity.handler.sendEmptyMessage(6);
    }
    
    @Override
    public void a(com.weibo.sdk.android.l e)
    {
        this.activity.handler.sendEmptyMessage(6);
    }
}
