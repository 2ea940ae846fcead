/*
 * Confirms deletion of the selected word books. It dismisses the dialog, collects the non-null
 * CategoryInfo values from the activity's selectedItems map and deletes them in one StudyDao call.
 * On success it shows a toast, clears the selection and reloads the list. On failure it shows a
 * failure toast and keeps the selection.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

/** 删除单词本 */
class CategoryDeleteListener implements View.OnClickListener {

	final EditCatergloryActivity activity;

	final Dialog dialog;

	CategoryDeleteListener(final EditCatergloryActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		final Object[] positions = activity.selectedItems.keySet().toArray();
		// This stays null when no selected value is non-null, and that null is what
		// deleteCategories receives.
		List<CategoryInfo> delItems = null;
		for (final Object sort : positions) {
			final CategoryInfo info = (CategoryInfo) activity.selectedItems.get((Integer) sort);
			if (info != null) {
				if (delItems == null) {
					delItems = new ArrayList<CategoryInfo>();
				}
				delItems.add(info);
			}
		}

		final boolean success = StudyDao.deleteCategories(delItems);
		if (success) {
			DialogManager.getInstance().showToastById(activity, R.string.category_delete_success, 1000);
			// The selection is cleared before the reload so the reloaded list starts with nothing
			// selected.
			activity.selectedItems = null;
			activity.loadCategories();
		} else {
			DialogManager.getInstance().showToastById(activity, R.string.category_delete_fail, 1000);
		}
	}
}
