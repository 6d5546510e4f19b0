package com.vellero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;
import com.gotye.api.listener.LoginListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GotyeServiceTest {

	/**
	 * A one-element array so the anonymous listener can store into it.
	 */
	private final GotyeUser[] loggedIn = new GotyeUser[1];
	private final LoginListener listener = new LoginListener() {
		@Override
		public void onLogin(int code, GotyeUser user) {
			loggedIn[0] = user;
		}

		@Override
		public void onLogout(int code) {
		}
	};

	@After
	public void logout() {
		// GotyeAPI is a singleton that outlives the test, so the listener and the login must not
		// leak into other tests.
		GotyeAPI.getInstance().removeListener(listener);
		GotyeAPI.getInstance().logout();
	}

	@Test
	public void loginActionLogsTheNameIn() {
		GotyeAPI.getInstance().addListener(listener);
		Robolectric.buildService(GotyeService.class,
				new Intent("gotyeim.login").putExtra("name", "u42")).create().startCommand(0, 1);
		// The login answer arrives on the main looper and must run before the asserts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(loggedIn[0]);
		assertEquals("u42", loggedIn[0].getName());
		assertEquals("u42", GotyeAPI.getInstance().getCurrentLoginUser().getName());
	}
}
