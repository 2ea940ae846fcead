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
	private int state = 0;
	private int clickType = 0;
	/** 词形（播放或收藏的词） */
	private String word = null;
	/** 发音码 */
	private String soundCode = null;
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

	public int getState() {
		return state;
	}

	public void setImageMode(int mode) {
		this.state = mode;
	}

	public int getType() {
		return clickType;
	}

	/** 同getType */
	public int getViewType() {
		return clickType;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}

	/** 同setClickType */
	public void setType(int type) {
		this.clickType = type;
	}

	public String getWord() {
		return word;
	}

	/** 同getWord */
	public String getMediaName() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	/** 要加入生词本的词，同setWord */
	public void setFavoriteWord(String word) {
		this.word = word;
	}

	/** 生词本列表里的词形，同setWord */
	public void setCoverUrl(String word) {
		this.word = word;
	}

	/** 同getWord */
	public String getTitle() {
		return word;
	}

	/** 复习页的词条，同setWord */
	public void setTitle(String word) {
		this.word = word;
	}

	/** 词条uwid */
	public void setAuthor(String uwid) {
		this.uwid = uwid;
	}

	/** 发音码 */
	public String getMediaCode() {
		return soundCode;
	}

	/** 同getMediaCode */
	public String getWordId() {
		return soundCode;
	}

	/** 同getMediaCode */
	public String getImageUrl() {
		return soundCode;
	}

	public void setAudioKey(String soundCode) {
		this.soundCode = soundCode;
	}

	/** 同setAudioKey */
	public void setPrimaryImageUrl(String soundCode) {
		this.soundCode = soundCode;
	}

	/** 同setAudioKey */
	public void setImageUrl(String soundCode) {
		this.soundCode = soundCode;
	}

	/** 发音语种 */
	public String getMediaInfo() {
		return language;
	}

	/** 同getMediaInfo */
	public String getSoundPath() {
		return language;
	}

	/** 同getMediaInfo */
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/** 同setLanguage */
	public void setPrimaryText(String language) {
		this.language = language;
	}
}
