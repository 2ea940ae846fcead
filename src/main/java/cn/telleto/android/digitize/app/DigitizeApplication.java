package cn.telleto.android.digitize.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.download.DownloadManager;
import cn.telleto.android.digitize.util.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用程序对象，保存全局状态
 */
public class DigitizeApplication extends Application {
	private static final String TAG = "DigitizeApplication";

	private static DigitizeApplication instance = null;

	/** 当前显示的界面 */
	private Activity currentActivity = null;

	/** 正在进行的下载任务，以词库包id为键；退出时会边遍历边删除，所以用并发Map */
	private final Map<String, DownloadManager> downloadMap = new ConcurrentHashMap<String, DownloadManager>();
	private boolean downloading = false;

	/** 单词本列表，供单词详情界面前后翻页 */
	private List memoItems = null;
	/** 单词详情界面返回时要定位的位置，-1表示不定位 */
	private int markPosition = -1;
	/** 单词本是否需要重新加载 */
	private boolean needRefresh = false;

	public static DigitizeApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// ContentProvider在onCreate()之前创建，所以在这里就设置实例
		instance = this;
	}

	/**
	 * 在后台加载词库（拍照取词要用本地词库）
	 */
	public void prepare() {
		new Thread() {
			@Override
			public void run() {
				Logger.i(TAG, "prepare: 加载词库");
				DictionaryManager.getInstance().loadDictionaries();
			}
		}.start();
	}

	/**
	 * 不经过启动页进入时（快速查词）在后台初始化应用数据
	 */
	public void initialize() {
		new Thread() {
			@Override
			public void run() {
				Logger.i(TAG, "initialize: 初始化应用数据");
				AppInitializer.initApplication(getApplicationContext(), true);
			}
		}.start();
	}

	public void setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
	}

	public Typeface getTypeface() {
		return Typeface.DEFAULT;
	}

	/** 音标字体：没有字体文件，用系统的无衬线字体 */
	public Typeface getPhoneticTypeface() {
		return Typeface.SANS_SERIF;
	}

	public Map<String, DownloadManager> getDownloadMap() {
		return downloadMap;
	}

	/**
	 * 用传入的下载任务替换当前的下载任务
	 */
	public void saveDownloadMap(Map<String, DownloadManager> managers) {
		if (managers == downloadMap) {
			return;
		}
		downloadMap.clear();
		if (managers != null) {
			for (Map.Entry<String, DownloadManager> entry : managers.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					downloadMap.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * 重置下载状态
	 */
	public void resetState() {
		downloadMap.clear();
		downloading = false;
	}

	public List getMemoItems() {
		return memoItems;
	}

	public void setWordList(List items) {
		this.memoItems = items;
	}

	public int getMarkPosition() {
		return markPosition;
	}

	public void setMarkPosition(int position) {
		this.markPosition = position;
	}

	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
}
