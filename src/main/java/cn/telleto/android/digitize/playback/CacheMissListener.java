package cn.telleto.android.digitize.playback;

/**
 * 查询受限监听器接口，用于查询超过限制时的备用方案。
 */
public interface CacheMissListener {
	/**
	 * 当查询超过限制时的备用方案。
	 */
	public void onCacheMissed();
}
