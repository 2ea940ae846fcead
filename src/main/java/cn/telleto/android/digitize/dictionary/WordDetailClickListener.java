/*
 * Casts a clicked view to LabelTextView and asks the owning WordDetailView to select it; a wrong
 * view type or a failure in selection is logged and ignored.
 */
package cn.telleto.android.digitize.dictionary;

import android.view.View;

import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.view.LabelTextView;

class WordDetailClickListener implements View.OnClickListener {
	final WordDetailView owner;
	
	WordDetailClickListener(WordDetailView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		try {
			LabelTextView view = (LabelTextView)v;
			owner.selectLabel(view);
		} catch (Exception e) {
			Logger.error("WordDetailView", e);
		}
	}
	
}
