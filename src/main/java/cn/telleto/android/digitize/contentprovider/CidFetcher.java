package cn.telleto.android.digitize.contentprovider;

import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.util.Logger;

/**
 * 后台获取客户端id（cid），供查词等请求使用
 */
class CidFetcher implements Runnable {

    private static final String TAG = "CidFetcher";

    final SearchWordContentProvider provider;

    CidFetcher(SearchWordContentProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        boolean ok = DataBusiness.requestCid();
        Logger.d(TAG, "获取cid: " + (ok ? "成功" : "失败"));
    }
}
