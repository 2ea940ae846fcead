/*
 * Click handler for the category dialog's cancel button; it only dismisses the dialog passed to
 * its constructor and leaves the activity and any typed name as they are.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class CancelCategoryDialogListener implements OnClickListener
{
    final MemoCategoryActivity activity;
    final Dialog dialog;
    
    CancelCategoryDialogListener(MemoCategoryActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        this.dialog.dismiss();
    }
}
