package cn.telleto.android.digitize.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.load.adapter.WordProgressAdapter;
import cn.telleto.android.digitize.load.WordListModel;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.MyImageView;

import java.util.Map;

/**
 * 学习计划中的单词列表（分组项 + 单词项），数据来自WordListModel。
 * 单词项的发音按钮（R.id.wordSoundIV）交给构造时传入的监听器处理。
 */
public class PlanListAdapter extends BaseAdapter {

	private Context context;

	private View.OnClickListener clickListener;

	private WordListModel model = null;

	public PlanListAdapter(Context context, View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
	}

	/**
	 * 设置数据模型并刷新列表
	 */
	public void setModel(WordListModel model) {
		this.model = model;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return model != null ? model.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return model != null ? model.getWordAt(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 单词的熟悉程度（1-5），没有记录时为1
	 */
	private int getFamiliarLevel(MemoItem item) {
		Map levelMap = model.getLevelMap();
		if (levelMap != null && levelMap.containsKey(item.getUwid())) {
			return ((Integer) levelMap.get(item.getUwid())).intValue();
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanItemHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.worditem, null);
			holder = new PlanItemHolder(this);
			holder.groupView = convertView.findViewById(R.id.memoGroupView);
			holder.groupContent = (TextView) convertView.findViewById(R.id.groupContentTV);
			holder.basicView = convertView.findViewById(R.id.wordBasicView);
			holder.markIcon = (ImageView) convertView.findViewById(R.id.markIV);
			holder.soundIcon = (MyImageView) convertView.findViewById(R.id.wordSoundIV);
			holder.familiarIcon = (ImageView) convertView.findViewById(R.id.familiarIV);
			holder.keyView = (BaseTextView) convertView.findViewById(R.id.memoKeyView);
			holder.pronView = (TextView) convertView.findViewById(R.id.memoPronView);
			holder.addTimeView = (TextView) convertView.findViewById(R.id.memoAddtimeView);
			holder.defineView = (BaseTextView) convertView.findViewById(R.id.wordDefineTV);
			holder.defineContainer = convertView.findViewById(R.id.wordDefineView);
			convertView.setTag(holder);
		} else {
			holder = (PlanItemHolder) convertView.getTag();
		}

		holder.markIcon.setVisibility(View.GONE);
		holder.addTimeView.setVisibility(View.GONE);
		holder.defineContainer.setVisibility(View.GONE);

		MemoItem item = (MemoItem) getItem(position);
		if (item == null) {
			holder.groupView.setVisibility(View.GONE);
			holder.basicView.setVisibility(View.GONE);
		} else if (item.isHeader()) {
			// 分组项
			holder.groupContent.setText(item.getLabel());
			holder.groupView.setVisibility(View.VISIBLE);
			holder.basicView.setVisibility(View.GONE);
		} else {
			WordProgressAdapter.bindWord(item, holder.soundIcon, holder.keyView, holder.pronView, holder.defineView,
					clickListener);

			switch (getFamiliarLevel(item)) {
			case 2:
				holder.familiarIcon.setImageResource(R.drawable.familiar02_right);
				break;
			case 3:
				holder.familiarIcon.setImageResource(R.drawable.familiar03_right);
				break;
			case 4:
				holder.familiarIcon.setImageResource(R.drawable.familiar04_right);
				break;
			case 5:
				holder.familiarIcon.setImageResource(R.drawable.familiar05_right);
				break;
			default:
				holder.familiarIcon.setImageResource(R.drawable.familiar01_right);
				break;
			}
			holder.familiarIcon.setVisibility(View.VISIBLE);

			holder.groupView.setVisibility(View.GONE);
			holder.basicView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
