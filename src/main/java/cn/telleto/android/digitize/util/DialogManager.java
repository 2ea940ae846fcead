/*
 * Shows the app's confirmation dialogs and toasts, and runs the quit sequence. One shared instance
 * serves all callers. The quit and clear-cache dialogs inflate the same text layout and hand their
 * buttons to listener objects that receive this manager and the dialog. The quit listener calls
 * back into quitApp, which sends statistics and then starts a cache-clearing thread.
 */
package cn.telleto.android.digitize.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;

import java.util.Map;

/**
 * 对话框
 * */
public class DialogManager {

	/**
	 * Created by getInstance on its first call; later calls return the same object.
	 */
	private static DialogManager instance = null;

	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public void showQuitDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View view = View.inflate(context, R.layout.dialog_text, null);
		TextView dialogContentText = (TextView) view
				.findViewById(R.id.dialog_content_text);
		Map<?, ?> downloadMap = DigitizeApplication.getInstance()
				.getDownloadMap();
		String quitStr = context.getString(R.string.quit_confirmation);
		// A non-empty download map switches the message to the variant for downloads still in
		// progress; a null or empty map gets the plain quit confirmation.
		if (null != downloadMap && downloadMap.size() > 0) {
			dialogContentText.setText(context.getString(R.string.quit_confirmation_down_tip));
		} else {
			dialogContentText.setText(quitStr);
		}
		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new QuitClickListener(this, dialog, context));
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new DismissDialogListener(this, dialog));
		dialog.show();
		dialog.setContentView(view);
	}

	/**
	 * @param context
	 * @param resId
	 *            字符串资源Id常量
	 * @param showTime
	 *            Toast显示时间，{@link Toast#LENGTH_SHORT} {@link Toast#LENGTH_LONG}
	 * */
	public void showToastById(Context context, int resId, int showTime) {
		Toast.makeText(context, context.getString(resId), showTime).show();
	}

	/**
	 * @param context
	 * @param msg
	 *            显示文字
	 * @param showTime
	 *            Toast显示时间，{@link Toast#LENGTH_SHORT} {@link Toast#LENGTH_LONG}
	 * */
	public void showToast(Context context, String msg, int showTime) {
		Toast.makeText(context, msg, showTime).show();
	}

	public void quitApp() {
		// The quit event is logged first. The logs are then flushed and an upload is attempted,
		// and only after that does the cache-clearing thread start.
		StatisticsManager.getInstance().logEvent("app_quit");
		StatisticsManager.getInstance().flushLogs();
		StatisticsManager.getInstance().tryUploadLogs(true);
		CacheClearThread thread = new CacheClearThread(this);
		thread.start();
	}
	/**
	 * content is a string resource id shown as the message body, and the title is always the
	 * clear-cache string; mode is only passed on to ClearCacheListener.
	 */
	public void showClearCacheDialog(Context context, final int mode,
			int content) {
		final Dialog dialog = new Dialog(context, R.style.RecommendDialogTheme);
		View view = View.inflate(context, R.layout.dialog_text, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title_text);
		tvTitle.setText(R.string.clear_cache);
		String title = context.getString(content);
		TextView dialogContentText = (TextView) view
				.findViewById(R.id.dialog_content_text);
		dialogContentText.setText(title);
		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new ClearCacheListener(this, dialog, mode,
				context));
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new CloseDialogListener(this, dialog));
		dialog.show();
		dialog.setContentView(view);
	}

}
