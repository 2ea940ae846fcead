/*
 * Byte-array compression helpers: gzip and gunzip wrap the GZIP streams, and inflate decodes zlib
 * data with an Inflater. None of them keeps state; each call creates its own streams.
 */
package cn.telleto.android.digitize.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

public class ZipUtils {
	private static final String TAG = "ZipUtils";
	
	public static byte[] gzip(byte[] data) throws IOException {
		byte[] output = data;
		// Null or empty input is returned as is instead of being wrapped in a GZIP header.
		if ((data != null) && (data.length != 0)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			gos.write(data);
			// close finishes the deflater and writes the GZIP trailer, so the array must be taken
			// only after it.
			gos.close();
			output = bos.toByteArray();
		}
		
		return output;
	}

	public static byte[] gunzip(byte[] data) throws IOException {
		// Unlike gzip, this returns null for null or empty input rather than the input itself.
		if ((data != null) && (data.length != 0)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = new GZIPInputStream(bis);
			try {
				byte[] buf = new byte[256];
				int size;
				while ((size = gis.read(buf)) >= 0) {
					bos.write(buf, 0, size);
				}
			} finally {
				gis.close();
			}
			
			return bos.toByteArray();
		}
		
		return null;
	}
	
	/**
	 * 字节数组解压
	 * @param data 字节数组
	 * @return 解压缩后的字节数组，解压失败时返回原数组
	 */
	public static byte[] inflate(byte[] data) {
		// The input array is the fallback result: any exception, including truncated data, leaves
		// output pointing at data.
		byte[] output = data;
		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(data);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			// Each pass drains up to 1024 bytes, so 3000 bytes of output take three passes of
			// 1024, 1024 and 952 bytes.
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				// 数据不完整时inflate一直返回0，按解压失败处理
				if (i == 0 && decompresser.needsInput()) {
					throw new DataFormatException("truncated data");
				}
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception ex) {
			Logger.log(TAG, ex);
		} finally {
			try {
				bos.close();
			} catch (IOException ex) {
				Logger.log(TAG, ex);
			}
		}
		
		decompresser.end();
		return output;
	}
}
