/*
 * Mutable holder shared by HttpAsyncTask, its DataBusiness handlers and the listener.
 */
package cn.telleto.android.digitize.business;

public class HttpResult {

    /** 任务是否成功 */
    public boolean success = false;

    /** 用于传递数据内容 */
    public Object[] data = null;

    /** 用于传递信息 */
    public String message = null;
    
    /** 用于传递信息 */
    public Object content = null;
}
