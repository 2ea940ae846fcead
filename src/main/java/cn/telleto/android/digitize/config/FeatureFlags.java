package cn.telleto.android.digitize.config;

/**
 * 特性开关控制类。
 */
public class FeatureFlags {
	/**
	 * 检查特性是否打开。
	 * @return boolean
	 */
	public static boolean isEnabled() {
		return false;
	}
}
