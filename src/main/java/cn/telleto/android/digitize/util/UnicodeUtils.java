/*
 * Converts backslash-u escape sequences in a string into the characters they name, leaving every
 * other character as it is.
 */
package cn.telleto.android.digitize.util;

/**
 * Unicode工具
 */
public class UnicodeUtils {
	/**
	 * 转义Unicode文本
	 * @param hexString Unicode文本
	 * @return 真正文本，如Unicode:\\u897f\\u5b89，转码后为：西安
	 */
	public static String unescapeUnicode(String hexString) {
		StringBuffer buffer = new StringBuffer();
		int length = hexString.length();
		
		for (int i = 0; i < length; ) {
			if (i < (length - 1) && "\\u".equals(hexString.substring(i, i + 2))) {
				buffer.append((char) Integer.parseInt(hexString.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				buffer.append(hexString.charAt(i));
				i++;
			}
		}
		
		return buffer.toString();
	}
}
