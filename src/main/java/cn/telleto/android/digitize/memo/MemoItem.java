/*
 * One memo record with type, owner, category, familiarity, timing, level, pin and header flags,
 * plus its raw content string. Setting the content parses it at once with MemoDetailParser and
 * keeps the result. The phonetic, audio, language, display word and summary getters all read from
 * that parsed detail and return null when there is none.
 */
package cn.telleto.android.digitize.memo;

import cn.telleto.android.digitize.parser.MemoDetailParser;

public class MemoItem {
	private int type;
	private String userId;
	private MemoDetail parsed = null;
	private String uwid = null;
	private String key = null;
	private String content = null;
	private int familiarity = 0;
	private long createTime = 0;
	private int categoryId = -1;
	private long updateTime = 0;
	private int level = 1;
	/**
	 * Boxed Boolean, so setPinned(null) stores null and getPinned returns it.
	 */
	private Boolean pinned = false;
	private boolean visible;
	private boolean header;
	private String label = null;
	
	public String getUwid() {
		return uwid;
	}
	
	public int getFamiliarity() {
		return familiarity;
	}
	public void setFamiliarity(int familiarity) {
		this.familiarity = familiarity;
	}
	public long getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setPinned(Boolean pinned) {
		this.pinned = pinned;
	}
	public int getType() {
		return type;
	}
	public boolean isHeader() {
		return header;
	}
	public String getUserId() {
		return userId;
	}
	public void setHeader(boolean header) {
		this.header = header;
	}
	public void setUwid(String uwid) {
		this.uwid = uwid;
	}
	public Boolean getPinned() {
		return pinned;
	}
	
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	public String getLabel() {
		return label;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public MemoDetail getParsed() {
		return parsed;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
		// Parsing runs on every set, which keeps parsed in step with content; parsed starts as
		// null, so the derived getters return null until this runs.
		this.parsed = MemoDetailParser.parse(content);
	}
	
	/**
	 * Repeats the field initializers and also sets visible and header to false, level to 1 and
	 * categoryId to -1.
	 */
	public MemoItem() {
		super();
		this.parsed = null;
		this.familiarity = 0;
		this.createTime = 0;
		this.categoryId = -1;
		this.updateTime = 0;
		this.level = 1;
		this.pinned = false;
		this.visible = false;
		this.header = false;
		this.label = null;
	}
	
	public String getPhonetic() {
		return this.parsed != null ? this.parsed.getPhonetic() : null;
	}
	
	public String getAudioKey() {
		return this.parsed != null ? this.parsed.getAudioKey() : null;
	}
	
	public String getLanguage() {
		return this.parsed != null ? this.parsed.getLanguage() : null;
	}
	
	public String getDisplayWord() {
		return this.parsed != null ? this.parsed.getDisplayWord() : null;
	}
	
	public String getSummary() {
		return this.parsed != null ? this.parsed.getSummary() : null;
	}
}
