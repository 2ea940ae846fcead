/*
 * Parsed detail of one memo word: key, uwid, display word, summary, remark, update time and a list
 * of MemoEntry items. Phonetic, audio key and language come from the first item only, and only
 * when that item has a phonetic or an audio key; otherwise they are null.
 */
package cn.telleto.android.digitize.memo;

import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

public class MemoDetail {
	private String key = null;
	private String uwid = null;
	private String displayWord = null;
	private String summary = null;
	private List items = null;
	private String updateTime = null;
	private String remark = null;
	
	private MemoEntry getPrimaryItem() {
		// Later items are never consulted, so a first item without media followed by a second item
		// with media still gives null.
		MemoEntry entry = !StringTool.isEmptyList(this.items) ? (MemoEntry)this.items.get(0) : null;
		if (entry != null && !entry.hasMedia()) {
			entry = null;
		}
		return entry;
	}
	
	public String getKey() {
		return key;
	}
	public void setItems(List items) {
		this.items = items;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getUwid() {
		return uwid;
	}
	public void setUwid(String uwid) {
		this.uwid = uwid;
	}
	public String getDisplayWord() {
		return displayWord;
	}
	public void setDisplayWord(String displayWord) {
		this.displayWord = displayWord;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public List getItems() {
		return items;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getPhonetic() {
		MemoEntry item = this.getPrimaryItem();
		return item != null ? item.getPhonetic() : null;
	}
	
	public String getAudioKey() {
		MemoEntry item = this.getPrimaryItem();
		return item != null ? item.getAudioKey() : null;
	}


	public String getLanguage() {
		MemoEntry item = this.getPrimaryItem();
		return item != null ? item.getLanguage() : null;
	}
	
	
	public boolean isValid() {
		// Requires key, uwid and display word all to be non-empty according to StringTool.isEmpty;
		// summary, items and remark are not checked.
		boolean valid = !StringTool.isEmpty(this.key) && !StringTool.isEmpty(this.uwid) && !StringTool.isEmpty(this.displayWord);
		return valid;
	}
}
