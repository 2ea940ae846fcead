/*
 * Runs one numbered server request off the UI thread and reports the outcome to an HttpCallback.
 * doInBackground calls processRequest. For most action numbers, processRequest first makes sure a
 * cid exists. It then either delegates to a DataBusiness method or fetches bytes through HttpUtil
 * and routes them by action in handleResponse. Every step reads or replaces the single HttpResult
 * created in the constructor. onPostExecute then hands that result to deliverResult, which calls
 * onResult or onError unless cancelTask ran first.
 */
package cn.telleto.android.digitize.business;

import android.os.AsyncTask;

import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HttpAsyncTask extends AsyncTask<String, String, HttpResult> {

    /**
     * Selects the branch in processRequest and handleResponse, and is passed back to the listener
     * so one callback can tell several tasks apart.
     */
    public int action;

    /** 是否强制使用POST方式 */
    private boolean forcePost = false;

    /**
     * Shared by every step: built in the constructor, possibly replaced by a DataBusiness
     * handler's return value, and finally returned from doInBackground.
     */
    private HttpResult result = null;

    private HttpCallback listener;

    /**
     * Set only by cancelTask and read only by deliverResult.
     */
    private boolean cancelled;

    public HttpAsyncTask(int action, HttpCallback listener) {
        this(action, null, listener);
    }

    /**
     * 构造
     * 
     * @param action
     *            任务的ID
     * @param requestData
     *            可以传递额外数据的地方
     * @param listener
     *            任务完成后的监听
     */
    public HttpAsyncTask(int action, Object[] requestData, HttpCallback listener) {
        this(action, requestData, listener, false);
    }

    /**
     * 构造
     * 
     * @param action
     *            任务的ID
     * @param requestData
     *            可以传递额外数据的地方
     * @param listener
     *            任务完成后的监听
     */
    public HttpAsyncTask(int action, Object[] requestData, HttpCallback listener,
            boolean forcePost) {
        this.action = action;
        this.listener = listener;
        this.forcePost = forcePost;

        // The result exists before the task runs, so requestData travels in result.data into each
        // DataBusiness handler that receives this object.
        result = new HttpResult();// 请求的数据内容
        result.data = requestData;
    }

    /**
     * 处理所有的从服务器获得的返回结果
     */
    private void handleResponse(ByteArrayOutputStream os) throws IOException {
        // A null stream means fetchBytes got no network, an empty URL or a non-200 status, and
        // success becomes false. Otherwise success is set true before dispatch. An action with no
        // case here, such as 16, therefore still counts as successful with nothing parsed.
        if (os != null) {
            result.success = true;
            switch (action) {
            case 1:
                result = DataBusiness.handleSoundResponse(os, result);
                break;
            case 3:
                result = DataBusiness.handleLoginResponse(os, result);
                break;
            case 4:
                result = DataBusiness.handleStatusResponse(os, result);
                break;
            case 5:
                result = DataBusiness.handleRequestResponse(os, result);
                break;
            case 6:
                result = DataBusiness.handlePasswordResponse(os, result);
                break;
            case 7:
                result = DataBusiness.handleRegisterResponse(os, result);
                break;
            case 8:
                result = DataBusiness.handleOtherLogin(os, result);
                break;
            case 9:
                // The return value is not assigned, so result stays the object that was passed in.
                DataBusiness.parseOkResponse(os, result);
                break;
            case 10:
                result = DataBusiness.handleTimeResponse(os, result);
                break;
            case 11:
                result = DataBusiness.saveRecommend(os.toString(), result);
                break;
            case 12:
                result = DataBusiness.handleModifyPassword(os, result);
                break;
            case 13:
                result = DataBusiness.handleBindPhone(os, result);
                break;
            case 14:
                result = DataBusiness.handleUnbindPhone(os, result);
                break;
            case 15:
                result = DataBusiness.handleResetPassword(os, result);
                break;
            case 17:
                // These actions keep the raw body as text, decoded with the platform default
                // charset.
                result.content = os.toString();
                break;
            case 18:
                result.content = os.toString();
                break;
            case 20:
                result = DataBusiness.applyOrderResponse(os.toString(), result, true);
                break;
            case 22:
                result.content = os.toString();
                break;
            case 24:
                result = DataBusiness.loadCikuList(os.toString(), result);
                break;
            default:
                break;
            }
            // Closed only after the handler has consumed the bytes; closing a
            // ByteArrayOutputStream does not clear its buffer.
            os.close();
        } else {
            result.success = false;
        }
    }


    /**
     * 处理HTTP请求
     */
    protected HttpResult processRequest(String... params) {
        ByteArrayOutputStream os = null;
        try {
            // Bits 15 and up mark actions that skip the cid check. For 32769, 32769 >> 15 is 1, so
            // need starts true. For 27, 27 >> 15 is 0, so a cid is required.
            boolean need = (((action >> 15) & 0xffff) != 0) ? true : false;
            if (!need) {
                if (StringTool.isEmpty(URLFactory.getCid())) { // 需要重新获取cid
                    // If requestCid returns false, nothing is requested and the result goes back
                    // with success still false, its HttpResult default.
                    need = DataBusiness.requestCid();
                } else {
                    need = true;
                }
            }

            if (need) {
                switch (this.action) {
                case 2:
                    result = DataBusiness.searchWord(result);
                    break;
                case 18:
                    result = DataBusiness.keepSessionAlive(result);
                    break;
                case 19:
                    result = DataBusiness.queryOrderPrice(result);
                    break;
                case 21:
                    result = DataBusiness.activateTradeLicense(result);
                    break;
                case 25:
                    result = DataBusiness.activateTradeLicense(result);
                    break;
                case 26:
                    result = DataBusiness.syncData(result);
                    break;
                case 27:
                    // The fetched stream goes straight to the handler, and success is set true
                    // afterwards without the null check that handleResponse applies.
                    result = DataBusiness.handleRequestResponse(HttpUtil.fetchBytes(params[0], forcePost), result);
                    result.success = true;
                    break;
                case 32769:
                    result = DataBusiness.loadHtmlPage(result);
                    break;
                case 32770:
                    result = DataBusiness.initApp(result);
                    break;
                default:
                    // Every other action fetches params[0]. execute must be given at least one URL
                    // string; otherwise the index fails and the catch below marks the task failed.
                    os = HttpUtil.fetchBytes(params[0], forcePost);
                    handleResponse(os);
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown inside a DataBusiness handler, ends here and the
            // task reports failure.
            Logger.error("HttpAsyncTask", e);
            result.success = false;
        }
        return result;
    }

    /**
     * 取消任务
     */
    public void cancelTask() {
        // Only the flag matters to delivery: once it is set, deliverResult drops whatever result
        // arrives later.
        super.onCancelled();
        this.cancelled = true;
    }

    /**
     * 发送结果
     */
    protected void deliverResult(HttpResult result) {
        // Called from onPostExecute on the UI thread. The argument is the object processRequest
        // returned, so its success field alone picks onResult or onError.
        if (!cancelled && listener != null) {
            if (result.success) {
                if (listener != null) {
                    listener.onResult(this.action, result);
                }
            } else {
                listener.onError(action);
            }
        }
    }

    @Override
    protected HttpResult doInBackground(String... params) {
        return processRequest(params);
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        deliverResult(result);
    }
}
