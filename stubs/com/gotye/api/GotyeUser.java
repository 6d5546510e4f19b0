// Stand-in for the Gotye IM SDK: an IM user (the name is the account).
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {
	private static final long serialVersionUID = 1L;

	public GotyeUser() {
	}

	public GotyeUser(String name) {
		setName(name);
	}
}
