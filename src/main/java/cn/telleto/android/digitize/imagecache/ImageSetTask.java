/*
 * Runnable that AsyncImageView.showBitmap posts to the UI thread; it puts a loaded bitmap on the
 * view, either as its background or as its image content.
 */
package cn.telleto.android.digitize.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cn.telleto.android.digitize.kj_ecyx.R;

class ImageSetTask implements Runnable {

    final AsyncImageView target;

    final Bitmap bitmap;

    ImageSetTask(AsyncImageView target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        if (target.useDrawableBackground) {
            // Clearing the image keeps an earlier bitmap from covering the new background.
            target.setImageBitmap(null);
            BitmapDrawable drawable = new BitmapDrawable(this.bitmap);
            target.setBackgroundDrawable(drawable);
        } else {
            target.setImageBitmap(this.bitmap);
            // In image mode, the fixed bottomtab_default resource becomes the view's background
            // behind the bitmap.
            target.setBackgroundResource(R.drawable.bottomtab_default);
        }
    }
}
