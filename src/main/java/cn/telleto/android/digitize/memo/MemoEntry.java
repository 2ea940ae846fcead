/*
 * One pronunciation entry of a memo, holding a language, a phonetic text and an audio key.
 */
package cn.telleto.android.digitize.memo;

import cn.telleto.android.digitize.util.StringTool;

public class MemoEntry {
	private String language = null;
	private String phonetic = null;
	private String audioKey = null;
	
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getPhonetic() {
		return phonetic;
	}
	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}
	public String getAudioKey() {
		return audioKey;
	}
	public void setAudioKey(String audioKey) {
		this.audioKey = audioKey;
	}
	
	/**
	 * True when the phonetic or the audio key is non-empty. Language alone does not count, so
	 * MemoDetail treats such an entry as having no media.
	 */
	public boolean hasMedia() {
		return !StringTool.isEmpty(this.phonetic) || !StringTool.isEmpty(this.audioKey);
	}
}
