/*
 * Lists categories and marks the one whose group id equals the default category id stored in
 * AppPreferences. setItems moves that category to the top, or makes the first category the default
 * if it is absent. It also loads the map of categories that have unfinished study, but only if
 * setQuery and setQueryKey were called first with non-empty values. getView then draws a chosen or
 * unchosen icon for each row, and shows the status label when setShowExist(true) was called and
 * the map holds the row's group id.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.StringTool;

import java.util.HashMap;
import java.util.List;

public class GloryListAdapter extends BaseAdapter {

	private Context context;

	private List<CategoryInfo> items;
	
	/**
	 * Filled by setItems from StudyDao. When the query or the query key is empty, it is left
	 * unchanged.
	 */
	private HashMap existMap = null;

	private String query;
	
	private String queryKey = null;

	private boolean showExist;

	public GloryListAdapter(Context context) {
		this.context = context;
		this.items = null;
		this.query = null;
		this.showExist = false;
	}

	/**
	 * Returns the item whose group id equals the stored default, or the first item if none
	 * matches. Returns null for a null or empty list.
	 */
	public CategoryInfo getCurrentItem() {
		
		final int groupId;
		if (items == null || items.size() <= 0) {
			return null;
		} else {
			groupId = AppPreferences.getInstance().getDefaultCategoryId();
			for (int i = 0; i < items.size(); i++) {
				CategoryInfo c = items.get(i);
				if (groupId == c.getGroupId()) {
					return c;
				}
			}
			return items.get(0);
		}
	}

	/**
	 * 选中一个分类，选中的分类即为默认分类
	 * @param id 列表项的id（即位置），列表头的id为-1，不处理
	 */
	public void selectItem(long id) {
		// Row ids equal positions because getItemId returns the position, so id can index items
		// directly.
		if (items != null && id >= 0 && id < items.size()) {
			AppPreferences.getInstance().setDefaultCategoryId(items.get((int) id).getGroupId());
			super.notifyDataSetChanged();
		}
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Reorders the caller's list in place. For example, if the default id sits at index 3, that
	 * item is removed and reinserted at 0, and indices 0 to 2 shift down by one.
	 */
	public void setItems(List items) {
		
		if(items != null && items.size() >0)
		{
			// Move the default category to the top; if it is missing, the first one becomes the default
			boolean flag = false;
			int groupId = AppPreferences.getInstance().getDefaultCategoryId();
	        CategoryInfo iInfo = null;
			for(int i=0; i < items.size(); i++)
			{
				iInfo = (CategoryInfo)items.get(i);
				if(groupId == iInfo.getGroupId())
				{
					items.remove(i);
					items.add(0, iInfo);
					flag = true;
					break;
				}
			}
			// No item matched the stored default, so the first item's group id is saved as the new
			// default. Later calls then find it at the top.
			if(!flag)
			{
				AppPreferences.getInstance().setDefaultCategoryId(((CategoryInfo)items.get(0)).getGroupId());
			}
			
			// Runs only for a non-empty list and needs both values already set. Calling
			// setQueryKey after setItems has no effect until the next setItems.
			if(!(StringTool.isEmpty(this.query)) && !(StringTool.isEmpty(queryKey)))
			existMap = StudyDao.getUnfinishedCategoryMap(this.query, queryKey);
		}
		
		this.items = items;
		super.notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list; the new value shows on the next getView.
	 */
	public void setShowExist(boolean showExist) {
		this.showExist = showExist;
	}
	
	public void setQueryKey(String queryKey){
		this.queryKey = queryKey;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns a fresh placeholder Object, not null, when items is null or the position is past
		// the end.
		return (items == null || position >= items.size()) ? new Object()
				: items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items != null && position < items.size()) {
			CategoryInfo entity = items.get(position);
			GloryItemHolder holder;
			if (convertView == null) {
				holder = new GloryItemHolder(this);
				convertView = View.inflate(context,
						R.layout.recaterglory_list_item, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.existView = (TextView) convertView
						.findViewById(R.id.existTV);
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.select);
				convertView.setTag(holder);
			} else {
				holder = (GloryItemHolder) convertView.getTag();
			}
			
			// Compares against the live preference on every bind, so a selectItem call followed by
			// a refresh moves the icon.
			if(AppPreferences.getInstance().getDefaultCategoryId() == entity.getGroupId())
			{
				holder.selectIcon.setBackgroundResource(R.drawable.list_choose_p);
			}
			else
			{
				holder.selectIcon.setBackgroundResource(R.drawable.list_choose_n);
			}
			holder.nameView.setText(entity.getName());
			// Hidden first because the row may be recycled from one that showed the label.
			holder.existView.setVisibility(View.GONE);
			if (showExist && existMap != null) {
				if (existMap.get(entity.getGroupId()) != null) {
					holder.existView.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}
}
