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
            this.activity.dismissLoadingDialog();
            List data = (List)msg.obj;
            if (data != null && data.size() > 0)
            {
                int focusPosition = -1;
                // 排序方式与上次相同时恢复上次的位置
                if (this.activity.filter.getLastSortType() == this.activity.filter.getSortType() && this.activity.filter.getLastSortOrder() == this.activity.filter.getSortOrder())
                {
                    if (this.activity.filter.getLastPosition() < data.size())
                    {
                        focusPosition = this.activity.filter.getLastPosition();
                    }
                    else
                    {
                        this.activity.filter.setLastPosition(-1);
                        StudyDao.saveFilter(this.activity.filter);
                    }
                }
                if (this.activity.filter.getSortType() == 1)
                {
                    this.activity.adapter.setSortFlag(true);
                }
                else
                {
                    this.activity.adapter.setSortFlag(false);
                }

                this.activity.adapter.setFocusPosition(focusPosition, false);
                this.activity.adapter.setExpandedPosition(-1, false);
                this.activity.adapter.setData(data);
                this.activity.scrollToPosition(focusPosition);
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
