package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带发音或收藏数据的图标：点击时由监听器读出数据去播放发音或加入生词本
 * 状态（imageMode）：0发音，1加入生词本
 * 点击类型（clickType）：1词条发音，2例句发音，3义项发音，4加入生词本按钮，5词组加入生词本
 */
public class MyImageView extends ImageView {
	private int imageMode = 0;
	private int clickType = 0;
	/** 词形（播放或收藏的词） */
	private String word = null;
	/** 发音码 */
	private String audioKey = null;
	/** 发音语种 */
	private String language = null;
	/** 词条uwid */
	private String uwid = null;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getImageMode() {
		return imageMode;
	}

	public void setImageMode(int mode) {
		this.imageMode = mode;
	}

	public int getClickType() {
		return clickType;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	/** 词条uwid */
	public void setAuthor(String uwid) {
		this.uwid = uwid;
	}

	/** 发音码 */
	public String getAudioKey() {
		return audioKey;
	}

	public void setAudioKey(String audioKey) {
		this.audioKey = audioKey;
	}

	/** 发音语种 */
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
