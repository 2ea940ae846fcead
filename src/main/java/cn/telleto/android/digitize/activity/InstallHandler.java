package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

import cn.telleto.android.digitize.kj_ecyx.R;

/**
 * 词库安装进度的Handler：
 * statusDownloading(1) 已导入一条词条，刷新百分比；
 * statusInstalling(2) 词条导入结束，显示“正在完成初始化”并结束安装状态
 */
class InstallHandler extends Handler {

	final NewOffLineDownActivity activity;

	InstallHandler(NewOffLineDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!activity.isInstalling) {
			return;
		}
		if (msg.what == activity.statusDownloading) {
			int percent = 0;
			if (activity.wordTotal > 0) {
				percent = (int) ((long) activity.installedCount * 100 / activity.wordTotal);
			}
			if (percent > 100) {
				percent = 100;
			}
			activity.updateInstallProgress(String.valueOf(percent));
		} else if (msg.what == activity.statusInstalling) {
			activity.updateInstallProgress(activity.getString(R.string.ciku_final_init));
			activity.isInstalling = false;
		}
	}
}
