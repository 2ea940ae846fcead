/*
 * Shows the user's categories in a list and adds one footer row after them. setCategories appends
 * a blank CategoryInfo carrying the first item's user id, and getView draws that last position as
 * a footer with an add button and sync tips instead of a category row. The footer text depends on
 * the user id: any id other than "0" looks up a stored sync time through StudyDao, while "0" shows
 * a different tip.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter{
	private Context context;
	private View.OnClickListener clickListener;
	private List categories;
	
	public CategoryListAdapter(Context context, View.OnClickListener l) {
		this.context = context;
		this.clickListener = l;
		this.categories = null;
	}
	public List getCategories() {
		return categories;
	}
	public void setCategories(List categories) {
		// The caller's list is changed in place, so passing the same list twice adds two
		// placeholders. A null or empty list gets no footer row.
		if (categories != null && categories.size() > 0) {
			CategoryInfo info = new CategoryInfo();
			// The placeholder copies the first item's user id so the footer can choose which sync
			// tip to show.
			info.setUserId( ((CategoryInfo)categories.get(0) ).getUserId() );
			categories.add(info);
		}
		this.categories = categories;
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return categories != null && position < categories.size() ? categories.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (categories != null && position < categories.size()) {
			CategoryInfo info = (CategoryInfo) categories.get(position);
			// A recycled row is reused only when it was inflated from categoryitem, which is
			// detected by its root id.
			if (null != convertView && convertView.getId() == R.id.categoryItem) {
				//do nothing
			} else {
				convertView = View.inflate(context, R.layout.categoryitem, null);
				CategoryListViewHolder vh = new CategoryListViewHolder(this);
				vh.firstView = convertView.findViewById(R.id.categoryItemFirstView);
				vh.leftIcon = (CategoryImageView) convertView.findViewById(R.id.categoryItemLeftIV);
				vh.rightText = (TextView) convertView.findViewById(R.id.categoryItemRightTV);
				vh.nameView = (TextView) convertView.findViewById(R.id.categoryNameTV);
				vh.countView = (TextView) convertView.findViewById(R.id.categoryNumTV);
				vh.lastView = convertView.findViewById(R.id.categoryItemLastView);
				vh.addButton = (Button) convertView.findViewById(R.id.addScbBtn02);
				vh.tip1View = (TextView) convertView.findViewById(R.id.categoryItemTip1);
				vh.tip2View = (TextView) convertView.findViewById(R.id.categoryItemTip2);
				vh.tip3View = (TextView) convertView.findViewById(R.id.categoryItemTip3);
				convertView.setTag(vh);
			}

			CategoryListViewHolder viewHolder = (CategoryListViewHolder)convertView.getTag();
			// The badge appears only for a positive new-word count, so 5 shows "5" and 0 hides it
			// with GONE.
			if(info.getNewCount() > 0) {
				viewHolder.rightText.setText(info.getNewCount() + "");
				viewHolder.rightText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.rightText.setVisibility(View.GONE);
			}
			
			viewHolder.nameView.setText(info.getName());
			viewHolder.countView.setText(context.getString(R.string.word_num_before) + info.getWordCount());
			// The last position is the placeholder added by setCategories: it shows lastView and
			// hides firstView, and every other row does the reverse.
			if(position == categories.size() - 1) {
				// Only the footer's add button gets the click listener.
				viewHolder.addButton.setOnClickListener(clickListener);
				
				//如果从未同步过，显示提示；否则，显示同步时间
				if(!"0".equals(info.getUserId())) {
					// tip1 is shown, with the synctime label before the time, only when a
					// non-empty sync time is stored for this user.
					String synctime = StudyDao.getSyncTime(info.getUserId());
					if(synctime != null && synctime.length() > 0) {
						viewHolder.tip1View.setText(context.getString(R.string.synctime) + synctime);
						viewHolder.tip1View.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tip1View.setVisibility(View.GONE);
					}
					// For any user id other than "0", tip2 is hidden and tip3 is shown.
					viewHolder.tip2View.setVisibility(View.GONE);
					viewHolder.tip3View.setVisibility(View.VISIBLE);
				} else {
					// A user id of "0" shows only tip2.
					viewHolder.tip1View.setVisibility(View.GONE);
					viewHolder.tip2View.setVisibility(View.VISIBLE);
					viewHolder.tip3View.setVisibility(View.GONE);
				}
				viewHolder.lastView.setVisibility(View.VISIBLE);
				viewHolder.firstView.setVisibility(View.GONE);
			} else {
				viewHolder.firstView.setVisibility(View.VISIBLE);
				viewHolder.lastView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
