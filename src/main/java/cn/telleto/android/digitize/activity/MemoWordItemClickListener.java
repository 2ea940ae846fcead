/*
 * Expands or collapses the tapped word row in MemoWordActivity's list and records the tapped
 * position in the activity.
 */
package cn.telleto.android.digitize.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.telleto.android.digitize.memo.MemoItem;

/**
 * 单词项点击事件处理
 */
class MemoWordItemClickListener implements OnItemClickListener
{
    final MemoWordActivity activity;

    MemoWordItemClickListener(MemoWordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id)
    {
        MemoItem memo = (MemoItem)this.activity.adapter.getItem(position);
        // Section header rows are ignored, so they never expand and never change currentPosition.
        if (!memo.isHeader())
        {
            this.activity.currentPosition = position;
            // Tapping the row the adapter reports as expanded collapses it with -1; tapping any
            // other row moves the expansion to that row.
            if (position == this.activity.adapter.getExpandedPosition())
            {
                this.activity.adapter.setExpandedPosition(-1, true);
            }
            else
            {
                this.activity.adapter.setExpandedPosition(position, true);
            }
        }
    }
}
