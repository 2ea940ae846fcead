/*
 * Forwards MediaPlayer completion to a PlaybackCallback, reporting the sound path captured at
 * construction and passing false as the second flag.
 */
package cn.telleto.android.digitize.util;

import android.media.MediaPlayer;

/**
 * 发音完成监听器
 */
final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final PlaybackCallback callback;
	final String path;
	
	CompletionListener(PlaybackCallback callback, String path) {
		this.callback = callback;
		this.path = path;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		callback.onPlayCompleted(this.path, false);
	}
}
