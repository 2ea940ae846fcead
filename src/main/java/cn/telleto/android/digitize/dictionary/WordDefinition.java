/*
 * Holds a word's senses, phrases, examples and related items. getAudioKey expects senses to hold
 * WordSummary objects or nulls, and returns the first non-empty audio key. hasContent needs a word
 * plus at least one non-empty list. getTranslation and getAlternate return null.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

public class WordDefinition {
	public String word = null;
	public List senses = null;
	public List phrases = null;
	public List examples = null;
	public List related = null;
	
	public String getTranslation(){
		return null;
	}
	
	public String getAlternate(){
		return null;
	}
	
	/**
	 * 本词义的发音码：取第一个带发音码的读音
	 */
	public String getAudioKey(){
		if (!StringTool.isEmptyList(this.senses)) {
			for (int i = 0; i < this.senses.size(); i++) {
				WordSummary pron = (WordSummary) this.senses.get(i);
				if (pron != null && !StringTool.isEmpty(pron.audioKey)) {
					return pron.audioKey;
				}
			}
		}
		return null;
	}
	
	public boolean hasContent() {
		return !(StringTool.isEmpty(this.word)) &&
				(!StringTool.isEmptyList(this.senses) ||
				!StringTool.isEmptyList(this.phrases) ||
				!StringTool.isEmptyList(this.examples) ||
				!StringTool.isEmptyList(this.related));
	}
}
