/*
 * Click handler for the two buttons of RecommendDialog. Confirm logs the item's name as a
 * statistics event, opens its download address with an ACTION_VIEW intent, and closes the dialog.
 * Cancel only closes the dialog; other view ids are ignored.
 */
package cn.telleto.android.digitize.recommend;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.StringTool;

class DialogClickListener implements View.OnClickListener {

    /**
     * 本类对应的对话框
     */
    final RecommendDialog dialog;

    DialogClickListener(RecommendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.recommend_download_dialog_yes: {

                // The dialog's item is set by bindItem, so bindItem must have run before a click
                // reaches here.
                RecommendItem item = dialog.item;

                // 统计下载内容
                if (!StringTool.isEmpty(item.name)) {
                    StatisticsManager.getInstance().logEvent(item.name);
                }

                // 跳转到外部浏览器
                Uri uri = Uri.parse(item.downloadUrl);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialog.getContext().startActivity(viewIntent);

                dialog.dismiss();
            }
            break;

            case R.id.recommend_download_dialog_no: {
                dialog.dismiss();
            }
            break;
        }
    }
}
