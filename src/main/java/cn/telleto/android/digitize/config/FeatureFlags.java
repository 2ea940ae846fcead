/*
 * Holds a mutable static flag, but isEnabled returns a constant false without reading it.
 */
package cn.telleto.android.digitize.config;

/**
 * 特性开关控制类。
 */
public class FeatureFlags {
	/**
	 * 试用次数限制的功能开关，为true时不限制每日次数（默认关闭，限制有效）。
	 */
	public static boolean featureDisabled = false;

	/**
	 * 检查特性是否打开。
	 * @return boolean
	 */
	public static boolean isEnabled() {
		return false;
	}
}
