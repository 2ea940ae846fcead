package cn.telleto.android.digitize.util;

/**
 * 播放回调
 */
public interface PlaybackCallback {
	/**
	 * 回调函数，播放开始
	 * @param path 声音路径
	 */
	void onPlayStarted(String path, boolean isHonorMedia);
	
	/**
	 * 回调函数，播放完成
	 * @param path 声音路径
	 */
	void onPlayCompleted(String path, boolean isHonorMedia);
	
	/**
	 * 回调函数，播放失败
	 * @param path 声音路径
	 */
	void onPlayError(String path, boolean isHonorMedia);
}
