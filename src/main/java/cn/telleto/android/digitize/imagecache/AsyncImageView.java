/*
 * ImageView that carries the settings of one asynchronous image request (address, requested size,
 * decode mode, storage place) for ImageCache to read, and receives the loaded bitmap through
 * showBitmap. Callers fill the public fields before asking the cache. The loading thread later
 * calls showBitmap, which posts an ImageSetTask to the activity's UI thread.
 */
package cn.telleto.android.digitize.imagecache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.telleto.android.digitize.util.StringTool;

public class AsyncImageView extends ImageView {

    /**
     * 用于在UI线程上显示图片的Activity，为空时不显示异步加载的图片
     */
    public Activity activity = null;

    /**
     * 图片地址
     */
    public String url = null;

    /**
     * 请求宽度
     */
    public int reqWidth = 0;

    /**
     * 请求高度
     */
    public int reqHeight = 0;

    /**
     * 内存读取模式：0为按请求尺寸缩放，1为按采样率加载（默认）
     */
    public int loadMode = 1;

    /**
     * 是否保留URL扩展名
     */
    public boolean keepExtension = false;

    /**
     * 是否将图片设为该View的背景显示
     */
    public boolean useDrawableBackground = false;

    /**
     * 文件存放位置，1为单词图片目录
     */
    public int storageType = 0;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showBitmap(String url, Bitmap bitmap) {

        if (StringTool.isEmpty(url) || null == bitmap) {
            return;
        }

        // Comparing with the current url drops results for an address this view no longer shows,
        // such as a list row rebound to another item while its old image was still loading.
        if (url.equals(this.url) && null != activity) {
            activity.runOnUiThread(new ImageSetTask(this, bitmap));
        }
    }
}
