/*
 * Mutable record of one synced item with id, title, content, last-modified time, type and count.
 * Id, type and count start at -1 and the timestamp at 0, and only content, last-modified time and
 * count can be read back.
 */
package cn.telleto.android.digitize.memo;

public class SyncRecord {
	private int id = -1;
	private String title = null;
	private String content = null;
	private long lastModified = 0L;
	private int type = -1;
	private int count = -1;
	
	public String getContent() {
		return content;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getLastModified() {
		return lastModified;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getCount() {
		return count;
	}
	public void setType(int type) {
		this.type = type;
	}
}
