// Stand-in for Umeng share: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, WEIXIN_CIRCLE, SMS, QZONE, SINA, TENCENT, RENREN
}
