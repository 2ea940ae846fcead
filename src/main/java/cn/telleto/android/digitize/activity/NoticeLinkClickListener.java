package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.telleto.android.digitize.util.Logger;

/** 公告对话框中的链接：用浏览器打开公告链接 */
class NoticeLinkClickListener implements View.OnClickListener {

	final HomeActivity activity;

	final String link;

	final Dialog dialog;

	NoticeLinkClickListener(HomeActivity activity, String link, Dialog dialog) {
		this.activity = activity;
		this.link = link;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.e("HomeActivity", e);
		}
	}
}
