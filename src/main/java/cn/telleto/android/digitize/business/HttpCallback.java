/*
 * Receives an HttpAsyncTask outcome, keyed by its action number.
 */
package cn.telleto.android.digitize.business;

public interface HttpCallback {

    public void onResult(int action, HttpResult result);

    public void onError(int action);
}
