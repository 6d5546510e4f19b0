package com.welvinor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识：由 ANDROID_ID 生成，取不到时随机生成；保存在 device_id 配置中，之后保持不变
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static UUID uuid;

	public DeviceUuidFactory(Context context) {
		// The lock is on the class because uuid is static, so concurrent constructors create and
		// store it only once.
		synchronized (DeviceUuidFactory.class) {
			if (uuid != null) {
				return;
			}
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			// A stored id always wins, so the value stays fixed even if ANDROID_ID changes later.
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
				return;
			}
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// 9774d56d682e549c 是部分机型共用的错误 ANDROID_ID
			if (androidId != null && androidId.length() > 0
					&& !"9774d56d682e549c".equals(androidId)) {
				// A name-based UUID means the same ANDROID_ID always maps to the same UUID.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
			} else {
				uuid = UUID.randomUUID();
			}
			// commit writes before the lock is released.
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
