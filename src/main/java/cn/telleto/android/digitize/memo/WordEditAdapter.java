/*
 * Binds memo words to editable rows, each with a delete checkbox, a styled headword and a relative
 * update time. The checkbox is checked from the item's pinned flag and tagged with its row
 * position. It also gets the click listener passed to the constructor, so that listener reads the
 * tag to find which item was toggled. setItems swaps the whole list and refreshes.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeUtil;
import cn.telleto.android.digitize.view.BaseTextView;

import java.util.List;

public class WordEditAdapter extends BaseAdapter {
	
	private Context context;
	private List items;
	private View.OnClickListener clickListener;
	
	public WordEditAdapter(Context context, View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
		this.items = null;
	}
	
	public void setItems(List items) {
		this.items = items;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing when the list is null or the position is past the end.
		return (items == null || position >= items.size()) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items != null && position < items.size()) {
			MemoItem item = (MemoItem) items.get(position);
			WordEditHolder holder;
			// Reuses a row only if it carries the R.id.wordEditItem id. Any other view is
			// discarded and a fresh row is inflated and has its views cached in a WordEditHolder
			// tag.
			if (convertView == null || convertView.getId() != R.id.wordEditItem) {
				convertView = View.inflate(context, R.layout.edit_worditem, null);
				holder = new WordEditHolder(this);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.wordDelte);
				holder.keyView = (BaseTextView) convertView
						.findViewById(R.id.memoKeyView);
				holder.pronView = (TextView) convertView
						.findViewById(R.id.memoPronView);
				holder.addTimeView = (TextView) convertView
						.findViewById(R.id.memoAddtimeView);
				convertView.setTag(holder);
			} else {
				holder = (WordEditHolder) convertView.getTag();
			}
			
			holder.checkBox.setChecked(item.getPinned());
			// The tag is reset on every bind because a recycled checkbox would otherwise carry the
			// position of its previous row.
			holder.checkBox.setTag(position);
			holder.checkBox.setOnClickListener(this.clickListener);
			// The headword's style flag comes from StringTool.checkFlag on the item's uwid. The
			// text is cleaned by HtmlTextUtils before Html.fromHtml parses it.
			holder.keyView.setStyleFlag(StringTool.checkFlag(item.getUwid()));
			holder.keyView.setText(Html.fromHtml(HtmlTextUtils.cleanText(item.getDisplayWord())));
			holder.addTimeView.setText(TimeUtil.formatRelativeTime(item.getUpdateTime(), context));
		}
		return convertView;
	}

}
