// Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI: hands on to tess4j over the system libtesseract (Debian libtesseract-dev).
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.nio.ByteBuffer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

public class TessBaseAPI {
	private final TessAPI api = TessAPI.INSTANCE;
	private ITessAPI.TessBaseAPI handle;
	private boolean initialized;

	public TessBaseAPI() {
		handle = api.TessBaseAPICreate();
	}

	/** datapath 是 tessdata/ 的上级目录（以 / 结尾） */
	public boolean init(String datapath, String language) {
		File tessdata = new File(datapath + "tessdata");
		if (!tessdata.isDirectory()) {
			throw new IllegalArgumentException("Data path must contain subfolder tessdata!");
		}
		initialized = api.TessBaseAPIInit3(handle, tessdata.getAbsolutePath(), language) == 0;
		return initialized;
	}

	/** 把位图的像素转成 8 位灰度图交给 tesseract */
	public void setImage(Bitmap bmp) {
		checkInitialized();
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, width, height, pixels, 0, width);
		BufferedImage gray = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = gray.createGraphics();
		g.drawImage(rgb, 0, 0, null);
		g.dispose();
		byte[] data = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
		ByteBuffer buf = ByteBuffer.allocateDirect(data.length);
		buf.put(data);
		buf.flip();
		api.TessBaseAPISetImage(handle, buf, width, height, 1, width);
	}

	public String getUTF8Text() {
		checkInitialized();
		Pointer text = api.TessBaseAPIGetUTF8Text(handle);
		if (text == null) {
			return null;
		}
		String result = text.getString(0, "UTF-8");
		api.TessDeleteText(text);
		return result;
	}

	public void clear() {
		if (handle != null) {
			api.TessBaseAPIClear(handle);
		}
	}

	/** 释放 tesseract，之后不能再用 */
	public void end() {
		if (handle != null) {
			api.TessBaseAPIEnd(handle);
			api.TessBaseAPIDelete(handle);
			handle = null;
			initialized = false;
		}
	}

	private void checkInitialized() {
		if (handle == null || !initialized) {
			throw new IllegalStateException("TessBaseAPI is not initialized");
		}
	}
}
