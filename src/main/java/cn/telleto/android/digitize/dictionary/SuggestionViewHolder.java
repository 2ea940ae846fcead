/*
 * Caches a suggestion row's two text views so a recycled row can be rebound without looking them
 * up again.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.view.BaseTextView;

public class SuggestionViewHolder
{
	final SuggestionAdapter adapter;
	public BaseTextView wordView;
	public BaseTextView paraphraseView;
	
	public SuggestionViewHolder(SuggestionAdapter adapter) {
		this.adapter = adapter;
	}
}
