/*
 * Holds one word record: keys, status, text, raw bytes and derived values. Two setters derive
 * state. setUwid sets language from a check on the id, and setRawDetail parses the detail text
 * into a MemoDetail, which getDefinition and getAudioKey read. Key resolution and memo lookup go
 * through the DictionaryManager singleton. isValid combines status, key, id and the list that
 * matches the language.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.memo.MemoDetail;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.parser.MemoDetailParser;
import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

public class WordInfo {
	private String status;
	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return status;
	}
	/**
	 * Has no setter of its own; it stays null until setUwid runs.
	 */
	private String language;
	public String getLanguage(){
		return language;
	}
	private String key;
	public void setKey(String key){
		this.key = key;
	}
	public String getKey(){
		return key;
	}
	private String uwid;
	public void setUwid(String uwid){
		this.uwid = uwid;
		// A flagged id gives "z" and any other id gives "u"; isValid then requires examples for
		// "z" and sentences for "u".
		this.language = StringTool.checkFlag(uwid) ? "z" : "u";
	}
	public String getUwid(){
		return uwid;
	}
	private String version;
	public void setVersion(String version){
		this.version = version;
	}
	public String getVersion(){
		return version;
	}
	private String type;
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return type;
	}
	private String keyOne;
	public void setKeyOne(String keyOne){
		this.keyOne = keyOne;
	}
	public String resolveKeyOne(){
		return DictionaryManager.getInstance().resolveKey(keyOne);
	}
	public String getKeyOne(){
		return keyOne;
	}
	private String keyTwo;
	public void setKeyTwo(String keyTwo){
		this.keyTwo = keyTwo;
	}
	public String resolveKeyTwo(){
		return DictionaryManager.getInstance().resolveKey(keyTwo);
	}
	public String getKeyTwo(){
		return keyTwo;
	}
	private String rawDetail;
	public void setRawDetail(String rawDetail){
		this.rawDetail = rawDetail;
		// The detail is parsed on every set, so parsed follows the latest rawDetail. Both derived
		// getters return null when parsing yields null.
		this.parsed = MemoDetailParser.parse(rawDetail);
	}
	public String getRawDetail(){
		return rawDetail;
	}
	private int count = 0;

	private String parentId;
	public void setParentId(String parentId){
		this.parentId = parentId;
	}
	public String getParentId(){
		return parentId;
	}
	
	private List examples;
	public void setExamples(List examples){
		this.examples = examples;
	}
	public List getExamples(){
		return examples;
	}
	
	private List sentences;
	public void setSentences(List sentences){
		this.sentences = sentences;
	}
	public List getSentences(){
		return sentences;
	}
	
	private MemoDetail parsed;
	public MemoDetail getParsed(){
		return parsed;
	}
	
	public String getDefinition(){
		return parsed != null ? parsed.getSummary() : null;
	}
	
	public String getAudioKey(){
		return parsed != null ? parsed.getAudioKey() : null;
	}
	
	public MemoItem resolveMemoEntry(){
		return DictionaryManager.getInstance().findMemoItem(this.uwid);
	}
		
	private int number = 0;
	public int getNumber(){
		return number;
	}
	private String content;
	public void setContent(String content){
		this.content = content;
	}
	public String getContent(){
		return content;
	}
	private byte[] data = null;
	public void setData(byte[] data){
		this.data = data;
	}
	public byte[] getData(){
		return data;
	}
	
	private String extra;
	
	public void setExtra(String extra){
		this.extra = extra;
	}
	public String getExtra(){
		return extra;
	}
	
	private boolean expired = false;
	
	public boolean isExpired(){
		return expired;
	}
	public void setExpired(boolean expired){
		this.expired = expired;
	}
	
	/**
	 * Any status other than "0", including null, is valid. Status "0" additionally needs a
	 * non-empty key and id, examples for "z" and sentences for "u". Example: status "0" with key
	 * and id set, language "u" and empty sentences gives false.
	 */
	public boolean isValid(){
		return !"0".equals(this.status) || !StringTool.isEmpty(key) && !StringTool.isEmpty(uwid) &&
				(!"z".equals(this.language) || !StringTool.isEmptyList(examples)) &&
				(!"u".equals(this.language) || !StringTool.isEmptyList(sentences));
	}
}
