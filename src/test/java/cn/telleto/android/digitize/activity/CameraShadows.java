package cn.telleto.android.digitize.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * 手机图形功能里 Robolectric（本机只有 LEGACY 图形）缺的两样，拍照取词的测试用 @Config(shadows = ...) 装上：
 * YuvImage 的 JPEG 编码，和按 90 度旋转的 Bitmap.createBitmap（LEGACY 只留尺寸不留像素）。
 */
final class CameraShadows {

	private CameraShadows() {
	}

	/** NV21 预览帧按 BT.601 转成 RGB，用 ImageIO 写成 JPEG */
	@Implements(YuvImage.class)
	public static class Jpeg {
		@RealObject
		private YuvImage real;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			byte[] yuv = real.getYuvData();
			int width = real.getWidth();
			int frameSize = width * real.getHeight();
			BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
			for (int j = 0; j < rect.height(); j++) {
				for (int i = 0; i < rect.width(); i++) {
					int x = rect.left + i, y = rect.top + j;
					int luma = yuv[y * width + x] & 0xFF;
					int chroma = frameSize + (y >> 1) * width + (x & ~1);
					int v = (yuv[chroma] & 0xFF) - 128, u = (yuv[chroma + 1] & 0xFF) - 128;
					image.setRGB(i, j, clamp(luma + 1.402f * v) << 16 | clamp(luma - 0.344f * u - 0.714f * v) << 8
							| clamp(luma + 1.772f * u));
				}
			}
			try {
				return ImageIO.write(image, "jpg", stream);
			} catch (IOException e) {
				return false;
			}
		}

		private static int clamp(float value) {
			return Math.max(0, Math.min(255, Math.round(value)));
		}
	}

	/** 旋转 ±90 度时像素跟着转；其余情形照 LEGACY */
	@Implements(Bitmap.class)
	public static class Rotation extends ShadowLegacyBitmap {
		@Implementation
		protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
			float[] v = new float[9];
			if (m != null) {
				m.getValues(v);
			}
			long sin = Math.round(v[3]);
			if (m == null || Math.round(v[0]) != 0 || Math.round(v[4]) != 0 || Math.abs(sin) != 1 || Math.round(v[1]) != -sin) {
				return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, m, filter);
			}
			int[] in = new int[width * height], out = new int[width * height];
			src.getPixels(in, 0, width, x, y, width, height);
			for (int j = 0; j < height; j++) {
				for (int i = 0; i < width; i++) {
					out[sin > 0 ? i * height + height - 1 - j : (width - 1 - i) * height + j] = in[j * width + i];
				}
			}
			return Bitmap.createBitmap(out, height, width, src.getConfig());
		}
	}
}
