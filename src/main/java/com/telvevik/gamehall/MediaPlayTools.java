package com.telvevik.gamehall;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice file at a time and reports when it has played to its end.
 */
public class MediaPlayTools {

	public interface OnVoicePlayCompletionListener {
		void OnVoicePlayCompletion();
	}

	private static MediaPlayTools sInstance;

	private MediaPlayer mediaPlayer;

	private OnVoicePlayCompletionListener completionListener;

	public static MediaPlayTools getInstance() {
		if (sInstance == null) {
			sInstance = new MediaPlayTools();
		}
		return sInstance;
	}

	public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
		completionListener = listener;
	}

	/**
	 * Starts playing the file, through the earpiece or the speaker. False when it cannot play.
	 */
	public boolean playVoice(String path, boolean earpiece) {
		stop();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(earpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
					if (completionListener != null) {
						completionListener.OnVoicePlayCompletion();
					}
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			return true;
		} catch (Exception e) {
			stop();
			return false;
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
