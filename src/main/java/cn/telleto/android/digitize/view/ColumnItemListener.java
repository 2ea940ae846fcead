package cn.telleto.android.digitize.view;

import android.view.View;

/**
 * 分类标签栏的点击回调
 */
public interface ColumnItemListener {
	void onColumnItemClick(View view, PronTrainItem item, int position);
}
