/*
 * Holds the views of one recommendation row so RecommendAdapter can reuse them without looking
 * them up again.
 */
package cn.telleto.android.digitize.recommend;

import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.imagecache.AsyncImageView;

class ViewHolder {

    final RecommendAdapter adapter;

    public AsyncImageView image;
    public TextView name;
    public TextView summary;
    public ImageView downloadButton;

    ViewHolder(RecommendAdapter adapter) {
        this.adapter = adapter;
    }
}
