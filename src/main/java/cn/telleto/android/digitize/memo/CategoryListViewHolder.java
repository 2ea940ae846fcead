/*
 * Caches the child views of one category row, including both the normal firstView part and the
 * footer lastView part, so the adapter can switch between them without new lookups.
 */
package cn.telleto.android.digitize.memo;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class CategoryListViewHolder {
	final CategoryListAdapter adapter;
	CategoryListViewHolder(CategoryListAdapter adapter) {
        this.adapter = adapter;
    }
	public View firstView;
	public CategoryImageView leftIcon;
	public TextView rightText;
	public TextView nameView;
	public TextView countView;
	public View lastView;
	public Button addButton;
	public TextView tip1View;
	public TextView tip2View;
	public TextView tip3View;

}
