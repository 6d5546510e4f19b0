package com.welvinor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	private static Handler handler;

	/**
	 * 显示短提示；不在主线程时转到主线程显示
	 */
	public static void show(final Context context, final String msg) {
		// On the main thread the toast shows at once. Any other thread posts it to the main
		// looper, since Toast needs a Looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The shared Handler is created once, lazily, under the class lock.
		synchronized (ToastUtil.class) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
