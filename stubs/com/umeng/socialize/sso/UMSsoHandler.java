// Stand-in for Umeng share: a platform handler with its app id and key. No platform app is on
// this device, so addToSocialSDK has nothing to connect to.
package com.umeng.socialize.sso;

import android.content.Context;

public class UMSsoHandler {
	protected final String appId;
	protected final String appKey;

	public UMSsoHandler(Context context, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
	}
}
