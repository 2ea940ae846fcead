/*
 * Adapter for suggestion rows, each showing a word and a paraphrase in which the current keyword
 * is highlighted. setKeyword only stores the keyword, while setItems replaces the list and
 * triggers a redraw. Set the keyword first so the highlight applies on that redraw. Items must be
 * SuggestionItem objects, and recycled rows keep their views in a SuggestionViewHolder stored as
 * the view tag.
 */
package cn.telleto.android.digitize.dictionary;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter { 
	private Context context;
	private List items;
	private boolean enabled;
	private String keyword = null;
	
	public SuggestionAdapter(Context context) {
		this.context = context;
		this.items = null;
		this.enabled = true;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the list size gives null instead of throwing.
		return this.items != null && position < this.items.size() ?
				this.items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For a position outside the list, convertView is returned unbound, so it may be null.
		if((items != null)&&(items.size()>position)){
			SuggestionViewHolder holder;
			if (convertView == null) {
				holder = new SuggestionViewHolder(this);
				convertView = View.inflate(this.context, R.layout.suggestionitem, null);
				holder.wordView = (BaseTextView) convertView.findViewById(R.id.suggestionWordTV);
				holder.paraphraseView = (BaseTextView)convertView.findViewById(R.id.suggestionParaphraseTV);
				convertView.setTag(holder);
			} else {
				holder = (SuggestionViewHolder) convertView.getTag();
			}
			
			SuggestionItem item = (SuggestionItem)this.items.get(position);
			
			// The same key check sets both views' style flags with opposite values, so only one of
			// them gets the flagged style.
			holder.wordView.setStyleFlag(StringTool.checkFlag(item.getKey()));
			holder.paraphraseView.setStyleFlag(!StringTool.checkFlag(item.getKey()));
			
			// The word is cleaned before HTML parsing, while the paraphrase is wrapped in
			// highlight markup built from the stored keyword.
			holder.wordView.setText(Html.fromHtml(HtmlTextUtils.cleanText(item.getWord()))); 
			holder.paraphraseView.setText(Html.fromHtml(HtmlTextUtils.buildHighlightedText(this.keyword, item.getParaphrase())));
		}
		return convertView;  
	}  
	
	
}
