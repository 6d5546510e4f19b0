// Stand-in for the Gotye IM SDK: a chat room (only named in listener signatures).
package com.gotye.api;

public class GotyeRoom extends GotyeChatTarget {
	private static final long serialVersionUID = 1L;
}
