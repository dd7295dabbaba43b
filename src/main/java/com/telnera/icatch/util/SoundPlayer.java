/*
 * Plays one audio resource at a time through a single MediaPlayer held in a static field. Each
 * playSound call releases any existing player and creates a new one for the main activity. When
 * playback completes, the player is released, the field is cleared and the caller's listener is
 * notified. stopPlayer acts only while sound is playing, and it does not call the listener.
 */
package com.telnera.icatch.util;

import android.media.MediaPlayer;
import android.util.Log;

import org.fenvavia.imsdroid.Engine;

/**
 * 播放音频
 */
public class SoundPlayer {
	private static MediaPlayer player = new MediaPlayer();

	public static void playSound(int mp3Id, final OnEndListener listener) {
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(Engine.getInstance().getMainActivity(), mp3Id);

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d("Sound", "onPrepared");
				player.start();
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d("Sound", "onCompletion");
				player.release();
				player = null;
				listener.onPlayerEnd();
			}
		});
		player.start(); // create() 已完成 prepare，OnPrepared 不会再回调
	}

	/**
	 * 定义停止播放声音回调接口
	 */
	public interface OnEndListener {
		public void onPlayerEnd();
	}

	public static void stopPlayer() {
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
