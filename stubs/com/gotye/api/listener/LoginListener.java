// Stand-in for the Gotye IM SDK: login state callbacks.
package com.gotye.api.listener;

import com.gotye.api.GotyeUser;

public interface LoginListener extends GotyeListener {
	void onLogin(int code, GotyeUser user);

	void onLogout(int code);

	default void onReconnecting(int code, GotyeUser user) {
	}
}
