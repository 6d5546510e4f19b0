package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.vellero.LoginPage;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Pairing two users through MainPage's dialogs and the 3-second poll; the first run; unbinding. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
	}

	/** MainPage as the tab host shows it after a login; firstRun is pref yq_yd1 (2 = guide done). */
	private MainPage open(JSONObject me, int firstRun) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0).edit()
				.putInt("yq_yd1", firstRun).putLong("lastday", System.currentTimeMillis()).commit();
		TestSupport.logIn(me);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		return (MainPage) tabs.getLocalActivityManager().getActivity("main");
	}

	/** A tap at the middle of a home-page view, through the tab window's touch dispatch. */
	private static void finger(MainPage page, int id) {
		View v = page.findViewById(id), window = page.getParent().getWindow().getDecorView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		window.dispatchTouchEvent(ChatPageTest.touch(MotionEvent.ACTION_DOWN, x, y));
		window.dispatchTouchEvent(ChatPageTest.touch(MotionEvent.ACTION_UP, x, y));
		TestSupport.idle();
	}

	private static boolean shows(Activity page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The newest showing dialog whose panel id is visible, else null. */
	private static Dialog dialog(int id) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			View v = all.get(i).findViewById(id);
			if (all.get(i).isShowing() && v != null && v.getVisibility() == View.VISIBLE) {
				return all.get(i);
			}
		}
		return null;
	}

	/** Lets the app's next 3-second poll run and waits for what it shows. */
	private static Dialog polled(int id) throws Exception {
		TestSupport.advance(3000);
		TestSupport.waitFor(() -> dialog(id) != null);
		return dialog(id);
	}

	private static JSONObject state(JSONObject user) throws Exception {
		return TestSupport.call("bindingzhuangtai1", "username", user.getString("yaoqingma")).getJSONObject("data");
	}

	private static int biaoji(JSONObject user) {
		try {
			return state(user).getInt("biaoji");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Intent started(Class<?> cls) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void inviteByCodeOrShare() throws Exception {
		JSONObject me = TestSupport.user("boy"), ta = TestSupport.user("girl");
		MainPage page = open(me, 2);
		TestSupport.waitFor(() -> shows(page, R.id.main_top1));

		finger(page, R.id.sy_go_bind);
		ShadowDialog.getLatestDialog().findViewById(R.id.planb_btn).performClick();
		Dialog invite = dialog(R.id.add_friend_first);
		assertEquals(me.getString("yaoqingma"), ((TextView) invite.findViewById(R.id.yq_yqm)).getText().toString());
		invite.findViewById(R.id.qd_invite_qq).performClick();
		TestSupport.idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast().trim());

		page.findViewById(R.id.sy_go_bind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.plana_btn).performClick();
		Dialog bind = ShadowDialog.getLatestDialog();
		EditText code = (EditText) bind.findViewById(R.id.sy_yq_yqm);
		bind.findViewById(R.id.yq_bind_btn).performClick();
		assertEquals("请输入对方的邀请码哦！", ShadowToast.getTextOfLatestToast());
		code.setText("12345");
		bind.findViewById(R.id.yq_bind_btn).performClick();
		TestSupport.waitFor(() -> "邀请码不存在，请检查一下哦".equals(ShadowToast.getTextOfLatestToast()));
		code.setText(ta.getString("yaoqingma"));
		bind.findViewById(R.id.yq_bind_btn).performClick();
		TestSupport.waitFor(() -> !bind.isShowing());
		assertEquals(2, state(ta).getInt("biaoji"));

		TestSupport.advance(3000);
		TestSupport.waitFor(() -> shows(page, R.id.main_top2));
		assertEquals(ta.getString("username"), ((TextView) page.findViewById(R.id.main_wait_name2)).getText().toString());
		// the page goes with its tab host: the 3-second poll ends with it
		((ActivityGroup) page.getParent()).getLocalActivityManager().dispatchDestroy(true);
		TestSupport.advance(3500);
		Thread.sleep(500);
		TestSupport.idle();
		assertFalse(page.handler.hasMessages(1));
	}

	@Test
	public void acceptBindsAddsTheFriendAndOpensTheChat() throws Exception {
		JSONObject me = TestSupport.user("boy"), ta = TestSupport.user("girl");
		MainPage page = open(me, 2);
		TestSupport.waitFor(() -> shows(page, R.id.main_top1));
		TestSupport.call("invitationbinding1", "username1", ta.getString("yaoqingma"), "username2", me.getString("yaoqingma"));

		Dialog ask = polled(R.id.add_friend_secend);
		assertEquals(ta.getString("username"), ((TextView) ask.findViewById(R.id.alert_addfrom_name)).getText().toString());
		ask.findViewById(R.id.alert_add_agree).performClick();
		TestSupport.waitFor(() -> dialog(R.id.add_friend_bingo) != null);
		assertEquals(3, state(ta).getInt("biaoji"));

		dialog(R.id.add_friend_bingo).findViewById(R.id.alert_add_begintalk).performClick();
		TestSupport.waitFor(() -> ShadowToast.showedToast("添加好友成功"));
		String taCode = ta.getString("yaoqingma");
		assertEquals(taCode, GotyeAPI.getInstance().getLocalFriendList().get(0).getName());
		List<GotyeMessage> sent = ChatPageTest.newest(new GotyeUser(taCode));
		assertEquals("从今天开始，我们要做最幸福的一对！未来的路，让我陪你一起走过！", sent.get(0).getText());
		Intent chat = started(Main_ChatPage.class);
		assertEquals(200, chat.getIntExtra("from", 0));
		assertEquals(taCode, ((GotyeUser) chat.getSerializableExtra("user")).getName());

		assertTrue(QD_User_Data.getInstance().hasfriend);
		assertTrue(shows(page, R.id.soft_main_layout));
		TestSupport.waitFor(() -> biaoji(me) == 0);
		assertEquals(1, state(me).getInt("type"));
	}

	@Test
	public void refuseAndBeRefused() throws Exception {
		JSONObject me = TestSupport.user("girl"), ta = TestSupport.user("boy"), other = TestSupport.user("boy");
		MainPage page = open(me, 2);
		TestSupport.waitFor(() -> shows(page, R.id.main_top1));

		TestSupport.call("invitationbinding1", "username1", other.getString("yaoqingma"), "username2", me.getString("yaoqingma"));
		Dialog ask = polled(R.id.add_friend_secend);
		ask.findViewById(R.id.alert_add_refuse).performClick();
		TestSupport.waitFor(() -> page.handler.hasMessages(1));
		assertFalse(ask.isShowing());
		assertEquals(4, biaoji(other));

		// the poll moves my header and dialogs: waiting, refused, unbound again
		TestSupport.call("invitationbinding1", "username1", me.getString("yaoqingma"), "username2", ta.getString("yaoqingma"));
		TestSupport.advance(3000);
		TestSupport.waitFor(() -> shows(page, R.id.main_top2));
		assertFalse(shows(page, R.id.main_top1));
		TestSupport.call("agreebinding1", "username", ta.getString("yaoqingma"), "type", "no");
		Dialog refused = polled(R.id.add_friend_refused);
		refused.findViewById(R.id.alert_add_readd).performClick();
		TestSupport.waitFor(() -> shows(page, R.id.main_top1));
		assertFalse(shows(page, R.id.main_top2));
		assertEquals(0, state(me).getInt("biaoji"));
	}

	@Test
	public void resendOrCancelAPendingRequest() throws Exception {
		JSONObject me = TestSupport.user("boy"), ta = TestSupport.user("girl");
		MainPage page = open(me, 2);
		TestSupport.waitFor(() -> shows(page, R.id.main_top1));
		// the partner's code typed in the header, then 添加
		((EditText) page.findViewById(R.id.alert_add_des)).setText(ta.getString("yaoqingma"));
		finger(page, R.id.new_cz);
		TestSupport.waitFor(() -> biaoji(ta) == 2);
		TestSupport.advance(3000);
		TestSupport.waitFor(() -> shows(page, R.id.main_top2));

		finger(page, R.id.top_tz);
		Dialog again = dialog(R.id.add_friend_first);
		again.findViewById(R.id.alert_add_close).performClick();
		assertFalse(again.isShowing());

		finger(page, R.id.top_qxtz);
		TestSupport.waitFor(() -> shows(page, R.id.main_top1));
		assertEquals(0, state(ta).getInt("biaoji"));

		// Ta cancels while my dialog asks: agreeing gets the server's answer
		TestSupport.call("invitationbinding1", "username1", ta.getString("yaoqingma"), "username2", me.getString("yaoqingma"));
		Dialog ask = polled(R.id.add_friend_secend);
		TestSupport.call("removeinvitation1", "username", ta.getString("yaoqingma"));
		ask.findViewById(R.id.alert_add_agree).performClick();
		TestSupport.waitFor(() -> "邀请已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, state(me).getInt("biaoji"));
	}

	@Test
	public void firstRunNamesTaThenWritesToTaThenPlans() throws Exception {
		JSONObject me = TestSupport.user("girl");
		MainPage page = open(me, 0);
		TestSupport.waitFor(() -> shows(page, R.id.main_top1));

		InputLoverName input = Robolectric.buildActivity(InputLoverName.class, started(InputLoverName.class)).setup().get();
		input.findViewById(R.id.yes_btn).performClick();
		assertEquals("请输入Ta的名字！", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.input_lover)).setText("阿木");
		input.findViewById(R.id.yes_btn).performClick();
		assertTrue(input.isFinishing());
		assertEquals("阿木", input.getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0)
				.getString("uname" + me.getString("uid"), ""));
		TestSupport.idle();
		Intent letter = started(QingShuPage.class);
		QingShuPage write = Robolectric.buildActivity(QingShuPage.class, letter).setup().get();
		TestSupport.waitFor(() -> write.findViewById(R.id.to_name) != null);
		assertEquals("to: 阿木", ((TextView) write.findViewById(R.id.to_name)).getText().toString());

		// the first letter sent, its result brings the plan, whose first choice invites
		((EditText) write.findViewById(R.id.qs_edit_content)).setText("阿木，这是给你的第一封信");
		write.findViewById(R.id.bottom_qd).performClick();
		TestSupport.waitFor(write::isFinishing);
		page.onActivityResult(MainPage.FIRSTQIANDAO, shadowOf(write).getResultCode(), null);
		TestSupport.advance(2500);
		Dialog plan = ShadowDialog.getLatestDialog();
		plan.findViewById(R.id.plana_btn).performClick();
		TestSupport.idle();
		assertNotNull(dialog(R.id.add_friend_first));
		assertEquals(2, input.getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0).getInt("yq_yd1", 0));
	}

	@Test
	public void unbindFromSettings() throws Exception {
		JSONObject[] couple = TestSupport.couple();
		for (JSONObject u : couple) {
			TestSupport.call("regetbiaoji1", "username", u.getString("yaoqingma"), "type", "3");
		}
		MainPage page = open(couple[0], 2);
		TestSupport.waitFor(() -> QD_User_Data.getInstance().hasfriend);

		page.findViewById(R.id.soft_sz_btn).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
		about.findViewById(R.id.nobind_app).performClick();
		TestSupport.idle();
		// the confirmation is as wide as a dialog, its question whole
		TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.yq_title_tv);
		assertEquals(1, question.getLineCount());
		assertTrue(question.getWidth() > 200);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
		TestSupport.waitFor(about::isFinishing);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainPage.EXITBINDAPP, shadowOf(about).getResultCode());
		assertEquals(0, state(couple[0]).getInt("type"));
		assertEquals(0, state(couple[1]).getInt("type"));

		page.onActivityResult(MainPage.EXITAPP, MainPage.EXITBINDAPP, null);
		TestSupport.idle();
		assertNotNull(started(LoginPage.class));
		assertEquals("", QD_User_Data.getInstance().session_id);
		assertEquals(null, GotyeAPI.getInstance().getCurrentLoginUser());
		assertFalse(QD_User_Data.getInstance().hasfriend);
	}
}
