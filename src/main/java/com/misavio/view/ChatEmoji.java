package com.misavio.view;

/**
 * 一个表情：图片资源id和它在文字里的代码（如"[微笑]"）。删除键的代码为空。
 */
public class ChatEmoji {
	private int id;
	private String character;
	private String faceName;

	public ChatEmoji(int id, String character, String faceName) {
		this.id = id;
		this.character = character;
		this.faceName = faceName;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}

	public String getFaceName() {
		return faceName;
	}
}
