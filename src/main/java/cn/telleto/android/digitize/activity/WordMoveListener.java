/*
 * Moves the selected words from the activity's current word book to the book currently chosen in
 * the dialog's adapter. It dismisses the dialog, gathers the non-null MemoItem values of
 * selectedItems, and passes them in one StudyDao call along with the source and target categories.
 * On success it shows a toast, clears the selection, reloads the word list and sets wordsChanged.
 * On failure it shows a toast and keeps the selection.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.GloryListAdapter;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

/** 接收移动单词本Dialog确定要移动的回调事件 */
class WordMoveListener implements View.OnClickListener {

	final Dialog dialog;

	final EditWordActivity activity;

	/** 用以显示单词本列表，方便用户从中选择一个目标单词本 */
	final GloryListAdapter adapter;

	WordMoveListener(final EditWordActivity activity, final Dialog dialog, final GloryListAdapter adapter) {
		super();
		this.activity = activity;
		this.dialog = dialog;
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		final Object[] positions = activity.selectedItems.keySet().toArray();
		// This stays null when no selected value is non-null, and StudyDao receives that null.
		List<MemoItem> moveItems = null;
		for (final Object sort : positions) {
			final MemoItem item = (MemoItem) activity.selectedItems.get((Integer) sort);
			if (item != null) {
				if (moveItems == null) {
					moveItems = new ArrayList<MemoItem>();
				}
				moveItems.add(item);
			}
		}

		// The target is read from the adapter at click time, not when the dialog was built.
		final CategoryInfo targetCategory = adapter.getCurrentItem();
		final boolean success = StudyDao.moveMemosBetweenCategories(moveItems, activity.categoryData, targetCategory);
		if (success) {
			DialogManager.getInstance().showToastById(activity, R.string.move_word_success, 1000);
			activity.selectedItems = null;
			activity.loadWords();
			activity.wordsChanged = true;
		} else {
			DialogManager.getInstance().showToastById(activity, R.string.move_word_fail, 1000);
		}
	}
}
