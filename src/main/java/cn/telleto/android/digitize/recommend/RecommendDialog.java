/*
 * Dialog that shows one recommended item's thumbnail, name, developer, size and details, with
 * confirm and cancel buttons handled by DialogClickListener. It is built with an Activity.
 * bindItem then fills the views and requests the thumbnail from ImageCache the same way
 * RecommendAdapter's rows do.
 */
package cn.telleto.android.digitize.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.imagecache.ImageCache;
import cn.telleto.android.digitize.kj_ecyx.R;

public class RecommendDialog extends Dialog {

    /**
     * 父Context
     */
    private Activity activity = null;

    /**
     * 缩略图尺寸
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * 按钮点击监听
     */
    private View.OnClickListener clickListener = new DialogClickListener(this);

    //组件
    private AsyncImageView imageView;

    private TextView nameText;
    private TextView developerText;
    private TextView sizeText;
    private TextView detailText;

    /**
     * 本对话框的数据项
     */
    RecommendItem item;

    public RecommendDialog(Context context) {
        super(context, R.style.RecommendDialogTheme);

        // The cast requires the given context to be an Activity, which the image view also needs
        // to post its bitmap on the UI thread.
        this.activity = (Activity) context;

        // 设置缩略图尺寸
        itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.px64);
        itemHeight = itemWidth;

        setContentView(R.layout.recommend_download_dialog);

        imageView = (AsyncImageView) findViewById(R.id.recommend_download_dialog_img);
        nameText = (TextView) findViewById(R.id.recommend_download_dialog_name);
        developerText = (TextView) findViewById(R.id.recommend_download_dialog_developer);
        sizeText = (TextView) findViewById(R.id.recommend_download_dialog_size);
        detailText = (TextView) findViewById(R.id.recommend_download_dialog_detail);

        // Both buttons share one listener, which tells them apart by view id.
        findViewById(R.id.recommend_download_dialog_yes).setOnClickListener(clickListener);
        findViewById(R.id.recommend_download_dialog_no).setOnClickListener(clickListener);
    }

    public void bindItem(RecommendItem item) {

        this.item = item;

        // 异步加载图片
        imageView.activity = this.activity;
        // item must not be null. Its imageUrl becomes the address showBitmap checks, so binding
        // another item makes a still-running load for the old one be ignored.
        imageView.url = this.item.imageUrl;
        imageView.reqWidth = itemWidth;
        imageView.reqHeight = itemHeight;
        imageView.loadMode = 1;
        imageView.keepExtension = false;

        // 从缓存中同步获取图片，没命中通过imageView回调显示
        Bitmap bitmap = ImageCache.getInstance().getBitmap(imageView);
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        // Each label is the localized prefix string followed by the item's value.
        nameText.setText(activity.getString(R.string.recommend_download_dialog_name) + this.item.name);
        developerText.setText(activity.getString(R.string.recommend_download_dialog_developer) + this.item.developer);
        sizeText.setText(activity.getString(R.string.recommend_download_dialog_size) + this.item.size);
        detailText.setText(this.item.detail);
    }
}
