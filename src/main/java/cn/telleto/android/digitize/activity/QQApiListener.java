/*
 * Handles the result of a QQ API request made during login. Every error overload posts message 7
 * to LoginActivity's handler, which closes the loading dialog and shows the failure toast. All of
 * them except the ConnectTimeoutException overload also clear the stored QQ token, open id and
 * expiry. The JSONObject overload is the success path: a ret of 0 with a non-empty nickname calls
 * requestAccountTask with the login platform and the tencent.b() value, and anything else posts 7
 * without clearing the stored fields.
 */
package cn.telleto.android.digitize.activity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import cn.telleto.android.digitize.util.Logger;

/**
 * QQ操作请求回调
 */
class QQApiListener implements com.tencent.tauth.a_2
{
    final LoginActivity activity;
    
    QQApiListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Writes empty strings over the expiry, open id and token in userPrefs, so a failed request
     * leaves no saved QQ values behind.
     */
    private void clearQqAuth()
    {
        this.activity.userPrefs.setQqExpiresIn("");
        this.activity.userPrefs.setQqOpenId("");
        this.activity.userPrefs.setQqToken("");
    }
    
    @Override
    public void a(com.tencent.a.c arg0, Object arg1)
    {
        this.activity.handler.sendEmptyMessage(7);
        clearQqAuth();
    }

    @Override
    public void a(com.tencent.a.e arg0, Object arg1)
    {
        this.activity.handler.sendEmptyMessage(7);
        clearQqAuth();
    }

    @Override
    public void a(IOException arg0, Object arg1)
    {
        this.activity.handler.sendEmptyMessage(7);
        clearQqAuth();
    }

    @Override
    public void a(Exception e, Object arg1)
    {
        this.activity.handler.sendEmptyMessage(7);
        clearQqAuth();
    }

    @Override
    public void a(MalformedURLException arg0, Object arg1)
    {
        this.activity.handler.sendEmptyMessage(7);
        clearQqAuth();
    }

    @Override
    public void a(SocketTimeoutException arg0, Object arg1)
    {
        this.activity.handler.sendEmptyMessage(7);
        clearQqAuth();
    }

    /**
     * This overload posts 7 but keeps the stored QQ fields.
     */
    @Override
    public void a(ConnectTimeoutException arg0, Object arg1)
    {
        this.activity.handler.sendEmptyMessage(7);
    }

    @Override
    public void a(JSONException e, Object arg1)
    {
        this.activity.handler.sendEmptyMessage(7);
        clearQqAuth();
    }

    @Override
    public void a(JSONObject json, Object state)
    {
        try
        {
            // getInt throws when ret is missing; the catch below reports that as message 7.
            int ret = json.getInt("ret");
            String nickName = "";
            // nickname is optional; without it the empty default sends the response down the
            // failure branch.
            if (json.has("nickname"))
            {
                nickName = json.getString("nickname");
            }

            Logger.logMessage("LoginActivity","QQBaseApiListener.onComplete() mTencent.getOpenId() = " +this.activity.tencent.b());
            Logger.logMessage("LoginActivity","QQBaseApiListener.onComplete() spf.getQq_open_id() = " +this.activity.userPrefs.getQqOpenId());

            if (ret == 0 && nickName != null && nickName.length() > 0)
            {
                this.activity.requestAccountTask(this.activity.loginPlatform,this.activity.tencent.b(), nickName);
            }
            else
            {
                this.activity.handler.sendEmptyMessage(7);
            }
        }
        catch (Exception e)
        {
            // Exceptions here post 7 but, unlike the error callbacks, leave the stored QQ fields
            // in place.
            Logger.logException("\u83b7\u53d6QQ\u4fe1\u606f", e);
            this.activity.handler.sendEmptyMessage(7);
        }
    }
    
}
