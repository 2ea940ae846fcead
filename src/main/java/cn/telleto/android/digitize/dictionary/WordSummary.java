package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

public class WordSummary {
	public String word = null;
	public String translation = null;
	public String example = null;

	public boolean isComplete() {
		return !(StringTool.isEmpty(this.word)) && 
		!(StringTool.isEmpty(this.example));
	}
}
