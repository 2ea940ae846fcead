package cn.telleto.android.digitize.activity;

import android.view.View;
import android.widget.ImageView;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.view.PhraseView;

/**
 * 词组/义项标题的点击：展开或收起内容；词组首次展开时加入加载队列，加载失败后点“重新加载”再次加载。
 * 标题的tag：0词组标题，1重新加载，2义项标题
 */
class QueryClickListener implements View.OnClickListener {

	final WordDetailActivity activity;

	QueryClickListener(final WordDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		try {
			PhraseView phrase = (PhraseView) v.getParent();
			int type = ((Integer) v.getTag()).intValue();
			if (type == 1) {
				activity.enqueuePhrase(phrase);
				return;
			}

			boolean expand = !phrase.isExpanded();
			phrase.setExpanded(expand);
			View titleView = phrase.findViewById(R.id.phraseItemTitleView);
			ImageView expandIcon = (ImageView) phrase.findViewById(R.id.phraseItemTitleIV);
			View contentView = phrase.findViewById(R.id.phraseItemContentView);
			int left = titleView.getPaddingLeft();
			int right = titleView.getPaddingRight();
			if (expand) {
				expandIcon.setImageResource(R.drawable.btn_expand);
				titleView.setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
				contentView.setVisibility(View.VISIBLE);
			} else {
				expandIcon.setImageDrawable(null);
				titleView.setBackgroundResource(0);
				contentView.setVisibility(View.GONE);
			}
			titleView.setPadding(left, 0, right, 0);

			// 词组内容还没有加载过
			if (type == 0 && expand && phrase.getStatus() == 0) {
				activity.enqueuePhrase(phrase);
			}
		} catch (Exception e) {
			Logger.error("WordDetailActivity", e);
		}
	}
}
