/*
 * Checks the name typed in a rename dialog and renames a word book through StudyDao. The checks
 * run in this order: empty after trimming, longer than 24 bytes, unchanged, and already used by
 * another book of the same user. Each failed check shows a toast. After a successful update, the
 * list row text and the CategoryInfo fields are refreshed in place, so no reload is needed.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.memo.CategoryEditViewHolder;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.StringTool;

class CategoryRenameListener implements View.OnClickListener {

	final CategoryInfo category;

	final CategoryEditViewHolder viewHolder;

	final EditText nameInput;

	final Dialog dialog;

	final EditCatergloryActivity activity;

	CategoryRenameListener(final EditCatergloryActivity activity, final EditText nameInput, final CategoryInfo category,
			final CategoryEditViewHolder viewHolder, final Dialog dialog) {
		super();
		this.activity = activity;
		this.nameInput = nameInput;
		this.category = category;
		this.viewHolder = viewHolder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		final String catetName = StringTool.trimSpaces(nameInput.getText().toString());
		if (catetName == null || catetName.length() == 0) {
			DialogManager.getInstance().showToastById(activity, R.string.category_add_cateName_isNull, 1000);
			return;
		}
		// The length is counted in bytes of the default charset. Under UTF-8, eight three-byte
		// Chinese characters (24 bytes) pass, while nine (27 bytes) are rejected.
		if (catetName.getBytes().length > 24) {
			DialogManager.getInstance().showToastById(activity, R.string.category_add_cateName_maxLength, 1000);
			return;
		}
		if (catetName.equals(category.getName())) {
			DialogManager.getInstance().showToastById(activity, R.string.category_cateName_same, 1000);
			return;
		}
		// 检测同名的单词本是否存在
		final boolean existsCate = StudyDao.existsCategoryByName(category.getUserId(), catetName);
		if (existsCate) {
			DialogManager.getInstance().showToastById(activity, R.string.category_exists, 1000);
		} else {
			// 执行修改操作
			final int newStatu = "0".equals(category.getUserId()) ? 1 : 2;
			final boolean success = StudyDao.updateCategoryNameAndStat(category.getScore(), newStatu, catetName);
			if (success) {
				DialogManager.getInstance().showToastById(activity, R.string.category_rename_success, 1000);
				viewHolder.nameView.setText(catetName);
				category.setName(catetName);
				category.setUpdateTime(StringTool.getCurrentTime());
				category.setStatus(newStatu);
			} else {
				DialogManager.getInstance().showToastById(activity, R.string.category_rename_fail, 1000);
			}
		}
		// The dialog closes after the duplicate-name toast and after any update attempt. The three
		// earlier validation returns skip this line, which leaves the dialog open so the user can
		// correct the name.
		dialog.dismiss();
	}
}
