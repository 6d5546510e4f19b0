// Stand-in for the Gotye IM SDK: group callbacks.
package com.gotye.api.listener;

import java.util.List;

import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeUser;

public interface GroupListener extends GotyeListener {
	void onCreateGroup(int code, GotyeGroup group);

	void onJoinGroup(int code, GotyeGroup group);

	void onLeaveGroup(int code, GotyeGroup group);

	void onDismissGroup(int code, GotyeGroup group);

	void onKickOutUser(int code, GotyeGroup group);

	void onGetGroupList(int code, List<GotyeGroup> list);

	void onRequestGroupInfo(int code, GotyeGroup group);

	void onGetGroupMemberList(int code, List<GotyeUser> all, List<GotyeUser> curPage, GotyeGroup group, int pageIndex);

	void onReceiveGroupInvite(int code, GotyeGroup group, GotyeUser sender, String message);

	void onGetOfflineMessageList(int code, List<GotyeMessage> list);

	void onSearchGroupList(int code, List<GotyeGroup> all, List<GotyeGroup> curPage, int pageIndex);

	void onModifyGroupInfo(int code, GotyeGroup group);

	void onChangeGroupOwner(int code, GotyeGroup group);

	void onUserJoinGroup(GotyeGroup group, GotyeUser user);

	void onUserLeaveGroup(GotyeGroup group, GotyeUser user);

	void onUserDismissGroup(GotyeGroup group, GotyeUser user);

	void onUserKickdFromGroup(GotyeGroup group, GotyeUser kicked, GotyeUser actor);

	void onSendNotify(int code, GotyeNotify notify);

	void onReceiveRequestJoinGroup(int code, GotyeGroup group, GotyeUser sender, String message);

	void onReceiveReplayJoinGroup(int code, GotyeGroup group, GotyeUser sender, String message, boolean isAgree);
}
