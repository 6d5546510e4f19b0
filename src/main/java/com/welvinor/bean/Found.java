package com.welvinor.bean;

/**
 * 发现页的一项（小游戏/应用）
 */
public class Found {
	private int id;
	private String avatar;
	/**
	 * imgres and avatar are stored independently; nothing here makes one fall back to the other.
	 */
	private int imgres;// 图标资源
	private String name;
	private String info;
	private int version;
	private String versionname;
	private String packagename;
	private String mainactivity;// 启动的 Activity 类名
	private String downurl;// 安装包地址
	private int unread;// 未读数

	/**
	 * id stays 0 until setId is called.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * avatar, version and versionname have setters but no getters, so they cannot be read back
	 * through this class.
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getImgres() {
		return imgres;
	}

	public void setImgres(int imgres) {
		this.imgres = imgres;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getMainactivity() {
		return mainactivity;
	}

	public void setMainactivity(String mainactivity) {
		this.mainactivity = mainactivity;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
