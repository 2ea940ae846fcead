/*
 * List adapter for recommended items. Each row shows a thumbnail loaded through ImageCache, a
 * name, a summary and a download button. The button logs the item's name and opens its download
 * address with an ACTION_VIEW intent. setItems replaces the list and refreshes the view. getView
 * reuses rows through a ViewHolder kept in the row's tag. It points the row's AsyncImageView at
 * the item's image before asking the cache, so a late bitmap is shown only while the row still
 * carries that address.
 */
package cn.telleto.android.digitize.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.imagecache.ImageCache;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

public class RecommendAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * 父Context
     */
    private Activity activity = null;

    /**
     * Item数据
     */
    private List items = null;

    /**
     * 缩略图尺寸
     */
    private int itemWidth = 0;
    private int itemHeight = 0;


    public RecommendAdapter(Activity context) {

        this.activity = context;

        // 设置缩略图尺寸
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.px64);
        // Thumbnails are requested as squares whose side is the px64 dimension.
        itemHeight = itemWidth;
    }

    /**
     * 开始下载
     *
     * @param item 推荐项
     */
    private void startDownload(RecommendItem item) {

        // 统计下载内容
        if (!StringTool.isEmpty(item.name)) {
            StatisticsManager.getInstance().logEvent(item.name);
        }

        // 跳转到外部浏览器
        Uri uri = Uri.parse(item.downloadUrl);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(viewIntent);
    }

    /**
     * 设置数据
     *
     * @param items 候选集
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return !StringTool.isEmptyList(this.items) ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to getCount()-1 give null rather than an exception.
        return position > -1 && position < getCount() ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (null == convertView) {

            convertView = View.inflate(this.activity, R.layout.recommend_item, null);

            holder = new ViewHolder(this);
            holder.image = (AsyncImageView) convertView.findViewById(R.id.recommend_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.recommend_item_name);
            holder.summary = (TextView) convertView.findViewById(R.id.recommend_item_summary);
            holder.downloadButton = (ImageView) convertView.findViewById(R.id.recommend_item_download);

            // Storing the holder in the tag lets reused rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecommendItem item = (RecommendItem) getItem(position);
        if (null != item) {

            // 异步加载图片
            holder.image.activity = this.activity;
            // Setting url here makes showBitmap ignore a late result for the item this reused row
            // showed before.
            holder.image.url = item.imageUrl;
            holder.image.reqWidth = itemWidth;
            holder.image.reqHeight = itemHeight;
            holder.image.loadMode = 1;
            holder.image.keepExtension = false;

            // 从缓存中同步获取图片，没命中通过imageView回调显示
            Bitmap bitmap = ImageCache.getInstance().getBitmap(holder.image);
            // On a miss nothing is set here, so the row keeps its previous image until the
            // background load delivers the new one.
            if (null != bitmap) {
                holder.image.setImageBitmap(bitmap);
            }

            holder.name.setText(item.name);
            holder.summary.setText(item.summary);

            // The position in the tag tells the shared onClick which item's button was pressed.
            holder.downloadButton.setTag(position);
            holder.downloadButton.setOnClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.recommend_item_download: {
                // The tag holds the position set in getView, and the item is read straight from
                // items.
                int position = (Integer) view.getTag();
                startDownload((RecommendItem) items.get(position));
            }
            break;
        }
    }
}
