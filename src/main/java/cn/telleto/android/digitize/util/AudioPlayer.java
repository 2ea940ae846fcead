/*
 * Plays one audio file at a time through a single static MediaPlayer that play and stop share.
 * play releases any earlier player, loads the file and starts asynchronous preparation with
 * listeners that receive the callback and path. stop releases the player and clears the reference.
 */
package cn.telleto.android.digitize.util;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

/**
 * 操作音频播放的辅助
 */
@SuppressWarnings("all")
public class AudioPlayer {

	static MediaPlayer player;

	/**
	 * Play audio file path.
	 *
	 * @param path the path audio file user record
	 * @return true, play audio now
	 */
	public static boolean play(String path, PlaybackCallback callback) {
		try{
			if (isPlaying()) {
				player.stop();
			}
			if (player != null) {
				player.release();
			}
			// A fresh player is created on every play call because the previous one was released
			// just above.
			player = new MediaPlayer();
			FileInputStream input = new FileInputStream(new File(path));
			try {
				// setDataSource uses the file descriptor, so the stream can be closed in finally
				// once the source is set.
				player.setDataSource(input.getFD());
			} finally {
				// 设置数据源后即可关闭文件
				input.close();
			}
			player.prepareAsync();
			player.setOnPreparedListener(new PreparedListener(callback, path));
			player.setOnCompletionListener(new CompletionListener(callback, path));
			player.setOnErrorListener(new ErrorListener(callback, path));
		}
		catch (Exception e){
			e.printStackTrace();
			Logger.error("AudioPlayer", e);
			return false;
		}
		return true;
	}

	public static boolean isPlaying(){
		return player != null && player.isPlaying();
	}

	public static void stop(){
		if(isPlaying()) {
			player.stop();
		}
		if(player != null){
			player.release();
		}
		// Setting the field to null after release makes isPlaying and a later play skip the
		// released object.
		player = null;
	}
}
