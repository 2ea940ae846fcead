package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

/**
 * 词条详情顶部的义项标签：显示序号和词形，点击切换义项，选中的标签高亮
 */
public class LabelTextView extends TextView {
	private final String label;
	private final int index;
	private boolean chosen;
	private String number = null;
	private Object data = null;
	private String word = null;
	private String language = null;

	public LabelTextView(Context context, String label, int index, boolean chosen) {
		super(context);
		this.label = label == null ? "" : label;
		this.index = index;
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		setGravity(Gravity.CENTER);
		setPadding(DictionaryStyle.DP_6, DictionaryStyle.DP_4, DictionaryStyle.DP_6, DictionaryStyle.DP_4);
		// 只有一个义项时不显示标签
		setVisibility(this.label.length() == 0 ? View.GONE : View.VISIBLE);
		showLabel();
		setChosen(chosen);
	}

	private void showLabel() {
		setText(number == null ? label : number + label);
	}

	public boolean isChosen() {
		return chosen;
	}

	public void setChosen(boolean chosen) {
		this.chosen = chosen;
		setSelected(chosen);
		setTextColor(chosen ? DictionaryStyle.COLOR_GREEN : DictionaryStyle.COLOR_TEXT_GRAY);
	}

	public int getIndex() {
		return index;
	}

	public Object getData() {
		return data;
	}

	/**
	 * 标签对应的义项数据
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 标签前的序号（圈码）
	 */
	public void setNumber(String number) {
		this.number = number;
		showLabel();
	}

	/**
	 * 所属词条的词形
	 */
	public void setWord(String word) {
		this.word = word;
	}

	/**
	 * 所属词条的语种
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
}
