package com.welvinor.base;

/**
 * 公告
 */
public class GongGao {
	private int id;
	private String content;
	private String url;
	private String time;
	private String ggimg;

	/**
	 * id has a setter but no getter, so nothing can read it back through this class.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGgimg() {
		return ggimg;
	}

	public void setGgimg(String ggimg) {
		this.ggimg = ggimg;
	}
}
