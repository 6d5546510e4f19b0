// Stand-in for the Gotye IM SDK: voice playback callbacks.
package com.gotye.api.listener;

import com.gotye.api.GotyeMessage;

public interface PlayListener extends GotyeListener {
	void onPlayStart(int code, GotyeMessage message);

	void onPlaying(int code, int position);

	void onPlayStop(int code);

	void onPlayStartReal(int code, long sessionId, String who);
}
