/*
 * When MediaPlayer reports it is prepared, starts playback on the shared AudioPlayer.player field
 * rather than on the instance passed in. It then tells the PlaybackCallback that the captured path
 * has started, passing false as the second flag.
 */
package cn.telleto.android.digitize.util;

import android.media.MediaPlayer;

/**
 * 发音准备监听器
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final PlaybackCallback callback;
	final String path;
	
	PreparedListener(PlaybackCallback callback, String path) {
		this.callback = callback;
		this.path = path;
	}

	@Override
	public void onPrepared(MediaPlayer mpp) {
		// 准备完毕后开始播放
		AudioPlayer.player.start();
		
		callback.onPlayStarted(this.path, false);
	}
}
