package cn.telleto.android.digitize.load.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.MyImageView;

public class WordProgressHolder {

	final WordProgressAdapter owner;

	public View basicView;

	public ImageView markIcon;

	public MyImageView soundIcon;

	public BaseTextView keyView;

	public TextView pronView;

	public BaseTextView defineView;

	public WordProgressHolder(final WordProgressAdapter owner) {
		this.owner = owner;
	}
}
