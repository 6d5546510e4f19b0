package com.vellero;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gotye.api.GotyeAPI;

/** 聊天登录服务：action gotyeim.login 用 name 登录聊天 */
public class GotyeService extends Service {

	public static final String ACTION_LOGIN = "gotyeim.login";

	/**
	 * START_STICKY lets the system restart the service with a null intent, so the intent is
	 * checked. A missing or empty name skips login.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_LOGIN.equals(intent.getAction())) {
			String name = intent.getStringExtra("name");
			if (name != null && !"".equals(name)) {
				GotyeAPI.getInstance().login(name);
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
