/*
 * Feeds a list of categories into a list view for the editing screen, one row per category with a
 * checkbox, a rename button, a name and a word count. The caller supplies one click listener at
 * construction and swaps the data with setCategories, which triggers a redraw. The checkbox and
 * rename button of each row carry the row position as their view tag, so the one shared listener
 * can tell which row and which control was hit.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telleto.android.digitize.kj_ecyx.R;

import java.util.List;

public class CategoryEditAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Raw list whose elements getView casts to CategoryInfo; null behaves as an empty list.
	 */
	private List categories;
	private View.OnClickListener clickListener;
	
	public CategoryEditAdapter(Context context,View.OnClickListener l) {
		this.context = context;
		this.clickListener = l;
		this.categories = null;
	}
	
	public void setCategories(List categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end rather than throwing.
		return categories != null && position < categories.size() ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (categories != null && position < categories.size()) {
			CategoryInfo info = (CategoryInfo) categories.get(position);
			// A recycled row is reused only when its root id matches the edit item layout;
			// otherwise a fresh row is inflated and its holder stored as the tag.
			if (null != convertView && convertView.getId() == R.id.categoryEditItem) {
				//do nothing
			} else {
				convertView = View.inflate(context, R.layout.category_edit_item, null);
				CategoryEditViewHolder vh = new CategoryEditViewHolder(this);
				vh.checkBox = (CheckBox) convertView.findViewById(R.id.categoryDelte);
				vh.renameButton = (Button) convertView.findViewById(R.id.renameCategroy);
				vh.nameView = (TextView) convertView.findViewById(R.id.categoryNameTV);
				vh.countView = (TextView) convertView.findViewById(R.id.categoryNumTV);
				convertView.setTag(vh);
			}
			
			CategoryEditViewHolder viewHolder = (CategoryEditViewHolder)convertView.getTag();
			// Every value is rebound on each call because the row may have been recycled from
			// another position.
			viewHolder.checkBox.setChecked(info.isSelected());
			viewHolder.checkBox.setTag(position);
			viewHolder.checkBox.setOnClickListener(clickListener);
			viewHolder.renameButton.setTag(position);
			viewHolder.renameButton.setOnClickListener(clickListener);
			viewHolder.nameView.setText(info.getName());
			// The label is the word_num_before string with the count appended, so a count of 12
			// shows the prefix followed by 12.
			viewHolder.countView.setText(context.getString(R.string.word_num_before) + info.getWordCount());
		}
		return convertView;
	}

}
