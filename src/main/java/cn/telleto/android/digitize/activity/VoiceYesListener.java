package cn.telleto.android.digitize.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.telleto.android.digitize.util.Logger;

/** 未安装语音搜索时的“是”按钮：打开应用市场安装语音搜索 */
class VoiceYesListener implements DialogInterface.OnClickListener {

	final HomeActivity activity;

	VoiceYesListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pname:com.google.android.voicesearch"));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.e("HomeActivity", e);
		}
	}
}
