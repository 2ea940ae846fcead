/*
 * Worker thread that queries the memos for MemoWordActivity's category, using fields of
 * categoryData as query arguments. It then passes the list, which may be null or empty, to the
 * activity's handler as a what=1 message, so the adapter is updated on the UI thread.
 */
package cn.telleto.android.digitize.activity;

import android.os.Message;

import java.util.List;

import cn.telleto.android.digitize.cache.StudyDao;

/**
 * 加载单词列表的线程
 */
class MemoWordLoadThread extends Thread
{
    final MemoWordActivity activity;

    MemoWordLoadThread(MemoWordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        List memos = StudyDao.loadMemosInCategory(this.activity.categoryData.getRemoteId(), this.activity.categoryData.getTitle(), this.activity.categoryData.getPosition(), this.activity.categoryData.getWordCount(),
                this.activity.categoryData.isChecked(), true);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = memos;
        this.activity.handler.sendMessage(msg);
    }
}
