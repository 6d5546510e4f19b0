package com.welvinor.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.talrotix.aqqd.R;

/**
 * 新消息提示：播放 R.raw.beep 并振动
 */
public class BeepManager {

	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 按当前铃声模式决定是否响铃（静音/振动模式下不响），并准备好提示音
	 */
	public void updatePrefs() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The beep plays only in normal ringer mode, and vibration happens in normal or vibrate
		// mode. Both are on if AudioManager is unavailable.
		playBeep = audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		vibrate = audio == null || audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
		// The player is built once and reused. Later calls with the beep off keep the existing
		// player.
		if (playBeep && mediaPlayer == null) {
			// Volume keys then adjust the music stream that the beep plays on.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = buildMediaPlayer();
		}
	}

	public void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			// Rewind so each repeated beep starts from the beginning.
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_DURATION);
			}
		}
	}

	private MediaPlayer buildMediaPlayer() {
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			player.prepare();
			return player;
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			return null;
		}
	}
}
