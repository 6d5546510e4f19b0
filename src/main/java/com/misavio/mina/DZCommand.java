package com.misavio.mina;

/**
 * 固定通信协议
 * 
 */

public class DZCommand {

	// 心跳
	public static final int HEARTBEAT = 8888;
	// 异常指令
	public static final int ERROR_COMMAND = 9001;
	// 测试消息
	public static final int TESTCOM = 9999;
	// 用户登录
	public static final int USER_LOGON = 2023;
	// 重新匹配
	public static final int REMATCH = 1002;
	// 提交题目
	public static final int POSTTI = 1003;
	// 取消本轮
	public static final int CANCALMATCH = 1004;
	// 游戏断线
	public static final int DSCANCAL = 1005;
	// 断桌重连
	public static final int DZDT = 1006;
	// 取消比赛
	public static final int CGCANCALMATCH = 1007;
	// 道具卡
	public static final int USECARD = 1008;
	// 强制退出
	public static final int QZEXIT = 1009;
	// 排排乐强制退出
	public static final int PPEXIT = 1010;
}
