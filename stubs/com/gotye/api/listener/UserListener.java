// Stand-in for the Gotye IM SDK: user and friend callbacks.
package com.gotye.api.listener;

import java.util.List;

import com.gotye.api.GotyeUser;

public interface UserListener extends GotyeListener {
	void onRequestUserInfo(int code, GotyeUser user);

	void onModifyUserInfo(int code, GotyeUser user);

	void onSearchUserList(int code, List<GotyeUser> list, int pageIndex);

	void onAddFriend(int code, GotyeUser user);

	void onGetFriendList(int code, List<GotyeUser> list);

	void onAddBlocked(int code, GotyeUser user);

	void onRemoveFriend(int code, GotyeUser user);

	void onRemoveBlocked(int code, GotyeUser user);

	void onGetBlockedList(int code, List<GotyeUser> list);

	void onGetProfile(int code, GotyeUser me);
}
