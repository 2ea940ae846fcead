package cn.telleto.android.digitize.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待框：转圈进度条加提示文字
 */
public class LoadingDialog extends Dialog {

	private TextView messageText;

	public LoadingDialog(Context context, int theme, String message) {
		super(context, theme);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		messageText = new TextView(context);
		messageText.setPadding(padding, 0, 0, 0);
		messageText.setText(message);
		layout.addView(messageText);

		setContentView(layout);
	}

	/**
	 * 显示等待框
	 */
	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	/**
	 * 关闭等待框
	 */
	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
