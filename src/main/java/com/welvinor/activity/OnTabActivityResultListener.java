package com.welvinor.activity;

import android.content.Intent;

/** 嵌在标签页里的页面接收 startActivityForResult 的结果 */
public interface OnTabActivityResultListener {
	/**
	 * Same arguments as Activity.onActivityResult; data may be null.
	 */
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
