/*
 * Closes MemoWordActivity's sort popup on every onScroll callback from the list; changes of scroll
 * state are ignored.
 */
package cn.telleto.android.digitize.activity;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class MemoWordScrollListener implements OnScrollListener
{
    final MemoWordActivity activity;
    
    MemoWordScrollListener(MemoWordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.activity.dismissSortPopup();
    }

    /**
     * Left empty because only onScroll dismisses the popup.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }
}
