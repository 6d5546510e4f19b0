package com.welvinor.bean;

/**
 * 一个吻的位置：px/py 为屏幕宽高的万分比（保存和发送用），kx/ky 为本机屏幕像素
 */
public class KissPoint {
	/**
	 * kx = px * screen width / 10000, so px 5000 on a 1080px screen gives kx 540.
	 */
	private float px;
	private float py;
	private int kx;
	private int ky;

	public float getPx() {
		return px;
	}

	public void setPx(float px) {
		this.px = px;
	}

	public float getPy() {
		return py;
	}

	public void setPy(float py) {
		this.py = py;
	}

	public int getKx() {
		return kx;
	}

	public void setKx(int kx) {
		this.kx = kx;
	}

	public int getKy() {
		return ky;
	}

	public void setKy(int ky) {
		this.ky = ky;
	}
}
