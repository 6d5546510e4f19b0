// Stand-in for Umeng's update checker: there is no update service here, so it does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
