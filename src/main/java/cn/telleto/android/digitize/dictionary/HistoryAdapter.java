package cn.telleto.android.digitize.dictionary;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;

import java.util.List;

/**
 * 查词历史列表：第0行为“清空查词历史”按钮，其后每行一个历史单词（带单个删除按钮）。
 * 两个按钮的点击交给构造时传入的监听器处理；单个删除按钮的tag为单词的uwid。
 */
public class HistoryAdapter extends BaseAdapter {
	private Context context;
	private List items;
	private View.OnClickListener clickListener;

	public HistoryAdapter(Context context, View.OnClickListener clickListener) {
		this.context = context;
		this.items = null;
		this.clickListener = clickListener;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 有历史时多出第0行的清空按钮
		return !StringTool.isEmptyList(this.items) ? this.items.size() + 1 : 0;
	}

	/**
	 * @return 历史项（WordHistoryItem），第0行（清空按钮）为null
	 */
	@Override
	public Object getItem(int position) {
		return position > 0 && position < getCount() ? this.items.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// 清空按钮所在行不作为列表项点击
		return position > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;
		if (convertView == null) {
			holder = new HistoryViewHolder(this);
			convertView = View.inflate(this.context, R.layout.historyitem, null);
			holder.deleteAllButton = (Button) convertView.findViewById(R.id.deleteAllBtn);
			holder.wordView = convertView.findViewById(R.id.historyWordView);
			holder.keyView = (BaseTextView) convertView.findViewById(R.id.historyWordTV);
			holder.pronView = (TextView) convertView.findViewById(R.id.historyPronTV);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteSingleIV);
			holder.deleteAllButton.setOnClickListener(clickListener);
			holder.deleteIcon.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.deleteAllButton.setVisibility(View.VISIBLE);
			holder.wordView.setVisibility(View.GONE);
		} else {
			holder.deleteAllButton.setVisibility(View.GONE);
			holder.wordView.setVisibility(View.VISIBLE);

			WordHistoryItem item = (WordHistoryItem) getItem(position);
			holder.keyView.setStyleFlag(StringTool.checkFlag(item.getUwid()));
			holder.keyView.setText(Html.fromHtml(HtmlTextUtils.cleanText(item.getKey())));
			if (!StringTool.isEmpty(item.getPhonetic())) {
				holder.pronView.setTypeface(DigitizeApplication.getInstance().getPhoneticTypeface());
				holder.pronView.setText("[" + item.getPhonetic() + "]");
				holder.pronView.setVisibility(View.VISIBLE);
			} else {
				holder.pronView.setText("");
				holder.pronView.setVisibility(View.GONE);
			}
			holder.deleteIcon.setTag(item.getUwid());
		}
		return convertView;
	}
}
