/*
 * One suggestion row's data: a key whose check picks the row's text styles, the displayed word,
 * and the paraphrase.
 */
package cn.telleto.android.digitize.dictionary;

public class SuggestionItem {
	private String key;
	private String word;
	private String paraphrase;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getParaphrase() {
		return paraphrase;
	}
	public void setParaphrase(String paraphrase) {
		this.paraphrase = paraphrase;
	}
}
