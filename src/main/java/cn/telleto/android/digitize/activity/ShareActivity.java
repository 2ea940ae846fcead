package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 分享应用：新浪微博、腾讯微博、QQ空间、人人网
 */
public class ShareActivity extends Activity implements View.OnClickListener {
	/** ShareApiListener的state：0 腾讯微博，1 QQ空间 */
	static final int STATE_TENCENT_WEIBO = 0;
	static final int STATE_QZONE = 1;

	AppPreferences appPrefs;
	Renren renren;
	private Tencent tencent;
	private Weibo weibo;

	// 新浪授权结果
	String sinaAccessToken;
	String sinaExpiresIn;
	// QQ授权结果：令牌、openid、过期时刻
	String qqToken;
	String qqOpenId;
	String qqExpiresIn;

	private EditText contentEdit;
	/** 当前要分享到的腾讯平台 */
	private int tencentState = STATE_TENCENT_WEIBO;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 授权失败
				DialogManager.getInstance().showToastById(ShareActivity.this, R.string.oauth_fail, 1000);
				break;
			case 4:// 新浪授权成功
				shareToSina();
				break;
			case 5:// QQ授权成功
				shareToTencent();
				break;
			case 6:// 分享结果
				if (msg.obj != null) {
					DialogManager.getInstance().showToast(ShareActivity.this, (String) msg.obj, 1000);
				}
				break;
			case 7:// 人人授权成功
				shareToRenren();
				break;
			}
		}
	};

	private String getShareContent() {
		return contentEdit.getText().toString().trim();
	}

	private void shareToSina() {
		a_2 token = new a_2(sinaAccessToken, sinaExpiresIn);
		weibo.update(token, getShareContent(), new SinaRequestListener(this));
	}

	private void shareToTencent() {
		tencent.share(getShareContent(), new ShareApiListener(this), tencentState);
	}

	private void shareToRenren() {
		boolean ok = renren.publishStatus(getShareContent());
		Message msg = Message.obtain();
		msg.what = 6;
		msg.obj = getString(R.string.share_renren) + getString(ok ? R.string.share_success : R.string.share_fail);
		handler.sendMessage(msg);
	}

	/**
	 * 腾讯分享失败
	 */
	void sendShareFailure(Object state) {
		int name = (state != null && (Integer) state == STATE_QZONE) ? R.string.share_Qzone : R.string.share_tengxun;
		Message msg = Message.obtain();
		msg.what = 6;
		msg.obj = getString(name) + getString(R.string.share_fail);
		handler.sendMessage(msg);
	}

	/**
	 * 分享前检查内容和网络，再向对应平台授权
	 */
	private void share(int id) {
		if (StringTool.isEmpty(getShareContent())) {
			DialogManager.getInstance().showToastById(this, R.string.share_content_null, 1000);
			return;
		}
		if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
			return;
		}
		switch (id) {
		case R.id.share_sina_btn:
			weibo.authorize(this, new SinaAuthListener(this));
			break;
		case R.id.share_tengxun_btn:
			tencentState = STATE_TENCENT_WEIBO;
			tencent.login(this, "get_user_info,add_t,add_share", new QQAuthListener(this));
			break;
		case R.id.share_qzone_btn:
			tencentState = STATE_QZONE;
			tencent.login(this, "get_user_info,add_t,add_share", new QQAuthListener(this));
			break;
		case R.id.share_renren_btn:
			renren.authorize(this, new ShareRenrenAuthListener(this));
			break;
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else {
			share(v.getId());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		appPrefs = AppPreferences.getInstance();
		tencent = new Tencent();
		weibo = new Weibo();
		renren = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", this);

		Button backButton = (Button) findViewById(R.id.left_btn);
		backButton.setOnClickListener(this);
		((TextView) findViewById(R.id.centerTitle)).setText(R.string.setting_share);
		contentEdit = (EditText) findViewById(R.id.share_content);
		findViewById(R.id.share_sina_btn).setOnClickListener(this);
		findViewById(R.id.share_tengxun_btn).setOnClickListener(this);
		findViewById(R.id.share_qzone_btn).setOnClickListener(this);
		findViewById(R.id.share_renren_btn).setOnClickListener(this);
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
