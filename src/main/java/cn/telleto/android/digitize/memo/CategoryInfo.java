/*
 * Mutable model of one word category as kept on the device: group id, name, owner, backing word
 * table name, counts, score, status, update time and a selection flag. The list adapters read the
 * name, counts and selection, while setValues fills in a new local category in one call.
 */
package cn.telleto.android.digitize.memo;

public class CategoryInfo {
	private int groupId = -1;
	private String name =null;
	private String version = null;
	private String userId ;
	private String tableName;
	private int wordCount = 0;
	private int score = 0;
	private int status = 0;
	private long updateTime;
	/**
	 * Boxed Boolean, so setSelected(null) stores null and isSelected then returns null.
	 */
	private Boolean selected = false;
	private int newCount = 0;
	
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public int getWordCount() {
		return wordCount;
	}
	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUserId() {
		return userId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getNewCount() {
		return newCount;
	}
	public int getStatus() {
		return status;
	}
	public String getTableName() {
		return tableName;
	}
	public Boolean isSelected() {
		return selected;
	}
	public String getVersion() {
		return version;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	
	/**
	 * 新建本地分类：用户、名称、版本、修改时间、单词数、新增数，单词表名取 "scb" + 创建时间
	 */
	public void setValues(String auth, String name, int version, long time, int count, int addCount, long createTime) {
		this.userId = auth;
		this.name = name;
		// The int version is stored as its decimal string, so 3 becomes "3".
		this.version = String.valueOf(version);
		this.updateTime = time;
		this.wordCount = count;
		this.newCount = addCount;
		this.status = 1;// 本地新建，待同步
		// The table name is the prefix followed by the creation time digits, so createTime 12345
		// gives "scb12345".
		this.tableName = "scb" + createTime;
	}
}
