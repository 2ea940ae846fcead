package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.telleto.android.digitize.util.Logger;

/** 没有语音搜索时，打开应用市场安装语音搜索 */
class InstallVoiceListener implements DialogInterface.OnClickListener {

	final Activity activity;

	InstallVoiceListener(final Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pname:com.google.android.voicesearch"));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error("InstallVoiceListener", e);
		}
	}
}
