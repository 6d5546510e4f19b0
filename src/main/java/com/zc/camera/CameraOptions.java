package com.zc.camera;

import com.zc.type.OpenType;

/**
 * 一次取图的选项：方式和裁剪参数
 */
public class CameraOptions {
	final OpenType openType;
	/**
	 * Starts with the DefaultOptions crop values. setCropBuilder replaces them and returns this
	 * for chaining.
	 */
	CropBuilder cropBuilder = new CropBuilder(DefaultOptions.X, DefaultOptions.Y,
			DefaultOptions.WIDTH, DefaultOptions.HEIGHT);

	private CameraOptions(OpenType openType) {
		this.openType = openType;
	}

	public static CameraOptions creatOptions(OpenType openType) {
		return new CameraOptions(openType);
	}

	public CameraOptions setCropBuilder(CropBuilder cropBuilder) {
		this.cropBuilder = cropBuilder;
		return this;
	}
}
