/*
 * Plain serializable holder for one category record: title, remote id, description, position, word
 * count, status, version, level, and deleted and checked flags. Each field is read and written
 * through its own getter and setter with no checks.
 */
package cn.telleto.android.digitize.memo;

import java.io.Serializable;

/**
 * Implements Serializable, so every field must stay serializable; all current fields are strings,
 * ints or booleans.
 */
public class CategoryData implements Serializable {
	private String title = null;
	private String remoteId = null;
	private String description = null;
	/**
	 * Until a setter runs, position, wordCount, status and version hold -1 and both flags hold
	 * false; level starts at 0 instead.
	 */
	private int position = -1;
	private int wordCount = -1;
	private int status = -1;
	private boolean deleted = false;
	private int version = -1;
	private boolean checked = false;
	private int level = 0;
	
	public String getTitle() {
		return title;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public int getPosition() {
		return position;
	}
	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	public int getWordCount() {
		return wordCount;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public boolean isChecked() {
		return checked;
	}
	public int getLevel() {
		return level;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getVersion() {
		return version;
	}
	public String getRemoteId() {
		return remoteId;
	}
	public String getDescription() {
		return description;
	}
	public int getStatus() {
		return status;
	}
	public boolean isDeleted() {
		return deleted;
	}
}
