package cn.telleto.android.digitize.playback;

/**
 * 发音播放控制回调接口。
 */
public interface PlaybackListener {
	/**
	 * 某发音开始播放时触发。
	 * @param voiceId
	 */
	public void onPlay(String voiceId);

	/**
	 * 某发音播放结束时触发。
	 * @param voiceId
	 */
	public void onStop(String voiceId);
}
