package cn.telleto.android.digitize.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存，按图片占用的字节数计算缓存大小
 */
class BitmapLruCache extends LruCache<String, Bitmap> {

    /**
     * @param maxSize 缓存的最大字节数
     */
    BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
