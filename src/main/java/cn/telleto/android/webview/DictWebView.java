package cn.telleto.android.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.telleto.android.digitize.playback.SoundPlayer;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

/**
 * 词典网页：在绑定的WebView里显示本地HTML内容（发音练习页），
 * 点击页面里的单词（class为word的元素）播放其发音
 */
public class DictWebView {
	private static final String TAG = "DictWebView";
	private static final String BASE_URL = "file:///android_asset/resource/pron_trained/";
	/** 给页面里的单词绑定点击发音 */
	private static final String BIND_WORDS_JS = "(function(){var w=document.querySelectorAll('.word');"
			+ "for(var i=0;i<w.length;i++){w[i].onclick=function(){dict.playWord(this.innerText);};}})()";

	private final Activity activity;
	private WebView webView = null;
	private SoundPlayer soundPlayer = null;

	public DictWebView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 绑定显示用的WebView
	 */
	public void bindWebView(WebView webView) {
		this.webView = webView;
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new SoundInterface(), "dict");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				view.evaluateJavascript(BIND_WORDS_JS, null);
			}
		});
	}

	/**
	 * 发音用的播放器
	 */
	public void setSoundPlayer(SoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	/**
	 * 显示HTML内容，页面里的相对地址按发音练习资源目录解析
	 */
	public void loadContent(String content) {
		if (webView == null || StringTool.isEmpty(content)) {
			return;
		}
		webView.loadDataWithBaseURL(BASE_URL, content, "text/html", "utf-8", null);
	}

	final void playWord(final String word) {
		Logger.d(TAG, "playWord: " + word);
		if (soundPlayer == null || StringTool.isEmpty(word)) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				soundPlayer.setWord(word.trim()).play(null);
			}
		});
	}

	/**
	 * 页面脚本调用的接口
	 */
	private class SoundInterface {
		@JavascriptInterface
		public void playWord(String word) {
			DictWebView.this.playWord(word);
		}
	}
}
