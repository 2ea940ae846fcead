/*
 * Background job that gets one image for an AsyncImageView. It claims the address in
 * ImageCache.loadingKeys, then tries the disk file. On a miss it downloads to that same path and
 * decodes the result. It then stores the bitmap in the memory cache, passes it to the view, and
 * releases the address.
 */
package cn.telleto.android.digitize.imagecache;

import android.graphics.Bitmap;

import cn.telleto.android.digitize.business.HttpUtil;
import cn.telleto.android.digitize.util.StringTool;

class ImageLoadTask implements Runnable {

    /**
     * 缓存器
     */
    final ImageCache cache;

    private AsyncImageView view = null;

    private String url = "";
    private int reqWidth = 0;
    private int reqHeight = 0;
    private int loadMode;
    private boolean keepExtension = false;

    public ImageLoadTask(ImageCache cache, AsyncImageView view) {
        this.cache = cache;
        this.view = view;

        // The request values are copied when the task is created, but loadFromDisk and
        // getStorageDir read the view's own fields when run() executes.
        this.url = view.url;
        this.reqWidth = view.reqWidth;
        this.reqHeight = view.reqHeight;
        this.loadMode = view.loadMode;
        this.keepExtension = view.keepExtension;
    }


    @Override
    public void run() {

        // 记录正在加载的地址，同一地址同一时间只允许一个加载动作
        synchronized (ImageCache.keySetLock) {
            // A task for an address that is already loading returns without loading anything or
            // touching its view.
            if (ImageCache.loadingKeys.contains(this.url)) {
                return;
            }

            ImageCache.loadingKeys.add(this.url);
        }

        // a)磁盘加载
        Bitmap bitmap = cache.loadFromDisk(view);

        // b)网络下载
        if (null == bitmap) {

            // 下载
            String key = cache.getCacheKey(this.url, this.keepExtension);
            String filePath = cache.getStorageDir(view) + key;
            filePath = HttpUtil.downloadFile(this.url, filePath);

            if (!StringTool.isEmpty(filePath)) {
                bitmap = cache.loadBitmap(loadMode, filePath, reqWidth, reqHeight);
            }
        }

        // 加入缓存，并显示
        if (null != bitmap) {
            cache.putToMemory(this.url, bitmap);
            view.showBitmap(this.url, bitmap);
        }

        // 解除下载锁定
        synchronized (ImageCache.keySetLock) {
            // Releasing the address lets a later request for it load again.
            ImageCache.loadingKeys.remove(this.url);
        }
    }
}
