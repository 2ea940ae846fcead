package cn.telleto.android.digitize.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.telleto.android.digitize.dictionary.SuggestionItem;

/** 点击联想词，查这个词 */
class SuggestionItemListener implements AdapterView.OnItemClickListener {

	final WordDetailActivity activity;

	SuggestionItemListener(final WordDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof SuggestionItem) {
			activity.searchWord(((SuggestionItem) item).getKey());
		}
	}
}
