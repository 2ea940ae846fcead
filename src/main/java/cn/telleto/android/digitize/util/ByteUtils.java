/*
 * Reads big-endian four-byte words from a byte array as unsigned values, and turns each whole word
 * into its decimal string; bytes past the last full word are ignored.
 */
package cn.telleto.android.digitize.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字节工具类
 * */
public class ByteUtils {

	public static long readUnsignedInt(byte[] bytes, int index) {
		// The int literal is -1, so an index past the last word, or a null array, returns -1L
		// rather than any valid value.
		long i = 0xFFFFFFFF;
		if (bytes != null && index < bytes.length / 4) {
			final int start = index * 4;
			// Example: bytes 00 00 01 02 at index 0 give 258, and FF FF FF FF give 4294967295
			// after the final long mask.
			i = (bytes[start] << 24 & 0xFF000000)
					+ (bytes[start + 1] << 16 & 0x00FF0000)
					+ (bytes[start + 2] << 8 & 0x0000FF00)
					+ (bytes[start + 3] & 0xFF) & 0xFFFFFFFFL;
		}
		return i;
	}

	public static List<String> toStringList(byte[] bytes) {
		List<String> results = new ArrayList<String>();
		if (bytes != null) {
			for (int i = 0; i < bytes.length / 4; i++) {
				results.add(String.valueOf(readUnsignedInt(bytes, i)));
			}
		}
		return results;
	}

}
