package com.welvinor.bean;

/**
 * 排行榜的一行
 */
public class TopInfo {
	/**
	 * All fields are strings, topdays included, so no numeric check or sort happens here. id has
	 * no getter.
	 */
	private String id;
	private String topname;
	private String topdays;
	private String topimg;

	public void setId(String id) {
		this.id = id;
	}

	public String getTopname() {
		return topname;
	}

	public void setTopname(String topname) {
		this.topname = topname;
	}

	public String getTopdays() {
		return topdays;
	}

	public void setTopdays(String topdays) {
		this.topdays = topdays;
	}

	public String getTopimg() {
		return topimg;
	}

	public void setTopimg(String topimg) {
		this.topimg = topimg;
	}
}
