package cn.telleto.android.digitize.app;

import android.content.Context;

import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.util.VersionControl;

/**
 * 启动页的数据准备，在工作线程中调用，完成后才返回
 */
public class DictsPrepare {
	private static final String TAG = "DictsPrepare";

	/**
	 * @param context 启动页
	 * @param loadDicts 是否加载词库
	 */
	public static void prepare(Context context, boolean loadDicts) {
		// 创建目录、数据库表，加载词库
		AppInitializer.initApplication(context.getApplicationContext(), loadDicts);

		// 没有cid时向服务器请求
		if (StringTool.isEmpty(URLFactory.getCid())) {
			boolean ok = DataBusiness.requestCid();
			Logger.i(TAG, "请求cid: " + ok);
		}

		// 记录已准备好数据的版本，版本变化时SDK会重新打开启动页
		AppPreferences.getInstance().setVersionCode(VersionControl.getVersionCode());
	}
}
