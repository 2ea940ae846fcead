/*
 * Holds references to the views of one download-list row together with the adapter that owns it,
 * so rows can be updated without looking their views up again. The constructor sets only the
 * adapter and leaves every view field null.
 */
package cn.telleto.android.digitize.download;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

	/*下载列表视图项*/
	public class ViewHolder {
		public TextView nameText;
		public ProgressBar progressBar;
		public TextView percentText;
		public TextView versionText;
		public TextView detailText;
		public TextView statusText;
		public ImageView iconView;
		public TextView countText;
		public TextView sizeText;
		public TextView summaryText;
		public LinearLayout buttonLayout;
		public ImageButton retryButton,openButton,deleteButton;
		final NewCiKuListAdapter adapter;
		
		// hold their reference as instance variables
		
		/*构造方法*/
		public ViewHolder(NewCiKuListAdapter adapter) {
			this.adapter = adapter;
		}
	}
