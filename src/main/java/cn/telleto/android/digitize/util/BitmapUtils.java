/*
 * Static helpers that turn Android bitmaps into other forms: a drawable tiled from a resource
 * image, a PNG file on disk, or PNG bytes in memory. Each method works on its own and keeps no
 * state.
 */
package cn.telleto.android.digitize.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap工具类
 */
public class BitmapUtils {
	/**
	 * 从指定的资源ID创建平铺Drawable
	 * @param context 上下文
	 * @param resId 资源ID
	 * @return 平铺Drawable
	 */
	public static BitmapDrawable createTiledDrawable(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
		// REPEAT on both axes makes the image tile across the whole drawable bounds instead of
		// being drawn once.
		bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bmpDrawable.setDither(true);
		
		return bmpDrawable;
	}
	
	/**
	 * 保存Bitmap对象到指定的文件
	 * @param bitmap Bitmap对象
	 * @param path 指定文件路径
	 * @return true的时候保存Bitmap成功，否则为false
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		boolean flag = false;
		// A null or recycled bitmap is skipped, and the method returns false without opening the
		// file.
		if ((bitmap != null) && (!bitmap.isRecycled())) {
			try {
				FileOutputStream fos = new FileOutputStream(path);
				
				// 编码Bitmap对象
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					// 将Bitmap对象写入指定文件
					fos.close();
					flag = true;
				} else {
					fos.close();
				}
			} catch (IOException ex) {
				Logger.log("BitMapUtil", ex);
			}
		}
		
		return flag;
	}
	
	/**
	 * 将Bitmap对象转换为PNG二进制数据
	 * @param bitmap Bitmap对象
	 * @return byte[]
	 */
	public static byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the encoded bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
