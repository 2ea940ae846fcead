package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.telleto.android.digitize.stats.StatisticsManager;

/**
 * 启动页：在工作线程中准备数据，完成后进入主界面
 */
public class StartActivity extends Activity {
	Handler handler = new StartHandler(this);

	/**
	 * 数据准备完成，记录应用启动
	 */
	void prepareStart() {
		StatisticsManager.getInstance().logEvent("app_start");
	}

	/**
	 * 进入主界面（底部页签）
	 */
	void startNextPage() {
		Intent intent = new Intent(this, BottomTabActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 开始准备数据
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.a.a.f.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.a.a.f.b(this);
	}
}
