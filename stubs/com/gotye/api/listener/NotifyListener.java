// Stand-in for the Gotye IM SDK: app-wide notifications (new messages, friends).
package com.gotye.api.listener;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeUser;

public interface NotifyListener extends GotyeListener {
	void onReceiveMessage(int code, GotyeMessage message, boolean unRead);

	void onSendMessage(int code, GotyeMessage message);

	void onReceiveNotify(int code, GotyeNotify notify);

	void onRemoveFriend(int code, GotyeUser user);

	void onAddFriend(int code, GotyeUser user);

	void onNotifyStateChanged();
}
