/*
 * Caches every view of one word-list row. They are looked up once when the row is inflated and
 * read back from the row's tag when it is recycled.
 */
package cn.telleto.android.digitize.memo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.MyImageView;

public class WordItemHolder {

	final WordListAdapter owner;

	/**
	 * Header part of the row; it is shown in place of basicView when the item is a group header.
	 */
	public View groupView;

	public TextView groupContent;

	public View basicView;

	public ImageView markIcon;

	public MyImageView soundIcon;

	public CategoryImageView familiarIcon;

	public BaseTextView keyView;

	public TextView pronView;

	public TextView addTimeView;

	public BaseTextView defineView;

	/**
	 * Wraps the expanded definition and is visible only at the adapter's expanded position.
	 */
	public View defineContainer;

	public BaseTextView moreDefineView;

	public ImageView detailIcon;

	public WordItemHolder(final WordListAdapter owner) {
		this.owner = owner;
	}
}
