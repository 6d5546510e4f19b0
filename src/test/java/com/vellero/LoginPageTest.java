package com.vellero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.gotye.api.GotyeAPI;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.activity.MainTabActivity;
import com.welvinor.activity.UserInfoSurePage;
import com.welvinor.activity.UserInfoSurePage1;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, the new profile pages and the saved-session login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
	}

	/**
	 * Shared with LockTest, which reads and writes the same config.
	 */
	static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(QD_User_Data.getInstance().CONFIG,
				Context.MODE_PRIVATE);
	}

	/** Waits for the screen the activity opens next, and runs the chat login it started as the system would. */
	static Intent next(Activity activity) throws Exception {
		// peek, not get, so the intent stays queued for the last line.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Whatever service was started is run as GotyeService, created and started as the system
		// would.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(GotyeService.class, service).create().startCommand(0, 1);
			// Delivers the chat login answer before the caller checks it.
			TestSupport.idle();
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void type(Activity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.username)).setText(name);
		((EditText) activity.findViewById(R.id.userpsd)).setText(password);
	}

	@Test
	public void registerThenProfileReachesMainTabs() throws Exception {
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		String name = "new" + System.nanoTime() % 100000;
		type(login, name, "secret");
		login.findViewById(R.id.register).performClick();
		Intent intent = next(login);
		assertEquals(UserInfoSurePage1.class.getName(), intent.getComponent().getClassName());
		// The chat login name is the invitation code from the new session.
		assertEquals(QD_User_Data.getInstance().yaoqingma, GotyeAPI.getInstance().getCurrentLoginUser().getName());
		// The session is saved at registration, before the profile is done.
		assertEquals(QD_User_Data.getInstance().session_id, config().getString("sessionid", ""));

		UserInfoSurePage1 gender = Robolectric.buildActivity(UserInfoSurePage1.class, intent).setup().get();
		gender.findViewById(R.id.ok_btn).performClick();
		// Without a gender, OK shows a toast and opens nothing.
		assertEquals("请选择性别哟～", ShadowToast.getTextOfLatestToast());
		gender.findViewById(R.id.userinfo_girl_layout).performClick();
		gender.findViewById(R.id.ok_btn).performClick();
		// The gender page opens the profile page at once, so there is no wait here.
		intent = shadowOf(gender).getNextStartedActivity();
		assertEquals(UserInfoSurePage.class.getName(), intent.getComponent().getClassName());
		assertEquals("girl", intent.getStringExtra("xingbie"));

		UserInfoSurePage profile = Robolectric.buildActivity(UserInfoSurePage.class, intent).setup().get();
		((EditText) profile.findViewById(R.id.uinfo_name)).setText("小红");
		profile.findViewById(R.id.ok_btn).performClick();
		intent = next(profile);
		assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
		// The backend must now hold the new name and have isnew cleared to 0.
		JSONObject me = TestSupport.call("getLoginUser", "sessionid", QD_User_Data.getInstance().session_id)
				.getJSONObject("data");
		assertEquals("小红", me.getString("username"));
		assertEquals(0, me.getInt("isnew"));
	}

	@Test
	public void wrongPasswordIsRefusedThenRightOneLogsIn() throws Exception {
		JSONObject user = TestSupport.user("boy");
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		type(login, user.getString("username"), "wrong");
		login.findViewById(R.id.start).performClick();
		// The refusal comes from the backend answer, so it needs waiting for.
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, user.getString("username"), "pw");
		login.findViewById(R.id.start).performClick();
		assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(user.getString("yaoqingma"), GotyeAPI.getInstance().getCurrentLoginUser().getName());
		assertEquals(user.getString("secucode"), config().getString("sessionid", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyUsernameAndRefusingSignInsStayOnLogin() throws Exception {
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		login.findViewById(R.id.start).performClick();
		// An empty user name is refused at once, before any request.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		// QQ ends in onError and WeChat is not installed: nothing opens
		login.findViewById(R.id.qq_start).performClick();
		login.findViewById(R.id.wx_start).performClick();
		// Runs the delayed posts of both sign-in attempts.
		TestSupport.advance(100);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btns).getVisibility());
	}

	@Test
	public void savedSessionLogsInByItself() throws Exception {
		JSONObject user = TestSupport.user("girl");
		config().edit().putString("sessionid", user.getString("secucode"))
				.putString("nickname", user.getString("username")).commit();
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		// A saved session hides the buttons already during setup.
		assertEquals(View.GONE, login.findViewById(R.id.login_btns).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.auto_login_layout).getVisibility());

		assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(user.getString("yaoqingma"), GotyeAPI.getInstance().getCurrentLoginUser().getName());
	}

	@Test
	public void expiredSavedSessionShowsTheLoginButtons() throws Exception {
		// The backend knows no session called "expired".
		config().edit().putString("sessionid", "expired").commit();
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		TestSupport.waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btns).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.auto_login_layout).getVisibility());
	}

	@Test
	public void slideshowKeepsOnlyThePagesNearTheCurrentOne() throws Exception {
		LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
		ViewPager pager = (ViewPager) login.findViewById(R.id.jazzy_pager);
		// false jumps without the scroll animation, so each change takes effect at once.
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page, false);
		}
		// Only the current page and one neighbour remain attached; the pages passed on the way
		// were removed.
		assertEquals(2, pager.getChildCount());
	}
}
