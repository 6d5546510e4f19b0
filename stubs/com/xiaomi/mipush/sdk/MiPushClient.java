// Stand-in for Xiaomi push: there is no push service here, so alias calls do nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void setAlias(Context context, String alias, String category) {
	}

	public static void unsetAlias(Context context, String alias, String category) {
	}
}
