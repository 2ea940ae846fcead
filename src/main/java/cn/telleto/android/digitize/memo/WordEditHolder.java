/*
 * Caches one editable word row's checkbox, headword, pronunciation and time views, found once at
 * inflation and reused when the row is recycled.
 */
package cn.telleto.android.digitize.memo;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.telleto.android.digitize.view.BaseTextView;

public class WordEditHolder {

	final WordEditAdapter owner;

	public CheckBox checkBox;

	public BaseTextView keyView;

	public TextView pronView;

	public TextView addTimeView;

	public WordEditHolder(final WordEditAdapter owner) {
		this.owner = owner;
	}
}
