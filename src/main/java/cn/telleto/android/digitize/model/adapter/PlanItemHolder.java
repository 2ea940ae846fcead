package cn.telleto.android.digitize.model.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.MyImageView;

public class PlanItemHolder {

	final PlanListAdapter owner;

	public View groupView;

	public TextView groupContent;

	public View basicView;

	public ImageView markIcon;

	public MyImageView soundIcon;

	public ImageView familiarIcon;

	public BaseTextView keyView;

	public TextView pronView;

	public TextView addTimeView;

	public BaseTextView defineView;

	public View defineContainer;

	public PlanItemHolder(final PlanListAdapter owner) {
		this.owner = owner;
	}
}
