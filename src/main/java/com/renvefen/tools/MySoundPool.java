/*
 * Loads three raw sound clips into a SoundPool under keys 1 to 3 and plays them by key. Playback
 * volume scales with the device's current music volume. The isOpen flag turns off all playback,
 * and playback errors are printed rather than thrown.
 */
package com.renvefen.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.example.xhanswer.R;

import java.util.HashMap;

public class MySoundPool {
	SoundPool sp;

	public boolean isOpen = true;// 是否启用音效

	private HashMap<Integer, Integer> spMap = new HashMap<Integer, Integer>();// 音效池

	public MySoundPool(Context con) {
		initSoundPool(con);
	}

	/** 初始化SoundPool 把音频载入到声音池中 */
	public void initSoundPool(Context con) {
		// At most three streams play at once, on the music stream.
		sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		// Each key maps to the sample ID returned by load; loading runs asynchronously, so a play
		// right after construction may produce no sound.
		spMap.put(1, sp.load(con, R.raw.aj, 1));
		spMap.put(2, sp.load(con, R.raw.right, 1));
		spMap.put(3, sp.load(con, R.raw.wrong, 1));
	}

	/** 循环播放声音 */
	public void playSounds(Context con, int sound, int number) {
		try {
			if (isOpen) {
				AudioManager am = (AudioManager) con
						.getSystemService(Context.AUDIO_SERVICE);
				float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//系统的最大音量
				float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				//得到音量大小
				float volumnRatio = audioCurrentVolumn / (2 * audioMaxVolumn);
				// number is the SoundPool loop count: 0 plays once and -1 loops forever. An
				// unknown key yields null, which throws on unboxing and is caught below.
				sp.play(spMap.get(sound), volumnRatio, volumnRatio, 1,
						number, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
