package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.vellero.LoginPage;
import com.welvinor.util.DeviceUuidFactory;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.RingTag;

/** Settings: help and about, feedback, hiding the icon, logging out (reminders: AlarmReceiverTest; unbinding: PairingTest). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * Reset in setUp before every test, since the tests below log in as different users.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
		app = RuntimeEnvironment.getApplication();
	}

	private static String text(AboutActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void helpAboutAndFeedback() throws Exception {
		TestSupport.logIn(TestSupport.user("girl"));
		// Set before the page is built, so the feedback's "uid" field can be compared with this
		// value at the end.
		QD_User_Data.getInstance().uuid = new DeviceUuidFactory(app).getDeviceUuid().toString();
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();

		page.findViewById(R.id.about_helpbut).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.help_view).getVisibility());
		assertEquals(QD_User_Data.getInstance().helpUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// Back from the help view returns to the main view instead of finishing the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, page.findViewById(R.id.about_mainview).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.help_view).getVisibility());
		page.findViewById(R.id.about_aboutbut).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.about_meview).getVisibility());
		page.findViewById(R.id.aboutme_back).performClick();

		// an empty text is refused by the server, whose word the page shows
		page.findViewById(R.id.about_retalkbut).performClick();
		// Counted before sending, so the new entry is found at index "before" whatever earlier
		// tests left on the server.
		int before = BackendServer.start().feedback().size();
		page.findViewById(R.id.retalk_send).performClick();
		// The send is asynchronous, so the test waits for the toast rather than checking right
		// away.
		TestSupport.waitFor(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// A refused send leaves the feedback view open.
		assertEquals(View.VISIBLE, page.findViewById(R.id.retalk_view).getVisibility());

		((EditText) page.findViewById(R.id.retalk_con)).setText("希望能加上纪念日提醒");
		((EditText) page.findViewById(R.id.retalk_num)).setText("13800000000");
		page.findViewById(R.id.retalk_send).performClick();
		TestSupport.waitFor(() -> "反馈成功，感谢您对爱签的支持！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.about_mainview).getVisibility());
		assertEquals(before + 1, BackendServer.start().feedback().size());
		// The server keeps each feedback as a JSON string. The feedback text travels in the field
		// "count".
		JSONObject sent = new JSONObject(BackendServer.start().feedback().get(before));
		assertEquals("希望能加上纪念日提醒", sent.getString("count"));
		assertEquals("13800000000", sent.getString("tel"));
		assertEquals(QD_User_Data.getInstance().uuid, sent.getString("uid"));
	}

	@Test
	public void iconHiddenWithTheRingAndShownAgain() {
		PackageManager pm = app.getPackageManager();
		ComponentName launcher = new ComponentName(app, NFCActivity.class);
		ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup();
		AboutActivity page = c.get();
		assertEquals("隐藏应用        未隐藏", text(page, R.id.display_app));
		page.findViewById(R.id.display_app).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dlg.findViewById(R.id.yq_title_tv)).getText().toString().startsWith("隐藏图标后"));
		dlg.findViewById(R.id.yes_btn).performClick();
		// Confirming does not hide the icon yet. It opens RingWritePage3, and the icon goes only
		// once a ring is held to the phone.
		Intent key = shadowOf(page).getNextStartedActivity();
		assertEquals(RingWritePage3.class.getName(), key.getComponent().getClassName());
		// Paused so that the resume later makes the page read the hidden state again and relabel
		// itself.
		c.pause();

		// the ring held to the phone becomes the key and the icon goes
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// NFC has to be present and on before RingWritePage3 is built, because the page reads its
		// nfcAdapter.
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		ActivityController<RingWritePage3> kc = Robolectric.buildActivity(RingWritePage3.class, key).setup();
		Tag tag = new RingTag(new byte[] { 4, 0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0x80 }).discover();
		// The tag intent is built from the intent the page registered with the adapter. It carries
		// the tag and its id as the system would deliver them.
		kc.newIntent(new Intent(shadowOf(shadowOf(kc.get().nfcAdapter).getIntent()).getSavedIntent())
				.setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId()));
		// The launcher entry is NFCActivity, and hiding disables it.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));

		c.resume();
		assertEquals("隐藏应用        已隐藏", text(page, R.id.display_app));
		page.findViewById(R.id.display_app).performClick();
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消隐藏《爱情签到》图标，你确定这样做吗？", ((TextView) dlg.findViewById(R.id.yq_title_tv)).getText().toString());
		dlg.findViewById(R.id.yes_btn).performClick();
		// Lets posted work run before the component state and the label are checked.
		TestSupport.idle();
		// Showing the icon again restores DEFAULT, not ENABLED.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(launcher));
		assertEquals("隐藏应用        未隐藏", text(page, R.id.display_app));
		assertEquals("《爱情签到》图标将会在10秒后显示！", ShadowToast.getTextOfLatestToast());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void logoutBackToLogin() throws Exception {
		JSONObject[] couple = TestSupport.couple();
		TestSupport.call("regetbiaoji1", "username", couple[0].getString("yaoqingma"), "type", "3");
		// Preset before the tabs open, as AlarmReceiverTest's setup does.
		app.getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0).edit().putInt("yq_yd1", 2)
				.putLong("lastday", System.currentTimeMillis()).commit();
		TestSupport.logIn(couple[0]);
		Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The home page is the embedded activity registered as "main".
		MainPage home = (MainPage) ((MainTabActivity) tabs).getLocalActivityManager().getActivity("main");
		home.findViewById(R.id.soft_sz_btn).performClick();
		Intent open = shadowOf(tabs).getNextStartedActivity();
		// Built from the intent the tabs started, so the result can be handed back with the same
		// intent.
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, open).setup().get();

		page.findViewById(R.id.exit_user).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dlg.findViewById(R.id.yq_title_tv)).getText().toString().startsWith("退出后"));
		dlg.findViewById(R.id.yes_btn).performClick();
		assertTrue(page.isFinishing());
		// Logging out finishes the page with EXITAPP as the result code.
		assertEquals(AboutActivity.EXITAPP, shadowOf(page).getResultCode());
		// on a device the tabs hand the result to the home page by its embedded id (Robolectric keeps no such id)
		shadowOf(home).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		TestSupport.idle();
		assertEquals(LoginPage.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", QD_User_Data.getInstance().session_id);
		// The session id is stored as an empty string rather than removed. With the key removed,
		// the null default would be returned instead.
		assertEquals("", app.getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0).getString("sessionid", null));
		// The home page finishes as well, after starting the login page.
		assertTrue(home.isFinishing());
	}
}
