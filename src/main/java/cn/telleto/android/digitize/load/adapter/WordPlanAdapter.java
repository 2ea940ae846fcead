package cn.telleto.android.digitize.load.adapter;

import android.content.Context;
import android.view.View;

import cn.telleto.android.digitize.load.WordListManager;

/**
 * 制定学习计划页的单词列表，数据来自WordListManager，行的显示同WordProgressAdapter。
 */
public class WordPlanAdapter extends WordProgressAdapter {

	private WordListManager manager = null;

	public WordPlanAdapter(Context context, View.OnClickListener clickListener) {
		super(context, clickListener);
	}

	/**
	 * 设置单词数据并刷新列表
	 */
	public void setData(WordListManager manager) {
		this.manager = manager;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return manager != null ? manager.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return manager != null ? manager.getWordAt(position) : null;
	}

	@Override
	protected boolean isMarkedAt(int position) {
		return manager.isMarkedAt(position);
	}
}
