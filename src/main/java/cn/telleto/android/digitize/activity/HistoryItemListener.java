package cn.telleto.android.digitize.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.telleto.android.digitize.dictionary.WordHistoryItem;

/** 点击查词历史中的一项，查这个词 */
class HistoryItemListener implements AdapterView.OnItemClickListener {

	final WordDetailActivity activity;

	HistoryItemListener(final WordDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof WordHistoryItem) {
			activity.searchWord(((WordHistoryItem) item).getUwid());
		}
	}
}
