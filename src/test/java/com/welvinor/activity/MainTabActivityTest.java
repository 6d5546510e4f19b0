package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavio.view.MyFlowerView;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
	}

	/** A couple, logged in as the one who invited, the pairing acknowledged. */
	private static JSONObject[] couple() throws Exception {
		JSONObject[] couple = TestSupport.couple();
		TestSupport.call("regetbiaoji1", "username", couple[0].getString("yaoqingma"), "type", "3");
		return couple;
	}

	private static ActivityController<MainTabActivity> open(JSONObject user, int firstRun, long lastday) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0).edit()
				.putInt("yq_yd1", firstRun).putInt("day_notity", 1).putLong("lastday", lastday).commit();
		TestSupport.logIn(user);
		return Robolectric.buildActivity(MainTabActivity.class).setup();
	}

	private static void click(Activity tabs, int id) {
		tabs.findViewById(id).performClick();
		TestSupport.idle();
	}

	@Test
	public void tabsSwitchAndTheCentreButtonSigns() throws Exception {
		ActivityController<MainTabActivity> controller = open(couple()[0], 2, System.currentTimeMillis());
		MainTabActivity tabs = controller.get();
		TestSupport.waitFor(() -> QD_User_Data.getInstance().hasfriend);
		click(tabs, R.id.dr_mypage);
		assertTrue(tabs.getCurrentActivity() instanceof QDZonePage);
		click(tabs, R.id.dr_my);
		assertTrue(tabs.getCurrentActivity() instanceof FoundActivity);
		click(tabs, R.id.dr_btn0);
		assertTrue(tabs.getCurrentActivity() instanceof MainPage);
		click(tabs, R.id.dr_edit);
		Intent chat = shadowOf((Activity) tabs).getNextStartedActivity();
		assertEquals(Main_ChatPage.class.getName(), chat.getComponent().getClassName());
		assertSame(QD_User_Data.getInstance().myfriend, chat.getSerializableExtra("user"));
		click(tabs, R.id.dr_get);
		IntentForResult sign = shadowOf((Activity) tabs).getNextStartedActivityForResult();
		assertEquals(QingShuPage.class.getName(), sign.intent.getComponent().getClassName());
		// back from a sent letter: the particles over the tabs and the toast
		QD_User_Data.getInstance().isqdover = true;
		controller.pause().resume();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.lz_pager).getVisibility());
		assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
		// the falling flowers' surface goes with the app to the background and comes back: one draw thread is left
		MyFlowerView flowers = (MyFlowerView) tabs.findViewById(R.id.flyflower);
		flowers.init(1, true);
		flowers.surfaceCreated(flowers.getHolder());
		flowers.surfaceDestroyed(flowers.getHolder());
		flowers.surfaceCreated(flowers.getHolder());
		Thread.sleep(200);
		assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(MyFlowerView.class.getName() + "$MyThread"))).count());
		flowers.surfaceDestroyed(flowers.getHolder());
	}

	@Test
	public void coupleSpaceAndChatNeedAPartner() throws Exception {
		MainTabActivity tabs = open(TestSupport.user("girl"), 2, System.currentTimeMillis()).get();
		MainPage home = (MainPage) tabs.getCurrentActivity();
		TestSupport.waitFor(() -> home.findViewById(R.id.main_top1).getVisibility() == View.VISIBLE);
		click(tabs, R.id.dr_mypage);
		assertTrue(tabs.getCurrentActivity() instanceof MainPage);
		assertEquals("还没有另一半,赶快去邀请吧！", ShadowToast.getTextOfLatestToast());
		// the invitation dialog of the home page
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void dailyNoteOnceADay() throws Exception {
		JSONObject me = couple()[0];
		MainTabActivity tabs = open(me, 2, 0).get();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View page = note.getContentView();
		String sentence = TestSupport.call("getLovers", "sessionid", me.getString("secucode"), "type", "1")
				.getJSONObject("status").getJSONArray("list").getJSONObject(0).getString("content").replaceAll("\\\\#", "\n");
		assertEquals(sentence, ((TextView) page.findViewById(R.id.yq_title_tv)).getText().toString());
		assertEquals("爱签第1天", ((TextView) page.findViewById(R.id.aq_days)).getText().toString());
		TextView from = (TextView) page.findViewById(R.id.from_name);
		assertEquals(View.INVISIBLE, from.getVisibility());
		TestSupport.advance(6200);
		assertEquals(View.VISIBLE, from.getVisibility());
		TextView go = (TextView) page.findViewById(R.id.yes_btn);
		assertEquals("为爱签到", go.getText().toString());
		go.performClick();
		assertFalse(note.isShowing());
		assertEquals(QingShuPage.class.getName(),
				shadowOf((Activity) tabs).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// the same day again: no note
		Robolectric.buildActivity(MainTabActivity.class).setup();
		TestSupport.advance(3000);
		assertSame(note, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
