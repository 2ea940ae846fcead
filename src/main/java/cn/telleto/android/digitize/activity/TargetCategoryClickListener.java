/*
 * Handles a tap in the dialog's word book list. It saves the tapped book's group id as the default
 * category in AppPreferences, then notifies the adapter so its rows redraw against the new
 * default.
 */
package cn.telleto.android.digitize.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.GloryListAdapter;
import cn.telleto.android.digitize.util.AppPreferences;

/** 对话框中点击单词本列表中的某一个单词本名称，可以更改默认单词本 */
class TargetCategoryClickListener implements AdapterView.OnItemClickListener {

	final EditWordActivity activity;
	
	final GloryListAdapter adapter;

	TargetCategoryClickListener(final EditWordActivity activity, final GloryListAdapter adapter) {
		super();
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The item at the tapped position is cast to CategoryInfo, so the adapter must hold
		// CategoryInfo items.
		final CategoryInfo info = (CategoryInfo) adapter.getItem(position);
		AppPreferences.getInstance().setDefaultCategoryId(info.getGroupId());
		adapter.notifyDataSetChanged();
	}
}
