/*
 * Caches the four child views of one edit row, so the adapter binds them without repeated lookups,
 * and keeps a reference to the adapter that created it.
 */
package cn.telleto.android.digitize.memo;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class CategoryEditViewHolder {
	final CategoryEditAdapter adapter;
	public CheckBox checkBox;
	public Button renameButton;
	public TextView nameView;
	public TextView countView;
	public CategoryEditViewHolder(CategoryEditAdapter adapter) {
		this.adapter = adapter;
	}
}
