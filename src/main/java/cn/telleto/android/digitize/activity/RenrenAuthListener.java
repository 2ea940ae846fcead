/*
 * Handles Renren authorization for LoginActivity. The Bundle success callback asks for user info
 * with the renren.h() value once renren.b() and renren.a() both return true. Every other outcome
 * except the empty a() callback posts message 6.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;

/**
 * 处理人人授权的回调
 */
class RenrenAuthListener implements com.renren.api.connect.android.view.k
{
    final LoginActivity activity;
    
    RenrenAuthListener(LoginActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void b(Bundle arg0)
    {
        this.activity.handler.sendEmptyMessage(6);
    }
    
    @Override
    public void a()
    {
    }
    
    @Override
    public void a(Bundle arg0)
    {
        if (this.activity.renren.b() && this.activity.renren.a())
        {
            long id = this.activity.renren.h();
            // The long id is turned into a string by concatenation because getUserInfo takes a
            // string.
            this.activity.getUserInfo("" + id);
        }
        else
        {
            this.activity.handler.sendEmptyMessage(6);
        }
    }
    
    @Override
    public void a(com.renren.api.connect.android.a.a_2 arg0)
    {
        this.activity.handler.sendEmptyMessage(6);
    }
}
