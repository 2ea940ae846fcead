package cn.telleto.android.digitize.util;

import java.util.regex.Pattern;

/**
 * 用户输入校验
 */
public class InputValidator {
	// 手机号：1开头的11位数字
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	// 短信验证码：4到6位数字
	private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 密码：6到20位可见ASCII字符（字母、数字、符号），不含空格和汉字
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");
	private static final Pattern WORD_CHAR = Pattern.compile("^[A-Za-z]$");

	public static boolean isValidPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isValidCode(String code) {
		return code != null && CODE.matcher(code).matches();
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isValidPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/**
	 * 查询串是否为uwid（全数字）
	 */
	public static boolean isUwid(String str) {
		return StringTool.isNumeric(str) && !str.startsWith("-");
	}

	/**
	 * 单个字符是否为英文字母
	 */
	public static boolean isWordChar(String ch) {
		return ch != null && WORD_CHAR.matcher(ch).matches();
	}
}
