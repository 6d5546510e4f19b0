package com.welvinor.base;

/**
 * 聊天背景选项
 */
public class ChatBg {
	private int chatbgid;// 背景图资源
	private String title;
	private boolean ischeck;// 是否为当前背景

	public ChatBg(int chatbgid, String title, boolean ischeck) {
		this.chatbgid = chatbgid;
		this.title = title;
		this.ischeck = ischeck;
	}

	public int getChatbgid() {
		return chatbgid;
	}

	public String getTitle() {
		return title;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	/**
	 * Only this option's flag changes; other ChatBg items in the same list are left as they are.
	 */
	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
