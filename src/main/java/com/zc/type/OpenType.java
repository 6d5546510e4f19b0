package com.zc.type;

/**
 * 取图方式：拍照、拍照后裁剪、从相册选图后裁剪
 */
public enum OpenType {
	/**
	 * Only OPEN_GALLERY_CROP opens the gallery. The other two take a photo with the camera.
	 */
	OPEN_CAMERA, OPEN_CAMERA_CROP, OPEN_GALLERY_CROP
}
