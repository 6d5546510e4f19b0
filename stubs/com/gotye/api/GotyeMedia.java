// Stand-in for the Gotye IM SDK: the file a picture message carries.
package com.gotye.api;

public class GotyeMedia {
	private String path;

	GotyeMedia(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = path;
	}
}
