package cn.telleto.android.digitize.dictionary;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.view.BaseTextView;

public class HistoryViewHolder
{
	final HistoryAdapter adapter;
	public Button deleteAllButton;
	public View wordView;
	public BaseTextView keyView;
	public TextView pronView;
	public ImageView deleteIcon;

	public HistoryViewHolder(HistoryAdapter adapter) {
		this.adapter = adapter;
	}
}
