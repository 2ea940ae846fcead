package cn.telleto.android.digitize.load.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.load.WordPagedList;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.MyImageView;

/**
 * 同一记熟程度的单词列表，数据来自WordPagedList。
 * 发音按钮（R.id.wordSoundIV）和加入/移出计划按钮（R.id.markIV，tag为位置Integer）
 * 的点击交给构造时传入的监听器处理。
 */
public class WordProgressAdapter extends BaseAdapter {

	private Context activity;

	private View.OnClickListener clickListener;

	private WordPagedList wordList = null;

	public WordProgressAdapter(Context activity, View.OnClickListener clickListener) {
		this.activity = activity;
		this.clickListener = clickListener;
	}

	/**
	 * 设置单词数据并刷新列表
	 */
	public void setData(WordPagedList wordList) {
		this.wordList = wordList;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wordList != null ? wordList.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return wordList != null ? wordList.loadWord(position) : null;
	}

	/**
	 * 该位置的单词是否已在学习计划中
	 */
	protected boolean isMarkedAt(int position) {
		return wordList.isMarkedAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WordProgressHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.worditem, null);
			holder = new WordProgressHolder(this);
			holder.basicView = convertView.findViewById(R.id.wordBasicView);
			holder.markIcon = (ImageView) convertView.findViewById(R.id.markIV);
			holder.soundIcon = (MyImageView) convertView.findViewById(R.id.wordSoundIV);
			holder.keyView = (BaseTextView) convertView.findViewById(R.id.memoKeyView);
			holder.pronView = (TextView) convertView.findViewById(R.id.memoPronView);
			holder.defineView = (BaseTextView) convertView.findViewById(R.id.wordDefineTV);
			// 同一记熟程度，不显示分组、熟悉程度、添加时间和展开释义
			convertView.findViewById(R.id.memoGroupView).setVisibility(View.GONE);
			convertView.findViewById(R.id.familiarIV).setVisibility(View.GONE);
			convertView.findViewById(R.id.memoAddtimeView).setVisibility(View.GONE);
			convertView.findViewById(R.id.wordDefineView).setVisibility(View.GONE);
			holder.markIcon.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (WordProgressHolder) convertView.getTag();
		}

		MemoItem item = (MemoItem) getItem(position);
		if (item == null) {
			holder.basicView.setVisibility(View.GONE);
			return convertView;
		}
		holder.basicView.setVisibility(View.VISIBLE);

		bindWord(item, holder.soundIcon, holder.keyView, holder.pronView, holder.defineView, clickListener);

		// 是否已在学习计划中
		if (isMarkedAt(position)) {
			holder.markIcon.setImageResource(R.drawable.plan_add_all_selected);
		} else {
			holder.markIcon.setImageResource(R.drawable.plan_add_all_unselect);
		}
		holder.markIcon.setTag(Integer.valueOf(position));
		holder.markIcon.setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * 显示一个单词行：发音按钮、词条、音标和释义（计划列表同样使用）
	 */
	public static void bindWord(MemoItem item, MyImageView soundIcon, BaseTextView keyView, TextView pronView,
			BaseTextView defineView, View.OnClickListener clickListener) {
		if (!StringTool.isEmpty(item.getAudioKey())) {
			soundIcon.setAudioKey(item.getAudioKey());
			soundIcon.setWord(item.getDisplayWord());
			soundIcon.setLanguage(item.getLanguage());
			soundIcon.setAlpha(200);
			soundIcon.setOnClickListener(clickListener);
		} else {
			soundIcon.setAlpha(30);
			soundIcon.setOnClickListener(null);
		}

		keyView.setStyleFlag(StringTool.checkFlag(item.getUwid()));
		keyView.setText(Html.fromHtml(HtmlTextUtils.cleanText(item.getDisplayWord())));

		if (!StringTool.isEmpty(item.getPhonetic())) {
			pronView.setTypeface(DigitizeApplication.getInstance().getPhoneticTypeface());
			pronView.setText(StringTool.getDefaultLanguage(item.getUwid()) + '[' + item.getPhonetic() + ']');
			pronView.setVisibility(View.VISIBLE);
		} else {
			pronView.setText("");
			pronView.setVisibility(View.GONE);
		}

		if (!StringTool.isEmpty(item.getSummary())) {
			defineView.setStyleFlag(!StringTool.checkFlag(item.getUwid()));
			defineView.setText(Html.fromHtml(HtmlTextUtils.cleanText(item.getSummary())));
			defineView.setVisibility(View.VISIBLE);
		} else {
			defineView.setText("");
			defineView.setVisibility(View.GONE);
		}
	}
}
