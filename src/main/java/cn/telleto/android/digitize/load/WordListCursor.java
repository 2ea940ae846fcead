/*
 * Keeps a cursor over the primary or secondary word list from DictionaryManager, with a separate
 * position for each list and the active one chosen by open. loadKeys reads the block of keys
 * starting at the current word. getKeyAt, getMemoAt, isMarked and getLevel index that block, while
 * getWordAt and getCount index the whole word list. Marks and levels come from StudyDao on each
 * open, and MemoItems are cached per block. The expected order is open, optionally setPosition,
 * loadKeys, then the reads, and release at the end.
 */
package cn.telleto.android.digitize.load;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.ByteUtils;
import cn.telleto.android.digitize.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 当前词典
 */
public class WordListCursor{

	private static final String TAG = WordListCursor.class.getSimpleName();

	private String userId = null;
	
	/**
	 * Selects which list and which position every accessor uses; only open changes it.
	 */
	private boolean isPrimaryList = true;

	private boolean reviewMode = false;
	
	/**
	 * 当前光标在主词库中的位置
	 */
	private int primaryPosition = 0;
	
	/**
	 * 当前光标在副词库中的位置
	 */
	private int secondaryPosition = 0;
	
	/**
	 * 当前词典的主词条
	 */
	private List primaryWords = null;
	
	/**
	 * 当前词典的副词条
	 */
	private List secondaryWords = null;

	/**
	 * 词条是否有标记过
	 */
	private Set markedWords = null;
	
	/**
	 * 词条的级别
	 */
	private Map levelMap = null;

	/**
	 * Maps a key to its MemoItem. It is created by loadKeys and emptied whenever a new block is
	 * read, so its entries belong to currentKeys.
	 */
	private Map wordCache = null;
	
	/**
	 * 当前读取的一段词条键值
	 */
	private List currentKeys = null;
	
	public void setPosition(int position){
		if (this.isPrimaryList) {
			this.primaryPosition = position;
		} else {
			this.secondaryPosition = position;
		}
	}
	
	/**
	 * 以当前词典打开词条列表
	 * @param userId 用户id
	 * @param isPrimaryList 是否主词库
	 */
	public void open(String userId, boolean isPrimaryList) {
		this.userId = userId;
		this.isPrimaryList = isPrimaryList;
		// Each word list is fetched once and reused on later opens until release discards it.
		if (this.isPrimaryList) {
			if(this.primaryWords==null)
				this.primaryWords = DictionaryManager.getInstance().getWordKeys(true);
		} else {
			if(this.secondaryWords==null)
				this.secondaryWords = DictionaryManager.getInstance().getWordKeys(false);
		}
		// Marks and levels are re-read on every open, including when only the list side changes.
		this.markedWords = StudyDao.listHistoryWords();
		this.levelMap = StudyDao.getFamiliarLevels(userId);
	}
	
	public void setReviewMode(boolean mode){
		this.reviewMode = mode;
	}
	
	public boolean isReviewMode(){
		return this.reviewMode;
	}
	
	/**
	 * 读取指定位置的词条
	 * @param pos 词条的位置
	 */
	public String getWordAt(int pos) {
		// Out-of-range positions return null, and so does any position when no list is loaded.
		if (pos < 0 || pos >= getCount()) {
			return null;
		}
		List words;
		if (this.isPrimaryList) {
			words = this.primaryWords;
		} else {
			words = this.secondaryWords;
		}
		return (String)words.get(pos);
	}
	
	/**
	 * 关闭词条列表
	 */
	public void release(){
		// After release every list reads as empty, so open and loadKeys must run again before use.
		if(primaryWords!=null){
			primaryWords.clear();
			primaryWords = null;
		}
		if(secondaryWords!=null){
			secondaryWords.clear();
			secondaryWords = null;
		}
		if(wordCache!=null){
			wordCache.clear();
			wordCache = null;
		}
		if(currentKeys!=null){
			currentKeys.clear();
			currentKeys = null;
		}
		if(markedWords!=null){
			markedWords.clear();
			markedWords = null;
		}
		if(levelMap!=null){
			levelMap.clear();
			levelMap = null;
		}
	}
	
	
	/**
	 * 取当前光标位置（如果当前在主词库中，则返回主词条的光标，否则返回副词条的光标）
	 */
	public int getPosition() {
		return this.isPrimaryList ? this.primaryPosition : this.secondaryPosition;
	}
	
	/**
	 * 读取当前已加载的键值中指定位置的一项
	 */
	public String getKeyAt(int pos){
		if(pos<0||pos>=getKeyCount()){
			return null;
		}
		return (String) this.currentKeys.get(pos);
	}
	
	public int getKeyCount(){
		return this.currentKeys!=null?this.currentKeys.size():0;
	}

	/**
	 * 得到当前位置的记忆元组
	 */
	public MemoItem getMemoAt(int pos) {
		String uwid = getKeyAt(pos);
		MemoItem mi = null;
		// An out-of-range position yields a null key and therefore a null item.
		if (StringUtils.isEmpty(uwid)) {
			return null;
		}
		if(wordCache!=null && wordCache.get(uwid)!=null){
			mi = (MemoItem) this.wordCache.get(uwid);
			if(mi==null){
				mi = DictionaryManager.getInstance().getMemoItem(String.valueOf(uwid));
				this.wordCache.put(uwid, mi);
			}
		}
		else{
			mi = DictionaryManager.getInstance().getMemoItem(String.valueOf(uwid));
			this.wordCache.put(uwid, mi);
		}
		return mi;
	}
	
	/**
	 * 读取对当前单词
	 */
	public String getCurrentWord(){
		List words = this.isPrimaryList ? this.primaryWords : this.secondaryWords;
		int position = this.isPrimaryList ? this.primaryPosition : this.secondaryPosition;
		// Returns null when the active list is empty or unloaded, or when the position has run
		// past its end.
		if(StringUtils.isEmptyList(words)||position>=words.size()){
			return null;
		}
		else{
			return (String) words.get(position);
		}	
	}
	
	/**
	 * 读取当前词条列表的个数
	 */
	public int getCount() {
		List words = this.isPrimaryList ? this.primaryWords : this.secondaryWords;
		if(StringUtils.isEmptyList(words)){
			return 0;
		}
		else{
			return words.size();
		}
	}
	
	/**
	 * 指定位置的词条是否已被标记
	 */
	public boolean isMarked(int pos){
		String uwid = getKeyAt(pos);
		return StringUtils.isEmpty(uwid)||markedWords==null ? 
				false : this.markedWords.contains(uwid);
	}
	
	public int getLevel(int pos){
		String uwid = getKeyAt(pos);
		// Keys with no recorded level default to 1.
		if(!StringUtils.isEmpty(uwid) && levelMap!=null && levelMap.containsKey(uwid) ){
			return (Integer) levelMap.get(uwid);
		}
		else{
			return 1;
		}
	}
	
	/**
	 * 读取词典数据，加载到缓存中
	 */
	public void loadKeys() {
		byte[] data = DictionaryManager.getInstance().readWordBlock(this.getCurrentWord(), this.isPrimaryList);
		// A null block leaves the previous keys and cache in place.
		if (data != null) {
			this.currentKeys = ByteUtils.toStringList(data);
			if(this.wordCache==null){
				this.wordCache = new HashMap();
			}
			this.wordCache.clear();
		}
	}
	
	

}
