/*
 * Receives the word list loaded off the UI thread as a what=1 message and loads it into
 * MemoWordActivity's adapter, or finishes the activity when the list is null or empty. Before
 * setItems it reads categoryData to decide whether to restore a remembered position and whether to
 * hide add times. It also resets the adapter's marked and expanded positions. updateSortViews then
 * receives the same focus position that was marked.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import cn.telleto.android.digitize.cache.StudyDao;

/**
 * Handler
 */
class MemoWordLoadHandler extends Handler
{
    final MemoWordActivity activity;

    MemoWordLoadHandler(MemoWordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:
        {
            // The loading dialog closes for every what=1 message, including the empty-list case
            // that finishes the activity.
            this.activity.dismissLoadingDialog();
            List data = (List)msg.obj;
            if (data != null && data.size() > 0)
            {
                int focusPosition = -1;
                // 排序方式与上次相同时恢复上次的位置
                if (this.activity.categoryData.getStatus() == this.activity.categoryData.getWordCount() && this.activity.categoryData.isDeleted() == this.activity.categoryData.isChecked())
                {
                    // A saved level past the end of the new list, such as level 30 with 20 items,
                    // is reset to -1 and saved so it is not tried again.
                    if (this.activity.categoryData.getLevel() < data.size())
                    {
                        focusPosition = this.activity.categoryData.getLevel();
                    }
                    else
                    {
                        this.activity.categoryData.setLevel(-1);
                        StudyDao.saveCategoryFilter(this.activity.categoryData);
                    }
                }
                // A wordCount of exactly 1 hides add times in the adapter; any other value shows
                // them.
                if (this.activity.categoryData.getWordCount() == 1)
                {
                    this.activity.adapter.setHideAddTime(true);
                }
                else
                {
                    this.activity.adapter.setHideAddTime(false);
                }

                this.activity.adapter.setMarkedPosition(focusPosition, false);
                this.activity.adapter.setExpandedPosition(-1, false);
                this.activity.adapter.setItems(data);
                this.activity.updateSortViews(focusPosition);
            }
            else
            {
                this.activity.finish();
            }
            break;
        }
        default:
            break;
        }
    }
}
