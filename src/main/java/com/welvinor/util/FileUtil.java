package com.welvinor.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用的图片临时目录（有 SD 卡时在外部存储，否则在内部存储）
 */
public class FileUtil {

	private File dir;

	public FileUtil(Context context) {
		// getExternalFilesDir can return null when storage is not ready, and that case also falls
		// back to internal storage.
		dir = CommonUtils.isExitsSdcard() ? context.getExternalFilesDir("images") : null;
		if (dir == null) {
			dir = new File(context.getFilesDir(), "images");
		}
		dir.mkdirs();
	}

	/** 目录路径，末尾不带 "/" */
	public String getAbsolutePath() {
		return dir.getAbsolutePath();
	}

	/**
	 * 保存为 JPEG
	 */
	public boolean saveBitmap(String path, Bitmap bm) throws FileNotFoundException {
		// path is used as given, not resolved against dir.
		FileOutputStream out = new FileOutputStream(path);
		// Quality is 90. Returns false if compress fails, even when the stream closes.
		boolean ok = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return ok;
	}
}
