/*
 * Receives the Renren user-info response during login. The completion callback casts its argument
 * to the response type and reads the name from the list's first entry. A non-empty name goes to
 * requestAccountTask with the renren.h() value as the id. An empty name, an error object or a
 * throwable each post message 7 and call renren.b with the activity.
 */
package cn.telleto.android.digitize.activity;

/**
 * 人人网用户信息请求监听
 */
class RenrenLoginListener extends com.renren.api.connect.android.common.a_2
{
    final LoginActivity activity;
    
    RenrenLoginListener(LoginActivity activity)
    {
        this.activity = activity;
    }
    
    /** 回调异常 */
    @Override
    public void a(com.renren.api.connect.android.a.b e)
    {
        this.activity.handler.sendEmptyMessage(7);
        this.activity.renren.b(this.activity);
    }
    
    /**
     * 处理登录返回的数据
     */
    public void handleLoginResponse(com.renren.api.connect.android.b.i response)
    {
        // Only the first entry of the returned list is read; any other entries are ignored.
        com.renren.api.connect.android.b.a_2 userInfo = (com.renren.api.connect.android.b.a_2) response.a().get(0);
        String userName = userInfo.a();
        if (userName != null && userName.length() > 0)
        {
            // The id is taken from renren.h() on the activity rather than from the response entry.
            this.activity.requestAccountTask(this.activity.loginPlatform, "" + this.activity.renren.h(), userName);
        }
        else
        {
            this.activity.handler.sendEmptyMessage(7);
            this.activity.renren.b(this.activity);
        }
    }
    
    /** 回调完成 */
    @Override
    public void a(com.renren.api.connect.android.common.c arg0)
    {
        handleLoginResponse((com.renren.api.connect.android.b.i) arg0); 
    }
    
    /** 回调异常 */
    @Override
    public void a(Throwable arg0)
    {
        this.activity.handler.sendEmptyMessage(7);
        this.activity.renren.b(this.activity);
    } 
}
