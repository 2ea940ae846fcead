/*
 * Holds a word with its phonetic, definition and lists; hasWord checks only that the word is
 * non-empty and ignores the other fields.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

public class WordExplanation {
	public String word = null;
	public String phonetic = null;
	public String definition = null;
	public List senses = null;
	public List phrases = null;
	public List sentences = null;
	public List relatedWords = null;
	
	public boolean hasWord() {
		return !(StringTool.isEmpty(this.word));
	}
	
	public String getWord(){
		return this.word;
	}
}
