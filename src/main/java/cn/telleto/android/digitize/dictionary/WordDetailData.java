/*
 * Holds the fields of a word detail record. hasContent is true as soon as any single string is
 * non-empty or either list has items, so a record carrying only an id already counts as having
 * content.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

public class WordDetailData {
	
	public String uwid = null;
	public String title = null;
	public String phoneticUk = null;
	public String pos = null;
	public String meaning = null;
	public String example = null;
	public List senses = null;
	public List phrases = null;
	
	public boolean hasContent() {
		return !(StringTool.isEmpty(this.uwid)) || 
				!(StringTool.isEmpty(this.title)) || 
				!(StringTool.isEmpty(this.phoneticUk)) || 
				!(StringTool.isEmpty(this.pos)) || 
				!(StringTool.isEmpty(this.meaning)) || 
				!(StringTool.isEmpty(this.example)) || 
				!StringTool.isEmptyList(this.senses) || 
				!StringTool.isEmptyList(this.phrases);
	}
}
