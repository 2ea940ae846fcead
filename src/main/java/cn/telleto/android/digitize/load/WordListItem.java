/*
 * Pairs a word with its MemoItem and a status that starts at -1. Each setStatus(0), repeats
 * included, adds one to correctCount, while any other value only replaces the status.
 */
package cn.telleto.android.digitize.load;

import cn.telleto.android.digitize.memo.MemoItem;

public class WordListItem {

	private MemoItem memo;
	private String word = null;
	private int status;
	private int correctCount;

	public WordListItem(String w) {
		word = w;
		status = -1;
		correctCount = 0;
	}

	public String getWord() {
		return word;
	}

	public void setStatus(int s) {
		status = s;
		if (status == 0) {
			++correctCount;
		}
	}

	public void setMemo(MemoItem item) {
		memo = item;
	}

	public int getStatus() {
		return status;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public MemoItem getMemo() {
		return memo;
	}
}
