package com.talrotix.aqqd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gotye.api.GotyeAPI;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.GameServer;

/** Shared by the tests: the stand-in servers, a fresh session, users and couples on the backend, waiting. */
public final class TestSupport {

	/**
	 * Keeps user names distinct within one run even when nanoTime() % 100000 repeats.
	 */
	private static final AtomicInteger NEXT = new AtomicInteger();

	private TestSupport() {
	}

	/** Starts both stand-in servers and forgets the app's session and the chat login of an earlier test. */
	public static BackendServer fresh() throws Exception {
		// an earlier test's screens may still have answers in flight: let them arrive, then drop them
		Thread.sleep(300);
		// A hidden Robolectric method, reached by reflection, that drops messages an earlier test
		// left queued.
		ReflectionHelpers.callInstanceMethod(shadowOf(Looper.getMainLooper()), "resetLooperToInitialState");
		GotyeAPI.getInstance().logout();
		// Clears the singleton's static field so that getInstance() builds a new one; the field
		// must keep the name "instance".
		Field instance = QD_User_Data.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		GameServer.start();
		// call() also calls start() every time, so start() must return the running server when one
		// is already up.
		return BackendServer.start();
	}

	/** Answers a backend action (module qiandao) as the app would get it. */
	public static JSONObject call(String action, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(BackendServer.start().call("qiandao", action, params));
	}

	/** Registers a user with a new name and password "pw" and finishes its profile; returns the login data. */
	public static JSONObject user(String gender) throws Exception {
		// Names look like "user4821_3".
		String name = "user" + System.nanoTime() % 100000 + "_" + NEXT.incrementAndGet();
		JSONObject data = call("userregistered", "username", name, "password", "pw").getJSONObject("data");
		call("confirmif", "sessionid", data.getString("secucode"), "gender", gender, "username", name);
		return data;
	}

	/** Two users bound as a couple on the backend; returns {me, partner}. */
	public static JSONObject[] couple() throws Exception {
		JSONObject me = user("boy"), partner = user("girl");
		// The binding is made by invitation codes, and only the partner's agreement completes it.
		call("invitationbinding1", "username1", me.getString("yaoqingma"), "username2", partner.getString("yaoqingma"));
		call("agreebinding1", "username", partner.getString("yaoqingma"), "type", "yes");
		return new JSONObject[] { me, partner };
	}

	/** Sets the app's session to this user as LoginPage does after a login, and logs it into the chat. */
	public static void logIn(JSONObject user) throws Exception {
		QD_User_Data qd = QD_User_Data.getInstance();
		qd.user_name = user.getString("username");
		qd.user_id = user.getString("uid");
		qd.session_id = user.getString("secucode");
		qd.yaoqingma = user.getString("yaoqingma");
		qd.user1.setNickname(qd.user_name);
		// The chat login name is the invitation code, not the user name.
		GotyeAPI.getInstance().login(qd.yaoqingma);
		idle();
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive on it), at most 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 steps of 50 ms make 20 s; a condition already true returns at once, without a sleep.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// Checked again because the last idle() may have made it true.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Runs what is due on the main looper, time not advanced. */
	public static void idle() {
		// Delayed posts stay queued; use advance() for those.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances the main looper's clock (delayed posts, animations, polls). */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
