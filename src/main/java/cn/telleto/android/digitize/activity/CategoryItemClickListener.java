/*
 * Opens the word list for a tapped category by starting MemoWordActivity with the category's group
 * id and user id as extras, and shows a toast instead when the category holds no words.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.util.DialogManager;

/**
 * 分类列表项点击事件处理
 */
class CategoryItemClickListener implements OnItemClickListener
{
    final MemoCategoryActivity activity;

    CategoryItemClickListener(MemoCategoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Only clicks on views with the categoryItem id count, and the adapter's last entry is
        // excluded: with 5 categories, only positions 0 to 3 respond.
        if (view.getId() == R.id.categoryItem && position < this.activity.categoryAdapter.getCategories().size() - 1)
        {
            CategoryInfo category = (CategoryInfo) this.activity.categoryAdapter.getItem(position);
            // A null item from the adapter is ignored without a toast.
            if (category != null)
            {
                if (category.getWordCount() > 0)
                {
                    Intent intent = new Intent(this.activity, MemoWordActivity.class);
                    // The group id is built into a string by concatenation, so the receiver reads
                    // it with getStringExtra.
                    intent.putExtra("extra_cate_id", "" + category.getGroupId());
                    intent.putExtra("extra_uid", category.getUserId());
                    this.activity.startActivity(intent);
                }
                else
                {
                    DialogManager.getInstance().showToastById(this.activity, R.string.category_no_word, 1000);
                }
            }
        }
    }

}
