// Stand-in for the Gotye IM SDK: callbacks of the open chat (send, receive, voice, report).
package com.gotye.api.listener;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;

public interface ChatListener extends GotyeListener {
	void onSendMessage(int code, GotyeMessage message);

	void onReceiveMessage(int code, GotyeMessage message);

	void onDownloadMessage(int code, GotyeMessage message);

	void onReleaseMessage(int code);

	void onReport(int code, GotyeMessage message);

	void onStartTalk(int code, boolean isRealtime, int targetType, GotyeChatTarget target);

	void onStopTalk(int code, GotyeMessage message, boolean isRealtime);

	void onDecodeMessage(int code, GotyeMessage message);
}
