// Stand-in for Umeng share: the WeChat handler, for chats or (setToCircle) Moments (see UMSsoHandler).
package com.umeng.socialize.weixin.controller;

import com.umeng.socialize.sso.UMSsoHandler;

import android.content.Context;

public class UMWXHandler extends UMSsoHandler {
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(context, appId, appSecret);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public boolean isToCircle() {
		return toCircle;
	}
}
