package com.welvinor.bean;

import android.graphics.Bitmap;

/**
 * 勋章
 */
public class Gift {
	private int id;
	private String name;
	private String picurl;
	private String picurl_hui;// 未获得时的灰色图标
	private String time;
	private String desa;
	private String desb;
	private int type;// 1 已收集
	/**
	 * Not transient, so JSONHelper.toJSON writes it as its toString text, since the class is in
	 * android.*.
	 */
	private Bitmap bitmap;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	/**
	 * picurl_hui is the grey icon for a medal not yet collected; picurl applies when type is 1.
	 */
	public String getPicurl_hui() {
		return picurl_hui;
	}

	public void setPicurl_hui(String picurl_hui) {
		this.picurl_hui = picurl_hui;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDesa() {
		return desa;
	}

	public void setDesa(String desa) {
		this.desa = desa;
	}

	public String getDesb() {
		return desb;
	}

	public void setDesb(String desb) {
		this.desb = desb;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
