package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

import java.util.List;

/**
 * 发音练习的分类标签栏：横向排列各分类名称，选中的高亮，点击回调监听器
 */
public class ColumnItemView extends HorizontalScrollView {
	private final LinearLayout itemLayout;
	private int itemWidth = 0;
	private int selectedPosition = 0;
	private ColumnItemListener columnItemListener = null;

	public ColumnItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(itemLayout);
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setColumnItemListener(ColumnItemListener columnItemListener) {
		this.columnItemListener = columnItemListener;
	}

	/**
	 * 按分类生成标签
	 */
	public void setItems(final List<PronTrainItem> items) {
		itemLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final PronTrainItem item = items.get(i);
			final int position = i;
			TextView itemView = new TextView(getContext());
			itemView.setText(item.getTitle());
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			itemView.setGravity(Gravity.CENTER);
			itemView.setPadding(0, DictionaryStyle.DP_10, 0, DictionaryStyle.DP_10);
			itemView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setSelectedPosition(position);
					if (columnItemListener != null) {
						columnItemListener.onColumnItemClick(v, item, position);
					}
				}
			});
			itemLayout.addView(itemView, new LinearLayout.LayoutParams(itemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		setSelectedPosition(selectedPosition);
	}

	/**
	 * 高亮第position个标签
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		for (int i = 0; i < itemLayout.getChildCount(); i++) {
			TextView itemView = (TextView) itemLayout.getChildAt(i);
			itemView.setSelected(i == position);
			itemView.setTextColor(i == position ? DictionaryStyle.COLOR_GREEN
					: DictionaryStyle.COLOR_TEXT_GRAY);
		}
	}

	/**
	 * 标签多于一屏时，把标签栏从第from个标签平滑滚到第to个标签
	 */
	public void moveSelector(int from, int to) {
		smoothScrollBy((to - from) * itemWidth, 0);
	}
}
