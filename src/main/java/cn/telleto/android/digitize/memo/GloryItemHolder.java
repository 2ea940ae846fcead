/*
 * Holds the select icon, status label and name label of one category row so that the adapter can
 * reuse them.
 */
package cn.telleto.android.digitize.memo;

import android.widget.ImageView;
import android.widget.TextView;

public class GloryItemHolder {

	final GloryListAdapter owner;

	public ImageView selectIcon;

	public TextView existView;

	public TextView nameView;
	
	public GloryItemHolder(final GloryListAdapter owner) {
		this.owner = owner;
	}
}
