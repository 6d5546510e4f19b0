package com.misavio.mina;

/**
 * 游戏服务器的一帧：长度（指令 4 字节 + 内容字节数）、指令、UTF-8 内容
 */
public class Message {
	private int length;
	private int command;
	private String content;

	public void setLength(int length) {
		this.length = length;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
