package cn.telleto.android.digitize.util;

import java.security.MessageDigest;

/**
 * 请求签名（token、t参数）：输入串的MD5
 */
public class TokenUtils {
	private static final String TAG = "TokenUtils";

	/**
	 * MD5，小写十六进制；输入为null时按空串计算
	 */
	public static String safeMd5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest((str == null ? "" : str).getBytes("UTF-8"));
			return StringTool.bytesToHex(bytes).toLowerCase();
		} catch (Exception e) {
			Logger.e(TAG, e);
			return "";
		}
	}

	/**
	 * MD5，大写十六进制；输入为null时按空串计算
	 */
	public static String safeMd5Upper(String str) {
		return safeMd5(str).toUpperCase();
	}

	/**
	 * 签名：输入串的MD5（小写）
	 */
	public static String computeSignature(String str) {
		return safeMd5(str);
	}

	/**
	 * 签名：输入串的MD5（大写）
	 */
	public static String computeSignatureUpper(String str) {
		return safeMd5Upper(str);
	}

	/**
	 * 签名：输入串倒序后的MD5（小写）
	 */
	public static String computeSignatureReversed(String str) {
		return safeMd5(str == null ? null : new StringBuilder(str).reverse().toString());
	}
}
