package com.zc.camera;

/**
 * 裁剪参数：宽高比 aspectX:aspectY，输出 outputX x outputY 像素
 */
public class CropBuilder {
	final int aspectX;
	final int aspectY;
	final int outputX;
	final int outputY;

	/**
	 * aspectX and aspectY must be nonzero, because CameraHandler divides by both when cropping
	 * locally.
	 */
	public CropBuilder(int aspectX, int aspectY, int outputX, int outputY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
	}
}
