/*
 * Handles the QQ authorization result for LoginActivity. On success it reads the token, expiry and
 * open id from the JSON, passes them to the tencent object, stores them in userPrefs and continues
 * with getUserInfo. Cancellation does nothing, while errors, incomplete data or a false
 * tencent.a() post message 6, the authorization-failed toast.
 */
package cn.telleto.android.digitize.activity;

import org.json.JSONObject;

import cn.telleto.android.digitize.util.Logger;

/**
 * QQ授权回调
 */
class QQAuthUiListener implements com.tencent.tauth.b
{
    final LoginActivity activity;
    
    QQAuthUiListener(LoginActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void a()
    {
    }
    
    @Override
    public void a(com.tencent.tauth.d e)
    {
        this.activity.handler.sendEmptyMessage(6);
    }
    
    @Override
    public void a(JSONObject json)
    {
        try
        {
            String accessToken = "";
            if (json.has("access_token"))
                accessToken = json.getString("access_token");
            String expiresTime = "";
            if (json.has("expires_in"))
                expiresTime = json.getString("expires_in");
            String openId = "";
            if (json.has("openid"))
                openId = json.getString("openid");
            // expires_in counts seconds from now and is turned into an absolute epoch time in
            // milliseconds: 7776000 at time T gives T + 7776000000. A missing expires_in leaves
            // "", so parseLong throws and the catch posts 6.
            long expiresIn = System.currentTimeMillis() + Long.parseLong(expiresTime) * 1000;
            this.activity.tencent.a(accessToken, expiresIn + "");
            this.activity.tencent.a(openId);

            // 只记录返回的字段名，不记录令牌内容
            Logger.logMessage("LoginActivity","QQBaseUiListener.onComplete() json keys = " + json.names());
            Logger.logMessage("LoginActivity","QQBaseUiListener.onComplete() openid = " + openId);
            
            // The expiry saved here is the absolute millisecond value computed above, not the raw
            // expires_in string.
            if (activity.tencent.a() && openId != null && openId.length() > 0)
            {
                this.activity.userPrefs.setQqExpiresIn(expiresIn+"");
                this.activity.userPrefs.setQqToken(accessToken);
                this.activity.userPrefs.setQqOpenId(openId);
                this.activity.getUserInfo(openId);
            }
            else
            {
                // 用户授权QQ失败
                this.activity.handler.sendEmptyMessage(6);
            }
        }
        catch (Exception e)
        {
            this.activity.handler.sendEmptyMessage(6);
            Logger.logException("QQ\u6388\u6743", e);
        }
    }
    
}
