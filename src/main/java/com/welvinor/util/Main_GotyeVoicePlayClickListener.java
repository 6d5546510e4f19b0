package com.welvinor.util;

import android.view.View;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.welvinor.activity.Main_ChatPage;

/**
 * 点语音消息播放，再点同一条停止。正在播放的消息id记在Main_ChatPage里，列表据此显示播放动画。
 */
public class Main_GotyeVoicePlayClickListener implements View.OnClickListener {
	/**
	 * Static, so only one voice plays across all rows, and the last listener started is the one
	 * stopped.
	 */
	public static boolean isPlaying = false;
	public static Main_GotyeVoicePlayClickListener currentPlayListener = null;
	private GotyeMessage message;
	private Main_ChatPage chatPage;

	public Main_GotyeVoicePlayClickListener(GotyeMessage message, Main_ChatPage chatPage) {
		this.message = message;
		this.chatPage = chatPage;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying && currentPlayListener != null) {
			// Compare before stopping, because stopPlayVoice resets the playing id to 0.
			boolean same = chatPage.getPlayingId() == message.getId();
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		playVoice();
	}

	private void playVoice() {
		GotyeAPI.getInstance().playMessage(message);
		isPlaying = true;
		currentPlayListener = this;
		chatPage.setPlayingId(message.getId());
	}

	public void stopPlayVoice() {
		GotyeAPI.getInstance().stopPlay();
		isPlaying = false;
		// 0 marks that no message is playing.
		chatPage.setPlayingId(0);
	}
}
