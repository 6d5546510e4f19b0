// Stand-in for the Gotye IM SDK: a chat group.
package com.gotye.api;

public class GotyeGroup extends GotyeChatTarget {
	private static final long serialVersionUID = 1L;
	private final long groupID;

	public GotyeGroup(long groupID) {
		this.groupID = groupID;
	}

	public long getGroupID() {
		return groupID;
	}
}
