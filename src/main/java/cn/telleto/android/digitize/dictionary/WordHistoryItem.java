package cn.telleto.android.digitize.dictionary;

/**
 * 查词历史中的一条记录（history表 + memo_detail表）
 */
public class WordHistoryItem {
	private String uwid;
	private String key;
	private String phonetic;
	private String pronunciation;
	private boolean selected;
	public String getUwid() {
		return uwid;
	}
	public void setUwid(String uwid) {
		this.uwid = uwid;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getPhonetic() {
		return phonetic;
	}
	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}
	public void setPronunciation(String pronunciation) {
		this.pronunciation = pronunciation;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
