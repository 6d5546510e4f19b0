package com.welvinor.util;

import android.os.Environment;

public class CommonUtils {

	/**
	 * SD 卡是否可用
	 */
	public static boolean isExitsSdcard() {
		// True only when storage is mounted read-write; read-only media counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
