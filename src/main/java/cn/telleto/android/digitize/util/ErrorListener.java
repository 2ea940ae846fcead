/*
 * Forwards MediaPlayer errors to a PlaybackCallback, reporting the sound path captured at
 * construction and passing false as the second flag.
 */
package cn.telleto.android.digitize.util;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	final PlaybackCallback callback;
	final String path;
	
	ErrorListener(PlaybackCallback callback, String path) {
		this.callback = callback;
		this.path = path;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		callback.onPlayError(this.path, false);
		
		// Returning true marks the error as handled, so MediaPlayer does not go on to call its
		// completion listener.
		return true;
	}
}
