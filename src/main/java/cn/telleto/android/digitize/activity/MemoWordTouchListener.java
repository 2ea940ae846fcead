/*
 * Touch listener on the word list that hides the familiarity panel when the user presses while
 * that panel is visible.
 */
package cn.telleto.android.digitize.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 单词本WordListView点击透明区域的处理（取消单词熟记程度记录的弹出框）
 */
class MemoWordTouchListener implements OnTouchListener
{
    final MemoWordActivity activity;

    MemoWordTouchListener(MemoWordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true only here consumes the press, so it does not also act on a list row; all
        // other events pass on normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.activity.familiarBtnView.getVisibility() == View.VISIBLE)
        {
            this.activity.hideFamiliarPanel();
            return true;
        }
        return false;
    }
}
