package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;

import com.renren.api.connect.android.Renren;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.a_2;

/**
 * 分享设置：绑定、解除绑定新浪微博、QQ、人人网账号
 */
public class ShareSetActivity extends Activity implements View.OnClickListener {
	// 与AccountInfo.logoutOrChangeAccount的类型一致
	private static final int TYPE_QQ = 0;
	private static final int TYPE_SINA = 1;
	private static final int TYPE_RENREN = 2;

	AppPreferences settings;
	Tencent tencentApi;
	a_2 sinaAccount;
	Renren renren;
	private Weibo weibo;
	Handler handler = new ShareSetHandler(this);

	private TextView sinaStateText;
	private TextView qqStateText;
	private TextView renrenStateText;

	private boolean isSinaBound() {
		return !StringTool.isEmpty(settings.getSinaToken());
	}

	private boolean isQqBound() {
		return !StringTool.isEmpty(settings.getQqToken());
	}

	private boolean isRenrenBound() {
		return renren.b() && renren.a();
	}

	private void setStateText(TextView view, boolean bound) {
		view.setText(bound ? R.string.share_set_bound : R.string.share_set_unbound);
	}

	/**
	 * 刷新各账号的绑定状态
	 */
	void refreshBindState() {
		// 人人网的会话保存在SDK中，重新读取（解除绑定时由另一实例清除）
		renren = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", this);
		setStateText(sinaStateText, isSinaBound());
		setStateText(qqStateText, isQqBound());
		setStateText(renrenStateText, isRenrenBound());
	}

	/**
	 * 确认解除绑定
	 */
	private void showUnbindDialog(int type) {
		Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_text, null);
		TextView contentText = (TextView) view.findViewById(R.id.dialog_content_text);
		contentText.setText(R.string.share_set_unbind_tip);
		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new ShareSetUnbindListener(this, dialog, type));
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new DismissClickListener(this, dialog));
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 已绑定则确认解除，未绑定则授权绑定
	 */
	private void onItemClick(int type, boolean bound) {
		if (bound) {
			showUnbindDialog(type);
			return;
		}
		if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
			return;
		}
		switch (type) {
		case TYPE_QQ:
			tencentApi.login(this, "get_user_info,add_t,add_share", new ShareSetQQListener(this));
			break;
		case TYPE_SINA:
			weibo.authorize(this, new ShareSetSinaListener(this));
			break;
		case TYPE_RENREN:
			renren.authorize(this, new ShareSetRenrenListener(this));
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.share_set_sina:
			onItemClick(TYPE_SINA, isSinaBound());
			break;
		case R.id.share_set_qq:
			onItemClick(TYPE_QQ, isQqBound());
			break;
		case R.id.share_set_renren:
			onItemClick(TYPE_RENREN, isRenrenBound());
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_set);
		settings = AppPreferences.getInstance();
		tencentApi = new Tencent();
		weibo = new Weibo();

		Button backButton = (Button) findViewById(R.id.left_btn);
		backButton.setOnClickListener(this);
		((TextView) findViewById(R.id.centerTitle)).setText(R.string.setting_share_manage);
		findViewById(R.id.share_set_sina).setOnClickListener(this);
		findViewById(R.id.share_set_qq).setOnClickListener(this);
		findViewById(R.id.share_set_renren).setOnClickListener(this);
		sinaStateText = (TextView) findViewById(R.id.share_set_sina_state);
		qqStateText = (TextView) findViewById(R.id.share_set_qq_state);
		renrenStateText = (TextView) findViewById(R.id.share_set_renren_state);
		refreshBindState();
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
		DigitizeApplication.getInstance().setCurrentActivity(this);
	}
}
