// Stand-in for the Gotye IM SDK: media download callback.
package com.gotye.api.listener;

public interface DownloadListener extends GotyeListener {
	void onDownloadMedia(int code, String path, String url);
}
