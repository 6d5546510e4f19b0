/*
 * Maps URLs to bitmaps through soft references, which the collector may clear when memory is low.
 */
package com.welvinor.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache {
	/**
	 * 软引用是在系统内存紧张时才，销毁掉的问题，使用上，正好
	 */
	public HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Returns null both when the URL was never stored and when its bitmap has been cleared.
	 */
	public Bitmap getBitmap(String url) {
		SoftReference<Bitmap> reference = mCache.get(url);
		if (reference != null)
			return reference.get();
		return null;
	}

	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, new SoftReference<Bitmap>(bitmap));
	}
}
