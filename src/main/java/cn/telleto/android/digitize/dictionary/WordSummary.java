/*
 * Holds one pronunciation's audio key, phonetic and language; isComplete needs the audio key and
 * the language but ignores the phonetic.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

public class WordSummary {
	public String audioKey = null;
	public String phonetic = null;
	public String language = null;

	public boolean isComplete() {
		return !(StringTool.isEmpty(this.audioKey)) && 
		!(StringTool.isEmpty(this.language));
	}
}
