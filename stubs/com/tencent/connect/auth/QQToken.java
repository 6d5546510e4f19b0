// Stand-in for the Tencent QQ SDK: the app's QQ session (app id; no token without a QQ login).
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
