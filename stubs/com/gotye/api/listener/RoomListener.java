// Stand-in for the Gotye IM SDK: chat room callbacks.
package com.gotye.api.listener;

import java.util.List;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;

public interface RoomListener extends GotyeListener {
	void onEnterRoom(int code, long id, GotyeRoom room);

	void onLeaveRoom(int code, GotyeRoom room);

	void onGetRoomList(int code, List<GotyeRoom> roomList);

	void onGetRoomMemberList(int code, GotyeRoom room, List<GotyeUser> all, List<GotyeUser> curPage, int pageIndex);

	void onGetMessageList(int code, List<GotyeMessage> list);

	void onRequestRoomInfo(int code, GotyeRoom room);
}
