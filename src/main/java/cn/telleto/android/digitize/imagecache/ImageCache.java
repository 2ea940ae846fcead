/*
 * Two-level bitmap cache with background loading. getBitmap answers from an in-memory LRU cache
 * keyed by image address. On a miss it submits an ImageLoadTask to a three-thread pool, which
 * reads the file from disk or downloads it, decodes it, stores it through putToMemory and hands it
 * to the view. The memory cache, the pool and the set of in-flight addresses are static and shared
 * by all callers. getInstance creates whichever of them is null, so it must run before the other
 * methods, and again after shutdown to get a new pool.
 */
package cn.telleto.android.digitize.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.util.LruCache;

import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.StringTool;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {

    /**
     * 单例对象
     */
    private static ImageCache instance = null;

    /**
     * 内存缓存
     */
    private static LruCache memoryCache = null;

    /**
     * 线程池
     */
    private static ExecutorService executor = null;

    /**
     * 内存缓存的锁
     */
    private static String memoryCacheLock = "memory_cache_lock";

    /**
     * 正在加载的图片地址集合
     */
    static HashSet loadingKeys = null;

    /**
     * 文件集合锁
     */
    static String keySetLock = "key_set_lock";

    private ImageCache() {
    }

    /**
     * 根据源图片的尺寸计算出读取内存的压缩倍数
     *
     * @param options   源图片参数对象
     * @param reqWidth  宽度
     * @param reqHeight 高度
     *
     * @return 根据源图片的尺寸计算出读取内存的压缩倍数
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;

        if (0 == reqWidth || 0 == reqHeight) {
            return inSampleSize;
        }

        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Downsampling happens only when the image exceeds the request on some side; when either
        // requested side is 0 the factor stays 1. Each side's ratio is rounded and the smaller one
        // wins. For example, 400 wide by 300 high for 64x64 gives round(4.69)=5 and round(6.25)=6,
        // so 5.
        if (height > reqHeight || width > reqWidth) {

            inSampleSize = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // 选择宽和高中较小的比率作为inSampleSize的值
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }
        }

        return inSampleSize;
    }

    /**
     * 按读取模式加载图片
     *
     * @return 返回图片，失败时为null
     */
    final Bitmap loadBitmap(int loadMode, String path, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;
        if (StringTool.isEmpty(path)) {
            return bitmap;
        }

        // Mode 0 scales to the exact requested size and mode 1 downsamples; any other mode leaves
        // the bitmap null.
        switch (loadMode) {
            case 0:
                bitmap = decodeScaledFile(path, reqWidth, reqHeight);
                break;
            case 1:
                bitmap = decodeSampledFile(path, reqWidth, reqHeight);
                break;
        }

        return bitmap;
    }

    private Bitmap getFromMemory(String key) {
        // putToMemory uses the same lock, because loader threads write the cache while the UI
        // thread reads it.
        synchronized (memoryCacheLock) {
            return (Bitmap) memoryCache.get(key);
        }
    }

    /**
     * 获取图片
     *
     * @param reqWidth  请求图片的宽度，该宽度将用于计算缩放倍数
     * @param reqHeight 请求图片的高度，该高度将用于计算缩放倍数
     *
     * @return 返回图片，失败时为null
     */
    private Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;

        // 初始化选项对象
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 如果指定了设备的尺寸，需要对图片做压缩
        if (reqWidth > 0 && reqHeight > 0) {

            // 仅为读取图片的宽度和高度，BitmapFactory不会为图片分配内存
            options.inJustDecodeBounds = true;
            // The bounds-only pass fills outWidth and outHeight for calculateInSampleSize without
            // decoding pixels. inJustDecodeBounds must be reset before the real decode, or that
            // decode would also produce no bitmap.
            BitmapFactory.decodeFile(path, options);

            // 获取图片压缩的比例
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // 读取图片数据到内存
            options.inJustDecodeBounds = false;
        } else {
            // Without a positive width and height, the file is decoded at full size.
            options.inSampleSize = 1;
        }

        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    /**
     * 获取本实例
     *
     * @return 本实例
     */
    public static ImageCache getInstance() {

        // Each shared piece is created lazily and on its own, so after shutdown() cleared the
        // pool, the next call builds a new pool and keeps the cached bitmaps.
        if (null == instance) {
            instance = new ImageCache();
        }

        if (null == memoryCache) {
            // 本程序最多可用内存的1/8用于内存缓存
            int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
            // One eighth of the runtime's maximum memory is passed to BitmapLruCache as its
            // capacity.
            memoryCache = new BitmapLruCache(cacheSize);
        }

        if (null == loadingKeys) {
            loadingKeys = new HashSet();
        }

        if (null == executor) {
            executor = Executors.newFixedThreadPool(3);
        }

        return instance;
    }

    /**
     * 获取缓存Key
     *
     * @param url       图片地址
     * @param extension 是否保留扩展名
     *
     * @return 缓存Key
     */
    String getCacheKey(String url, boolean extension) {

        if (StringTool.isEmpty(url)) {
            return null;
        }

        // 地址转换为MD5
        String key = StringTool.md5String(url);

        // The disk file name is the MD5 of the address. When extension is set, the address's text
        // from its last dot onward is appended. The whole key is lowercased, so an address ending
        // in "photo.PNG" gives the hash followed by ".png".
        if (extension) {

            // 取后缀
            int index = url.lastIndexOf(".");
            if (index > 0) {
                key += url.substring(index).toLowerCase();
            }
        }

        key = key.toLowerCase();
        return key;
    }

    /**
     * 添加或更新缓存
     *
     * @param key    缓存Key
     * @param bitmap 图片
     */
    void putToMemory(String key, Bitmap bitmap) {
        if (StringTool.isEmpty(key) || null == bitmap) {
            return;
        }

        synchronized (memoryCacheLock) {
            memoryCache.put(key, bitmap);
        }
    }

    final Bitmap loadFromDisk(AsyncImageView imageView) {

        // The key and directory come from the view's fields as they are at call time, which
        // matches the path ImageLoadTask downloads to.
        String key = getCacheKey(imageView.url, imageView.keepExtension);
        String filePath = getStorageDir(imageView) + key;

        Bitmap bitmap = null;
        if (FileUtils.fileExists(filePath)) {
            bitmap = loadBitmap(imageView.loadMode, filePath, imageView.reqWidth, imageView.reqHeight);
        }

        return bitmap;
    }

    /**
     * 获取图片
     *
     * @param reqWidth  请求图片的宽度，该宽度将用于计算缩放倍数
     * @param reqHeight 请求图片的高度，该高度将用于计算缩放倍数
     *
     * @return 返回图片，处理异常
     */
    private Bitmap decodeScaledFile(String path, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;

        try {
            // 初始化选项对象
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // 图片的真实尺寸
            int realHeight = options.outHeight;
            int realWidth = options.outWidth;

            // 读取图片到内存
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFile(path, options);

            // 按需缩放
            if ((realHeight < reqHeight && realWidth < reqWidth) || (realHeight == reqHeight && realWidth == reqWidth)) {
                // An image smaller than the request on both sides, or exactly its size, is
                // returned as decoded. Anything else is stretched to exactly reqWidth by
                // reqHeight, even if that changes the aspect ratio: 128x64 for a 64x64 request
                // scales width by 0.5 and height by 1.
                return bitmap;
            }

            // 对图片进行缩放
            float scaleWidth = ((float) reqWidth) / realWidth;
            float scaleHeight = ((float) reqHeight) / realHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, realWidth, realHeight, matrix, false);
            // The full-size source is recycled once the scaled copy exists.
            bitmap.recycle();
            bitmap = temp;
        } catch (Exception | Error e) {
            // Any Exception or Error, OutOfMemoryError included, makes the result null, which
            // callers treat as a failed load.
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 关闭本组件
     */
    public static void shutdown() {
        if (null != executor) {
            // Tasks already submitted still run, and new submissions are refused; getInstance must
            // be called again to create a new pool.
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * 获取文件存储目录
     *
     * @param imageView 视图参数
     *
     * @return 文件存储目录
     */
    final String getStorageDir(AsyncImageView imageView) {

        String storageDir = FileUtils.getPictureDir();
        switch (imageView.storageType) {
            case 1:
                // Type 1 uses the word_picture resource directory; every other value falls back to
                // the general picture directory.
                storageDir = FileUtils.ensureResourceDir("word_picture") + File.separator;
                break;
        }

        return storageDir;
    }

    /**
     * 获取图片
     *
     * @param imageView 视图参数
     *
     * @return 内存缓存中的图片，未命中时为null
     */
    public Bitmap getBitmap(AsyncImageView imageView) {

        Bitmap bitmap = null;

        if (null == imageView || StringTool.isEmpty(imageView.url)) {
            return bitmap;
        }

        // The memory cache is keyed by the raw address, while the disk file uses the hashed key
        // from getCacheKey.
        final String key = imageView.url;

        // a)内存缓存查找
        bitmap = getFromMemory(key);
        if (null != bitmap) {
            return bitmap;
        }

        //b)磁盘缓存/下载
        //网络获取图片
        // 创建一个新的任务
        Runnable task = new ImageLoadTask(this, imageView);
        // A miss returns null at once; the bitmap reaches the view later through showBitmap.
        executor.submit(task);

        return bitmap;
    }
}
