// Stand-in for Umeng share: holds the share text and contents; no QQ or WeChat app is on this
// device, so it shares nowhere: directShare tells the listener so (onStart, then onComplete with
// NO_CLIENT, never 200) and openShare says so in a toast. Callbacks run on the main thread.
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.List;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UMSocialService {
	/** The code reported when the platform's app is not installed. */
	public static final int NO_CLIENT = -1;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final List<BaseShareContent> media = new ArrayList<BaseShareContent>();
	private String shareContent;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	public String getShareContent() {
		return shareContent;
	}

	/** Keeps one content per kind (QQ, WeChat), the latest set. */
	public void setShareMedia(BaseShareContent content) {
		for (int i = 0; i < media.size(); i++) {
			if (media.get(i).getClass() == content.getClass()) {
				media.set(i, content);
				return;
			}
		}
		media.add(content);
	}

	public void directShare(Activity activity, final SHARE_MEDIA platform, final SnsPostListener listener) {
		if (listener == null) {
			return;
		}
		Handler main = new Handler(Looper.getMainLooper());
		main.post(listener::onStart);
		main.post(() -> listener.onComplete(platform, NO_CLIENT, entity));
	}

	public void openShare(final Activity activity, boolean forceLogin) {
		new Handler(Looper.getMainLooper()).post(
				() -> Toast.makeText(activity, "没有可用的分享应用", Toast.LENGTH_SHORT).show());
	}
}
