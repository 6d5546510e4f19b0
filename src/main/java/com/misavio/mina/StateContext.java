/*
 * Wraps one decoded command. handle passes it and the content to doMessage, which places the
 * content in the obj field of an Android Message.
 */
package com.misavio.mina;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

/**
 * 上下文Context类，按指令处理服务器消息。
 */
public class StateContext {

	private int command;
	
	/**
	 * Static, so every StateContext shares this command-to-State map.
	 */
	public static Map<Integer, State> context = new HashMap<Integer, State>();
	
	public StateContext(int command) {
		this.command = command;
	}
	
	public StateContext() {}

	
	/**
	 * 系统处理业务逻辑
	 * @param session
	 * @param content
	 */
	public void handle(IoSession session, String content) {
		System.out.println("command:" + command + "con:" + content);
		doMessage(command, content);
	}

	/**
	 * 做后续处理
	 * @param command
	 *            指令标号
	 * @param content
	 *            服务器返回的消息体数据
	 */
	public void doMessage(int command, String content) {
		android.os.Message message = new android.os.Message();
		message.obj = content;
	}
}
