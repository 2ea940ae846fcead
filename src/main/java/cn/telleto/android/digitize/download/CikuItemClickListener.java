package cn.telleto.android.digitize.download;

import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;

	/*列表项上状态按钮和删除按钮的点击*/
	class CikuItemClickListener implements View.OnClickListener {
		final NewCiKuListAdapter adapter;
		final int position;
		
		CikuItemClickListener(NewCiKuListAdapter adapter, int position){
			this.adapter = adapter;
			this.position = position;
		}
		
		public void onClick(View v) {
			if (v.getId() == R.id.ciku_item_delete) {
				adapter.clickDelete(position, v);
			} else {
				adapter.clickStatus(position, v);
			}
		}
	}
