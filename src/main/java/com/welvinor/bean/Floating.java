package com.welvinor.bean;

/**
 * 一种飘落素材：几张图片和同屏的数量
 */
public class Floating {
	private int type;// 素材编号，从 1 开始
	private int[] resids;// 图片资源
	private int loop;// 0 落完即止
	private String name;
	private int nums;// 同屏数量

	/**
	 * resids is stored as given, not copied, so later changes to the caller's array show through
	 * getResids.
	 */
	public Floating(int type, int[] resids, int loop, String name, int nums) {
		this.type = type;
		this.resids = resids;
		this.loop = loop;
		this.name = name;
		this.nums = nums;
	}

	public int[] getResids() {
		return resids;
	}

	public int getNums() {
		return nums;
	}
}
