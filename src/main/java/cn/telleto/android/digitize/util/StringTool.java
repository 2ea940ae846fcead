package cn.telleto.android.digitize.util;

import android.text.Editable;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringTool {
	private static final String TAG = "StringTool";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	// uwid最高位为1表示中文词条
	private static final long CHINESE_UWID_FLAG = 0x80000000L;

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmptyList(List list) {
		return list == null || list.isEmpty();
	}

	public static boolean isEmptyArray(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 是否全部由数字组成（可带负号：本地新建的分类编号为负数）
	 */
	public static boolean isNumeric(String str) {
		if (isEmpty(str) || "-".equals(str)) {
			return false;
		}
		for (int i = str.startsWith("-") ? 1 : 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否包含汉字
	 */
	public static boolean isGbk(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (Character.UnicodeScript.of(str.codePointAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否中文词条：uwid看最高位标志，词条文字看是否含汉字
	 */
	public static boolean checkFlag(String str) {
		if (isEmpty(str)) {
			return false;
		}
		if (isNumeric(str)) {
			try {
				return (Long.parseLong(str) & CHINESE_UWID_FLAG) != 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return isGbk(str);
	}

	/**
	 * 发音语种的显示名：z中文，u美式，b英式
	 */
	public static String getLanguageName(String lang) {
		if ("z".equals(lang)) {
			return "中";
		} else if ("u".equals(lang)) {
			return "美";
		} else if ("b".equals(lang)) {
			return "英";
		}
		return "";
	}

	/**
	 * 词条默认发音语种的显示名：中文词条为中文，其余为美式
	 */
	public static String getDefaultLanguage(String uwid) {
		return getLanguageName(checkFlag(uwid) ? "z" : "u");
	}

	/**
	 * 发音文件id：语种、词条、发音码的MD5
	 * @param code 发音码
	 * @param key 词条
	 * @param lang 语种 z/u/b
	 */
	public static String getSoundId(String code, String key, String lang) {
		return md5String(lang + "|" + key + "|" + code);
	}

	/**
	 * 当前时间（秒）
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 去掉首尾空白（包括全角空格）
	 */
	public static String trimSpaces(String str) {
		if (str == null) {
			return null;
		}
		int start = 0;
		int end = str.length();
		while (start < end && isSpace(str.charAt(start))) {
			start++;
		}
		while (end > start && isSpace(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(start, end);
	}

	private static boolean isSpace(char c) {
		return Character.isWhitespace(c) || c == '\u3000' || c == '\u00a0';
	}

	/**
	 * 全角字符转半角
	 */
	public static String toHalfWidth(String str) {
		if (str == null) {
			return null;
		}
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\u3000') {
				chars[i] = ' ';
			} else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
				chars[i] = (char) (chars[i] - 0xFEE0);
			}
		}
		return new String(chars);
	}

	/**
	 * 光标移到文字末尾
	 */
	public static void moveCursorToEnd(EditText editText) {
		Editable text = editText.getText();
		if (text != null) {
			editText.setSelection(text.length());
		}
	}

	/**
	 * 按UTF-8读出流中全部文字
	 */
	public static String readToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	/**
	 * 字节数组转大写十六进制串
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制串转字节数组
	 */
	public static byte[] hexToBytes(String hex) {
		if (isEmpty(hex)) {
			return new byte[0];
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * 字符串(UTF-8)的MD5，大写十六进制
	 */
	public static String md5String(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return bytesToHex(digest.digest(String.valueOf(str).getBytes("UTF-8")));
		} catch (Exception e) {
			Logger.e(TAG, e);
			return null;
		}
	}

	/**
	 * 文件的MD5，大写十六进制；读取失败返回空串
	 */
	public static String fileMd5(String path) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return bytesToHex(digest.digest());
		} catch (Exception e) {
			Logger.e(TAG, e);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.e(TAG, e);
				}
			}
		}
	}
}
