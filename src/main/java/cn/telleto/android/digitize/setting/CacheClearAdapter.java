package cn.telleto.android.digitize.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.kj_ecyx.R;

/**
 * 清除缓存的选项列表：全部、语音、图片、查词历史，选中的一项打勾
 */
public class CacheClearAdapter extends BaseAdapter {
	private static final int[] ITEMS = { R.string.clear_cache_item_all,
			R.string.clear_cache_item_sound, R.string.clear_cache_item_picture,
			R.string.clear_cache_item_history };

	private Context context;

	private int currentIndex = -1;

	public CacheClearAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 标记选中的一项
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return context.getString(ITEMS[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.recaterglory_list_item, null);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		ImageView selectIcon = (ImageView) convertView.findViewById(R.id.select);
		nameView.setText(ITEMS[position]);
		if (position == currentIndex) {
			selectIcon.setBackgroundResource(R.drawable.list_choose_p);
		} else {
			selectIcon.setBackgroundResource(R.drawable.list_choose_n);
		}
		return convertView;
	}
}
