/*
 * Validates the name typed into the new-category dialog and, when it passes, saves a new category
 * for the activity's current user and refreshes the activity's list. The checks run in order:
 * blank name, byte length over 24, and an existing name under the same parent. Each failed check
 * shows a toast and leaves the dialog open. After a save attempt, whether it succeeds or fails,
 * the dialog is dismissed, and a successful save also moves the stored id counter down by one for
 * the next creation.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.StringTool;

/**
 * 新增分类对话框中确定按钮监听
 */
class AddCategoryConfirmListener implements OnClickListener
{
    final MemoCategoryActivity activity;
    final EditText text;
    final Dialog dialog;

    AddCategoryConfirmListener(MemoCategoryActivity activity, EditText text, Dialog dialog)
    {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        String categoryName = StringTool.trimSpaces(this.text.getText().toString());
        // Null or whitespace-only input clears the field and shows the empty-name toast.
        if (categoryName == null || categoryName.trim().length() == 0)
        {
            this.text.setText("");
            DialogManager.getInstance().showToastById(this.activity, R.string.category_add_cateName_isNull,
                    1000);
        }
        else
        {
            // 分类名按字节计算最长24
            if (categoryName.getBytes().length > 24)
            {
                DialogManager.getInstance().showToastById(this.activity, R.string.category_add_cateName_maxLength,
                        1000);
            }
            else
            {
                // A blank activity uid falls back to "0", and that same value is used for the
                // duplicate check and as the new category's user id.
                String parentId = "0";
                if (!StringTool.isEmpty(this.activity.uid))
                {
                    parentId = this.activity.uid;
                }
                if (StudyDao.existsCategoryByName(parentId, categoryName))
                {
                    DialogManager.getInstance().showToastById(this.activity, R.string.category_exists,
                            1000);
                }
                else
                {
                    // The id comes from a preference counter that is decremented only after a
                    // successful save. A counter value N gives this category N and stores N-1, and
                    // a failed save leaves N for the next attempt.
                    int newCateId = AppPreferences.getInstance().getDefaultIdForCreate();
                    CategoryInfo category = new CategoryInfo();
                    category.setGroupId(newCateId);
                    category.setName(categoryName);
                    category.setUserId(parentId);
                    category.setVersion("0");
                    category.setUpdateTime(StringTool.getCurrentTime());
                    category.setStatus(0);
                    category.setWordCount(0);
                    category.setStatus(1);
                    // The table name is "scb" followed by the current epoch milliseconds.
                    category.setTableName("scb" + System.currentTimeMillis());
                    if (StudyDao.saveCategory(category))
                    {
                        AppPreferences.getInstance().setDefaultIdForCreate(newCateId - 1);
                        DialogManager.getInstance().showToastById(this.activity, R.string.category_add_success,
                                1000);
                        this.activity.refreshCategories();
                    }
                    else
                    {
                        DialogManager.getInstance().showToastById(this.activity, R.string.category_add_fail,
                                1000);
                    }
                    // Reached after either save outcome but never after a validation failure, so
                    // the user can still correct the name.
                    this.dialog.dismiss();
                }
            }
        }
    }

}
