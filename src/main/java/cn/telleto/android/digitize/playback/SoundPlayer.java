/*
 * Plays a word's pronunciation from a local sound file, from the offline pack when useCache is
 * set, or otherwise by downloading it. setWord, setSound or playFromUrl fill the shared fields
 * encodeKey, encodeSeed, soundId and soundUrl. play or replay then check the daily trial limit and
 * call playSound, which either hands a path to AudioPlayer or starts an HttpAsyncTask. Download
 * results arrive in onResult or onError, and AudioPlayer reports back through onPlayStarted,
 * onPlayCompleted and onPlayError. These callbacks drive the loading dialog, the icon animation,
 * the listener notifications and the daily count.
 */
package cn.telleto.android.digitize.playback;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.LocalSoundManager;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.MemoDetail;
import cn.telleto.android.digitize.util.AudioPlayer;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.PlaybackCallback;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TrialLimit;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

import java.io.File;

/**
 * 声音控制类。
 */
public class SoundPlayer implements HttpCallback, PlaybackCallback {
	private static final String tag = SoundPlayer.class.getSimpleName();

	private ImageView soundIcon;
	private AnimationDrawable soundAnimation;
	private Context context = null;
	private boolean useCache = false; // 是否使用本地的离线词库包

	/**
	 * Word text with markup stripped, reported to PlaybackListener and used to build the download
	 * URL; it is null after playFromUrl.
	 */
	private String encodeKey = null;
	/**
	 * Sound file name, derived by StringTool.getSoundId or taken from the URL; play and replay
	 * refuse to run while it is empty.
	 */
	private String soundId = null;
	private String encodeSeed = null;
	/**
	 * Set only by playFromUrl; when present, listeners are notified with it.
	 */
	private String soundUrl = null;

	/**
	 * Holds at most one download, because every fetch cancels the previous task and the callbacks
	 * clear this field.
	 */
	private HttpAsyncTask requestTask = null;
	private LoadingDialog loadingDialog = null;
	/**
	 * True from a fetch or a playback start until completion, error, hide or reset.
	 */
	private boolean requesting = false;

	/**
	 * When false, loading dialogs and most failure toasts are suppressed, but the no-network toast
	 * and the bad-URL toast in playFromUrl still show.
	 */
	private boolean showHints = true;

	private CacheMissListener fallbackListener = null;
	private PlaybackListener playbackListener = null;

	public SoundPlayer(Context context) {
		super();
		this.context = context;
		showHints = true;
	}

	private SoundPlayer loadEntry(WordInfo entry) {
		reset();
		if (entry != null) {
			loadMemo(entry.getParsed());
		}

		return this;
	}

	private SoundPlayer loadMemo(MemoDetail detail) {
		reset();
		if (detail != null) {
			encodeKey = HtmlTextUtils.stripMarkup(detail.getDisplayWord());
			encodeSeed = detail.getLanguage();
			try {
				// If deriving the id throws, soundId stays null after the reset, and play later
				// shows only the failure toast.
				soundId = StringTool.getSoundId(detail.getAudioKey(), encodeKey, encodeSeed);
			} catch (Exception e) {
				Logger.e(tag, e);
			}
		}
		return this;
	}

	/**
	 * 从现网获取声音文件
	 * @param requestUrl
	 */
	private void fetchSound(String soundPath, String requestUrl) {
		if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(context, R.string.no_network, 1000);
			return;
		}

		// Keeps one request in flight: the new task replaces any pending one.
		if (requestTask != null) {
			requestTask.cancelTask();
			requestTask = null;
		}

		showLoading(R.string.sound_requesting);

		setRequesting(true);
		// Key 1 is the value onResult and onError check, and the path in the data array comes back
		// as result.data[0] for playback.
		requestTask = new HttpAsyncTask(1, new Object[] { soundPath }, this);
		requestTask.execute(requestUrl);
	}

	private void showLoading(int stringResId) {
		// Dismissing a dialog that is showing nulls it, so a new one is built with the current
		// text; a dialog that exists but is not showing is reused with its original text.
		dismissLoading();

		/* 开始请求过程中显示等待框 */
		if (showHints) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(context, R.style.MyDialog, context.getString(stringResId));
			}
			loadingDialog.showDialog();
		}
	}

	/**
	 * 从现网获取声音文件
	 * @param requestUrl
	 */
	private void fetchEncodedSound(String path, String encode, String requestUrl) {
		if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(context, R.string.no_network, 1000);
			return;
		}

		if (requestTask != null) {
			requestTask.cancelTask();
			requestTask = null;
		}

		showLoading(R.string.sound_requesting);

		setRequesting(true);
		requestTask = new HttpAsyncTask(1, new Object[] { path }, this);

		// The request URL is built from the stripped word and from the sound id, which arrives
		// here as requestUrl.
		requestUrl = URLFactory.audioUrl(encode, requestUrl);
		requestTask.execute(requestUrl);
	}

	/**
	 * 播放本地或网络声音文件
	 */
	private void playSound() {
		// Lookup order is a downloaded file for soundId, then the offline pack only when useCache
		// is set and nothing was found, then a download saved under the sound directory.
		String soundPath = FileUtils.resolveFilePath(soundId, 1);

		/* 查询本地词库包返回的单词音频 */
		if (isUseCache() && StringTool.isEmpty(soundPath)) {
			soundPath = LocalSoundManager.getInstance().lookupSound(soundId, encodeSeed);
			Logger.d(tag, "从离线词库包中获得语音文件路径=" + soundPath);
		}
		// Stops any current audio before the new sound starts, whether it is local or fetched.
		AudioPlayer.stop();
		if (!StringTool.isEmpty(soundPath)) {
			Logger.d(tag, "本地存在声音文件，开始播放");
			AudioPlayer.play(soundPath, this);
		} else {
			Logger.d(tag, "请求网络声音");
			fetchEncodedSound(FileUtils.getSoundDir() + soundId, encodeKey, soundId);
		}
	}

	private void startAnimation() {
		if (playbackListener != null) {
			// After setWord or setSound only encodeKey is set, and after playFromUrl only soundUrl
			// is set, so the listener normally gets one onPlay per start.
			if (!StringTool.isEmpty(encodeKey)) {
				playbackListener.onPlay(encodeKey);
			}
			if (!StringTool.isEmpty(soundUrl)) {
				playbackListener.onPlay(soundUrl);
			}
		}

		if (soundIcon != null) {
			// The background is replaced first, so getBackground returns the animation drawable
			// that is then started.
			soundIcon.setBackgroundResource(R.drawable.pronouce_animation);
			soundAnimation = (AnimationDrawable) soundIcon.getBackground();
			if (soundAnimation != null) {
				soundAnimation.start();
			}
		}
	}

	private void stopAnimation() {
		if (playbackListener != null) {
			if (!StringTool.isEmpty(encodeKey)) {
				playbackListener.onStop(encodeKey);
			}

			if (!StringTool.isEmpty(soundUrl)) {
				playbackListener.onStop(soundUrl);
			}
		}

		if (soundAnimation != null) {
			soundAnimation.stop();
			soundAnimation = null;
		}

		if (soundIcon != null) {
			soundIcon.setBackgroundResource(R.drawable.voice3);
		}
	}

	private void dismissLoading() {
		// Gated on showHints to match showLoading, which only creates the dialog when hints are
		// on.
		if (showHints && loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissDialog();
			loadingDialog = null;
		}
	}

	/**
	 * 装载给定英文单词的音频（如果存在）
	 * @param word 装载的英文单词
	 */
	public SoundPlayer setWord(String word) {
		return loadEntry(DictionaryManager.getInstance().findWord(word));
	}

	public SoundPlayer setSound(String word, String imageUrl, String text) {
		reset();

		// All three arguments must be non-empty; otherwise the player stays cleared by reset.
		if (!StringTool.isEmpty(word) && !StringTool.isEmpty(text) && !StringTool.isEmpty(imageUrl)) {
			encodeKey = HtmlTextUtils.stripMarkup(word);
			encodeSeed = text;
			try {
				soundId = StringTool.getSoundId(imageUrl, encodeKey, encodeSeed);
			} catch (Exception e) {
				Logger.e(tag, e);
			}
		}
		return this;
	}

	@Override
	public void onError(int key) {
		dismissLoading();
		if (key == 1) {
			Logger.d(tag, "请求网络声音失败");
			if (showHints) {
				DialogManager.getInstance().showToastById(context, R.string.sound_requesting_fail, 1000);
			}
		}

		setRequesting(false);
		requestTask = null;
	}

	@Override
	public void onResult(int key, HttpResult result) {
		if (key == 1) {
			dismissLoading();
			String soundPath = String.valueOf(result.data[0]);
			Logger.d(tag, "请求网络声音成功，soundPath = " + soundPath);
			// Plays only when the status equals DataBusiness.okStatus and the file exists on disk;
			// otherwise the response content becomes the toast text.
			if (DataBusiness.okStatus.equals(result.message) && FileUtils.fileExists(soundPath)) {
				AudioPlayer.play(soundPath, this);
			} else {
				if (showHints) {
					DialogManager.getInstance().showToast(context, String.valueOf(result.content), 1000);
				}
			}
		}

		setRequesting(false);
		requestTask = null;
	}

	public void play(ImageView soundIcon) {
		// Clearing first keeps an earlier icon from animating when a null icon is passed.
		this.soundIcon = null;

		if (!StringTool.isEmpty(encodeKey) && !StringTool.isEmpty(soundId)) {
			if (soundIcon != null) {
				this.soundIcon = soundIcon;
			}

			// When TrialLimit refuses and no fallbackListener is set, nothing is played and
			// nothing is shown.
			if (TrialLimit.canQueryToday(useCache, soundId)) {
				playSound();
			} else if (fallbackListener != null) {
				fallbackListener.onCacheMissed();
			}
		} else {
			Logger.d(tag, "mEncodeKey = " + encodeKey);
			Logger.d(tag, "mSoundId = " + soundId);
			if (showHints) {
				DialogManager.getInstance().showToastById(context, R.string.sound_requesting_fail, 1000);
			}
		}
	}

	/**
	 * 设置超过查询限制时的备用方案监听器
	 * @param listener CacheMissListener回调
	 */
	public void setFallbackListener(CacheMissListener fallbackListener) {
		this.fallbackListener = fallbackListener;
	}

	/**
	 * 设置播放监听回调。
	 * @param playbackListener PlaybackListener回调
	 */
	public void setPlaybackListener(PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	/**
	 * Callback related to PlaybackCallback
	 */
	@Override 
	public void onPlayStarted(String name, boolean requesting) {
		// Marks the player busy in both phases; requesting true means AudioPlayer is still
		// loading, so the dialog is shown instead of the animation.
		setRequesting(true);
		if (requesting) {
			showLoading(R.string.sound_requesting);
		} else {
			startAnimation();
		}
	}

	public void setUseCache(boolean used) {
		this.useCache = used;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void replay() {
		// Replays without an icon, so only the listener sees onPlay and onStop.
		soundIcon = null;

		if (!StringTool.isEmpty(encodeKey) && !StringTool.isEmpty(soundId)) {
			if (TrialLimit.canQueryToday(useCache, soundId)) {
				playSound();
			} else if (fallbackListener != null) {
				fallbackListener.onCacheMissed();
			}
		} else {
			Logger.d(tag, "mEncodeKey = " + encodeKey);
			Logger.d(tag, "mSoundId = " + soundId);
			if (showHints) {
				DialogManager.getInstance().showToastById(context, R.string.sound_requesting_fail, 1000);
			}
		}
	}

	public void playFromUrl(String url) {
		if (!StringTool.isEmpty(url)) {
			// The check is case-sensitive, so a URL ending in .MP3 is rejected with a toast that
			// ignores showHints.
			if (!url.endsWith("mp3")) {
				Logger.w(tag, "发音地址 url = " + url);
				DialogManager.getInstance().showToastById(context, R.string.sound_requesting_fail1, 1000);
				return;
			}

			// Clearing encodeKey makes listeners receive the URL itself as the voice id.
			encodeKey = null;
			soundUrl = url;
			// Takes the last path segment without its extension; for example, .../audio/hello.mp3
			// gives hello.
			soundId = url.substring(url.lastIndexOf(File.separator) + 1, url.lastIndexOf("."));
			Logger.d(tag, "mSoundId = " + soundId);

			String soundPath = FileUtils.resolveFilePath(soundId, 1);

			AudioPlayer.stop();
			if (!StringTool.isEmpty(soundPath)) {
				Logger.d(tag, "本地存在声音文件，开始播放");
				AudioPlayer.play(soundPath, this);
			} else {
				Logger.d(tag, "请求网络声音");
				fetchSound(FileUtils.getSoundDir() + soundId, url);
			}
		}
	}

	@Override 
	public void onPlayCompleted(String name, boolean requesting) {
		if (requesting) {
			dismissLoading();
		} else {
			stopAnimation();
			// Only a finished playback, not a finished loading phase, counts toward the daily
			// limit, and only when the offline pack is off.
			if(!useCache)
			TrialLimit.incrementDailyCount(useCache, soundId);
		}
		setRequesting(false);
	}

	@Override 
	public void onPlayError(String fileName, boolean requesting) {
		if (requesting) {
			dismissLoading();
			if (showHints) {
				DialogManager.getInstance().showToastById(context, R.string.sound_fail, 1000);
			}
		} else {
			stopAnimation();
		}

		// Removes the failing file, so it is not played again from that path.
		FileUtils.deleteFileOrDir(fileName);
		setRequesting(false);
	}

	public void setShowHints(boolean showHints) {
		this.showHints = showHints;
	}

	/**
	 * 请求声音时的等待框是否正在显示
	 */
	public boolean isShowing() {
		return loadingDialog != null && loadingDialog.isShowing();
	}

	/**
	 * 关闭等待框并取消正在进行的声音请求
	 */
	public void hide() {
		if (requestTask != null) {
			requestTask.cancelTask();
			requestTask = null;
		}

		dismissLoading();
		setRequesting(false);
	}

	/**
	 * 取消声音请求并停止正在播放的声音，已装载的单词保留
	 */
	public void dismiss() {
		// Unlike reset, this keeps encodeKey, soundId and encodeSeed, so replay can play the same
		// word again.
		hide();
		stopAnimation();
		AudioPlayer.stop();
	}

	public void reset() {
		// The fields are cleared before stopAnimation, so a reset sends no onStop to the listener.
		this.encodeKey = null;
		this.soundId = null;
		this.encodeSeed = null;
		this.soundUrl = null;

		if (requestTask != null) {
			requestTask.cancelTask();
			requestTask = null;
		}

		stopAnimation();
		dismissLoading();

		AudioPlayer.stop();
		soundIcon = null;

		setRequesting(false);
	}

	public void setRequesting(boolean requesting) {
		this.requesting = requesting;
	}

	public boolean isRequesting() {
		return requesting;
	}
}
