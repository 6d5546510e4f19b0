// Stand-in for the Gotye IM SDK: the SDK's file folder, a writable directory under java.io.tmpdir.
package com.gotye.api;

import java.io.File;

public class PathUtil {

	public static String getAppFIlePath() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "gotye");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
