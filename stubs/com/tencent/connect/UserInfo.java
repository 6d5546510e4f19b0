// Stand-in for the Tencent QQ SDK: QQ profile request. Without a QQ login there is no profile,
// so the listener's onError runs, on the main thread.
package com.tencent.connect;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(
				() -> listener.onError(new UiError(-1, "未登录QQ", "no QQ session for app " + token.getAppId())));
	}
}
