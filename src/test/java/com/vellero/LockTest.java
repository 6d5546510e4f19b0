package com.vellero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.activity.MainTabActivity;
import com.welvinor.activity.UserInfoSurePage1;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock: on LoginPage for a session still online with the lock on, and LockPage on return from the background. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
		user = TestSupport.user("boy");
		TestSupport.logIn(user);
		// A session plus ispass true is what makes LoginPage show the lock instead of the login
		// buttons.
		LoginPageTest.config().edit().putString("sessionid", user.getString("secucode"))
				.putBoolean("ispass", true).commit();
	}

	/** Drags a finger over the pad's points (0-8, row by row) and lifts it. */
	private static void draw(Activity activity, int... points) {
		// Runs pending work first so the pad is laid out before its size is read.
		TestSupport.idle();
		View pad = activity.findViewById(R.id.mLocusPassWordView);
		// The points sit in a centred square: a 480x600 pad gives side 480, cell 160, top 60, so
		// point 5 is at (400, 300).
		float side = Math.min(pad.getWidth(), pad.getHeight()), cell = side / 3;
		float left = (pad.getWidth() - side) / 2, top = (pad.getHeight() - side) / 2, x = 0, y = 0;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			x = left + cell * (points[i] % 3 + 0.5f);
			y = top + cell * (points[i] / 3 + 0.5f);
			touch(pad, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		touch(pad, down, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View pad, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		pad.dispatchTouchEvent(event);
		event.recycle();
	}

	private static String tip(Activity activity) {
		return ((TextView) activity.findViewById(R.id.lock_tiptext)).getText().toString();
	}

	private String stored() {
		// Lock patterns are stored per user, in preferences named by the invitation code.
		return RuntimeEnvironment.getApplication().getSharedPreferences(user.optString("yaoqingma"), Context.MODE_PRIVATE)
				.getString("password", "");
	}

	/** A pattern set earlier, stored as LocusPassWordView stores it. */
	private void storePattern(String pattern) {
		RuntimeEnvironment.getApplication().getSharedPreferences(user.optString("yaoqingma"), Context.MODE_PRIVATE)
				.edit().putString("password", pattern).commit();
	}

	@Test
	public void loginPageSetsPatternThenUnlocksAndRefusesWrongOne() {
		// No pattern is stored yet, so LoginPage starts by setting one.
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.main_setlockview).getVisibility());
		assertEquals("请设置手势密码!", tip(login));
		draw(login, 0, 1, 2, 5, 8);
		assertEquals("请再次输入密码!", tip(login));
		draw(login, 0, 1, 2, 5, 8);
		assertEquals("设置成功!", tip(login));
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// A new LoginPage finds the pattern just stored and asks for it.
		login = Robolectric.buildActivity(LoginPage.class).setup().get();
		draw(login, 6, 3, 0, 1);
		assertEquals("错误的密码,请重新输入!", ShadowToast.getTextOfLatestToast());
		// A wrong pattern opens no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		draw(login, 0, 1, 2, 5, 8);
		assertEquals("欢迎主人回家！", ShadowToast.getTextOfLatestToast());
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginPageForgotClearsSessionAndShowsLoginButtons() {
		// A stored pattern is needed for the forget action to have something to clear.
		storePattern("0367");
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		login.findViewById(R.id.forget_lock).performClick();
		assertEquals(View.GONE, login.findViewById(R.id.main_setlockview).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btns).getVisibility());
		// The session is set to "" rather than removed; a removed key would read as null here.
		assertEquals("", LoginPageTest.config().getString("sessionid", null));
		// 0 means the chat is offline.
		assertEquals(0, GotyeAPI.getInstance().getOnLineState());
		assertEquals("", stored());
		login.findViewById(R.id.start).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockPageOnReturnFromBackground() {
		storePattern("01258");
		// Set on the session object as well as in config before the screen is built.
		QD_User_Data.getInstance().ispass = true;
		ActivityController<UserInfoSurePage1> screen = Robolectric.buildActivity(UserInfoSurePage1.class).setup();
		// pause through resume is the trip to the background and back that should open LockPage.
		screen.pause().stop().restart().start().resume();
		Intent intent = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(LockPage.class.getName(), intent.getComponent().getClassName());

		LockPage lock = Robolectric.buildActivity(LockPage.class, intent).setup().get();
		// Four points are long enough but wrong, so the page stays open.
		draw(lock, 0, 1, 2, 4);
		assertEquals("错误的密码,请重新输入!", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());
		draw(lock, 0, 1, 2, 5, 8);
		assertTrue(lock.isFinishing());

		// The same intent is reused for a second LockPage to test the forget path.
		lock = Robolectric.buildActivity(LockPage.class, intent).setup().get();
		lock.findViewById(R.id.forget_lock).performClick();
		assertEquals(LoginPage.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", LoginPageTest.config().getString("sessionid", null));
		assertEquals(0, GotyeAPI.getInstance().getOnLineState());
		assertEquals("", stored());
	}
}
