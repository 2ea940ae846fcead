/*
 * Handles the Weibo user-info reply during login. A reply with a non-empty screen_name goes on to
 * requestAccountTask with the saved Sina open id. An empty name only posts message 7, while a
 * request error or a parse failure also calls AccountInfo.logoutOrChangeAccount with "1" before
 * posting 7.
 */
package cn.telleto.android.digitize.activity;

import org.json.JSONObject;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.util.Logger;

/**
 * 获取新浪个人信息回调类
 */
class WeiboUserInfoListener implements com.weibo.sdk.android.net.g
{
    final LoginActivity activity;
    
    WeiboUserInfoListener(LoginActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void a(com.weibo.sdk.android.l arg0)
    {
        AccountInfo.logoutOrChangeAccount(this.activity.getApplicationContext(), "1");
        this.activity.handler.sendEmptyMessage(7);
    }
    
    @Override
    public void a(String arg0)
    {
        try
        {
            JSONObject userInfoJsonObject = new JSONObject(arg0);
            // A missing screen_name makes get throw and a non-string value fails the cast; both
            // cases end in the catch below.
            String userName = (String)userInfoJsonObject.get("screen_name");
            if (userName != null && userName.length() > 0)
            {
                // The id comes from userPrefs, where the authorization step saved the uid, and not
                // from this reply.
                this.activity.requestAccountTask(this.activity.loginPlatform,
                        this.activity.userPrefs.getSinaOpenId(), userName);
            }
            else
            {
                this.activity.handler.sendEmptyMessage(7);
            }
        }
        catch (Exception e)
        {
            AccountInfo.logoutOrChangeAccount(this.activity.getApplicationContext(), "1");
            Logger.logException("\u83b7\u53d6\u65b0\u6d6a\u4fe1\u606f", e);
            this.activity.handler.sendEmptyMessage(7);
        }
    }
    
}
