package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

public class WordDetailData {
	
	public String word = null;
	public String phoneticUs = null;
	public String phoneticUk = null;
	public String pos = null;
	public String meaning = null;
	public String example = null;
	public List senses = null;
	public List phrases = null;
	
	public boolean hasContent() {
		return !(StringTool.isEmpty(this.word)) || 
				!(StringTool.isEmpty(this.phoneticUs)) || 
				!(StringTool.isEmpty(this.phoneticUk)) || 
				!(StringTool.isEmpty(this.pos)) || 
				!(StringTool.isEmpty(this.meaning)) || 
				!(StringTool.isEmpty(this.example)) || 
				!StringTool.isEmptyList(this.senses) || 
				!StringTool.isEmptyList(this.phrases);
	}
}
