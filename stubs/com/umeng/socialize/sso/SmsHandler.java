// Stand-in for Umeng share: the SMS handler (see UMSsoHandler).
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {

	public SmsHandler() {
		super(null, null, null);
	}
}
