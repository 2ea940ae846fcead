/*
 * Confirms deletion of the selected words. After dismissing the dialog, it gathers the non-null
 * MemoItem values from the activity's selectedItems map and deletes them through StudyDao from the
 * current word book, identified by its remote id. Success shows a toast, clears the selection,
 * reloads the words and sets wordsChanged. Failure only shows a toast.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示删除对话框，点击确定后，执行删除单词操作
 */
class WordDeleteListener implements View.OnClickListener {

	final EditWordActivity activity;

	final Dialog dialog;

	WordDeleteListener(final EditWordActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		// 获得已经选中的记录
		dialog.dismiss();
		final Object[] positions = activity.selectedItems.keySet().toArray();
		// This stays null if no selected value is non-null, and that null is passed on to
		// StudyDao.
		List<MemoItem> delItems = null;
		for (final Object sort : positions) {
			final MemoItem item = (MemoItem) activity.selectedItems.get((Integer) sort);
			if (item != null) {
				if (delItems == null) {
					delItems = new ArrayList<MemoItem>();
				}
				delItems.add(item);
			}
		}

		final boolean success = StudyDao.deleteMemosFromTable(delItems, activity.categoryData.getRemoteId());
		if (success) {
			DialogManager.getInstance().showToastById(activity, R.string.memo_delword_success, 1000);
			activity.selectedItems = null;
			activity.loadWords();
			activity.wordsChanged = true;
		} else {
			DialogManager.getInstance().showToastById(activity, R.string.memo_delword_fail, 1000);
		}
	}
}
