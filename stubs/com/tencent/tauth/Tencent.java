// Stand-in for the Tencent QQ SDK: QQ sign-in. No QQ app is on this device, so login ends in the
// listener's onError, on the main thread.
package com.tencent.tauth;

import com.tencent.connect.auth.QQToken;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(
				() -> listener.onError(new UiError(-1, "未安装QQ", "no QQ app on this device")));
	}

	public QQToken getQQToken() {
		return token;
	}
}
