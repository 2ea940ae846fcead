/*
 * Click handler for a clear-cache dialog. It dismisses the dialog, then, by the type code it was
 * built with, clears one cache group through FileUtils and shows the matching success message
 * through DialogManager.
 */
package cn.telleto.android.digitize.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;

/**
 * 清除缓存监听器
 */
class ClearCacheListener implements View.OnClickListener {
	private final Dialog dialog;
	private final int type;
	private final Context context;
	
	ClearCacheListener(DialogManager manager, Dialog dialog, int type, Context context) {
		this.dialog = dialog;
		this.type = type;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// 关闭对话框
		this.dialog.dismiss();
		// Codes 0 to 3 select sound, picture, study history or all caches; any other code only
		// closes the dialog.
		switch (this.type) {
			case 0:
				// 清除音频文件
				FileUtils.clearSoundCache();
				// 提示语音缓存清除完毕
				DialogManager.getInstance().showToastById(this.context,
						R.string.clear_cache_sound_success, 1000);
				break;

			case 1:
				// 清除图片缓存
				FileUtils.clearPictureCache();
				// 提示图片缓存清除完毕
				DialogManager.getInstance().showToastById(this.context,
						R.string.clear_cache_pic_success, 1000);
				break;

			case 2:
				// 清除历史缓存
				FileUtils.clearStudyCache();
				// 提示历史缓存清除完毕
				DialogManager.getInstance().showToastById(this.context,
						R.string.clear_cache_history_success, 1000);
				break;

			case 3:
				// 清除所有缓存
				FileUtils.clearAllCaches();
				// 提示所有缓存清除完毕
				DialogManager.getInstance().showToastById(this.context,
						R.string.clear_cache_all_success, 1000);
				break;

			default:
				break;
		}
	}
}
