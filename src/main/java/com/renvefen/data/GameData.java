package com.renvefen.data;

import com.renvefen.tools.MySoundPool;

public class GameData {

	private static GameData instance;

	// 游戏音效，由最先打开的页面创建
	public MySoundPool soundpool;
	// 猜笑话的请求码和结果码，不能与聊天页的 1、2 和亲吻的请求码相同
	public int returncode = 100;

	public static synchronized GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}
}
