package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The discover tab: the list with its unread count, the couple game in both modes or its download, the chat entries, the board and the shop. */
@RunWith(RobolectricTestRunner.class)
public class FoundActivityTest {
	/**
	 * The game's package and the launcher activity its intents name; installGame registers both,
	 * and started() matches on the class name alone.
	 */
	static final String GAME_PKG = "com.game.love.demo", GAME_MAIN = "org.cocos2dx.cpp.AppActivity";
	private JSONObject[] couple;
	private FoundActivity found;

	@Before
	public void setUp() throws Exception {
		// The couple is bound and logged in before MainTabActivity is built, because tabs() waits
		// for the partner to be found.
		couple = loggedInCouple();
		MainTabActivity tabs = tabs();
		((RadioButton) tabs.findViewById(R.id.dr_my)).performClick();
		// The discover activity is looked up only after its tab button is clicked.
		found = (FoundActivity) tabs.getLocalActivityManager().getActivity("found");
	}

	/** A bound couple, the first one logged in as the app does. */
	static JSONObject[] loggedInCouple() throws Exception {
		TestSupport.fresh();
		JSONObject[] couple = TestSupport.couple();
		// the app's acknowledgement of the partner's consent (MainPage addtip), which completes the binding
		TestSupport.call("regetbiaoji1", "username", couple[0].getString("yaoqingma"), "type", "3");
		TestSupport.logIn(couple[0]);
		return couple;
	}

	/** MainTabActivity with its home tab, which fills the discover list and finds the partner. */
	static MainTabActivity tabs() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The home tab finds the partner asynchronously; the game invite and the chat entries
		// address the partner, so nothing may start before hasfriend is set.
		TestSupport.waitFor(() -> QD_User_Data.getInstance().hasfriend);
		return tabs;
	}

	/** The game app on this device: its package with the main activity a launcher starts. */
	static void installGame() {
		ComponentName main = new ComponentName(GAME_PKG, GAME_MAIN);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		// With this set, starting an activity that is not registered fails, so the game only
		// starts when installGame has run. The download test leaves the game uninstalled.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** The next started activity of that class, skipping others; null if none. */
	static Intent started(String cls) {
		Application app = RuntimeEnvironment.getApplication();
		// This drains the started-activity queue: intents it skips are consumed, so a later call
		// never sees them. It returns null once the queue is empty.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			// Implicit intents such as ACTION_VIEW carry no component and are skipped.
			if (i.getComponent() != null && cls.equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	private View row(int index) {
		ListView list = (ListView) found.findViewById(android.R.id.list);
		// Positions count the list's header views, so index 0 is the first data row. A null
		// convertView builds a fresh row each time, so the row reflects the current list data.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private Dialog clickRow(int index) {
		row(index).findViewById(R.id.found_bg).performClick();
		TestSupport.idle();
		// This is the latest dialog shown by anything, not necessarily one this click opened.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void listShowsTheBoardsUnreadCount() throws Exception {
		int count = TestSupport.call("messageCount", "sessionid", couple[0].getString("secucode"))
				.getJSONObject("data").getInt("count");
		// With no unread messages the badge would stay hidden and the wait below would never end.
		assertTrue(count > 0);
		// The count arrives asynchronously, so the test waits for the badge rather than reading it
		// at once.
		TestSupport.waitFor(() -> row(3).findViewById(R.id.mtip_num).getVisibility() == View.VISIBLE);
		assertEquals("恋爱智囊团", ((TextView) row(3).findViewById(R.id.found_name)).getText().toString());
		assertEquals(String.valueOf(count), ((TextView) row(3).findViewById(R.id.mtip_num)).getText().toString());
		assertEquals("情侣小青蛙", ((TextView) row(1).findViewById(R.id.found_name)).getText().toString());
		// Only the board row carries a count; the game row's badge stays hidden.
		assertEquals(View.GONE, row(1).findViewById(R.id.mtip_num).getVisibility());
	}

	@Test
	public void installedGameInCoupleAndSingleMode() throws Exception {
		installGame();
		String partner = couple[1].getString("yaoqingma");
		Dialog dlg = clickRow(1);
		TextView couples = (TextView) dlg.findViewById(R.id.yes_btn);
		assertEquals("情侣模式", couples.getText().toString());
		couples.performClick();
		List<GotyeMessage> sent = ChatPageTest.newest(new GotyeUser(partner));
		// The invitation is the newest message in the partner's session.
		GotyeMessage invite = sent.get(sent.size() - 1);
		assertEquals(QD_User_Data.getInstance().gameyq_str, invite.getText());
		assertEquals("game:{\"gameid\":1}", new String(invite.getExtraData()));
		Intent game = started(GAME_MAIN);
		assertEquals(GAME_PKG, game.getComponent().getPackageName());
		// Mode 2 is couple mode and isyq 0 marks the inviting side; GameInviteTest checks isyq 1
		// for the invited side.
		assertEquals(2, game.getIntExtra("mode", 0));
		assertEquals(0, game.getIntExtra("isyq", -1));
		assertEquals(partner, game.getStringExtra("friendname"));
		assertFalse(dlg.isShowing());

		dlg = clickRow(1);
		TextView single = (TextView) dlg.findViewById(R.id.no_btn);
		assertEquals("单人模式", single.getText().toString());
		single.performClick();
		game = started(GAME_MAIN);
		assertEquals(1, game.getIntExtra("mode", 0));
		assertNull(game.getStringExtra("friendname"));
		// Single mode sends no message, so the partner's session keeps its size.
		assertEquals(sent.size(), ChatPageTest.newest(new GotyeUser(partner)).size());
	}

	@Test
	public void theTappedGameIsUsedWhereverItSits() throws Exception {
		installGame();
		// Swapping rows 1 and 2 checks that the dialog follows the tapped item, not a fixed
		// position.
		Collections.swap(QD_User_Data.getInstance().foundlist, 1, 2);
		assertEquals("情侣小青蛙", ((TextView) row(2).findViewById(R.id.found_name)).getText().toString());
		Dialog dlg = clickRow(2);
		assertEquals("超萌情侣对战游戏，还没玩就已经萌哭啦！", ((TextView) dlg.findViewById(R.id.yq_title_tv)).getText().toString());
		dlg.findViewById(R.id.no_btn).performClick();
		assertEquals(GAME_PKG, started(GAME_MAIN).getComponent().getPackageName());
	}

	@Test
	public void missingGameIsDownloadedAndInstalled() throws Exception {
		// The download needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Dialog offer = clickRow(1);
		assertTrue(((TextView) offer.findViewById(R.id.yq_title)).getText().toString().startsWith("你还没有下载情侣小青蛙"));
		offer.findViewById(R.id.yes_btn).performClick();
		TestSupport.idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("下载中，请耐心等待。。。", ((TextView) progress.findViewById(R.id.yq_title)).getText().toString());
		List<Intent> opened = new ArrayList<Intent>();
		// All started intents are collected while waiting, because the install intent comes only
		// after the download ends and draining the queue would otherwise lose it.
		TestSupport.waitFor(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				opened.add(i);
			}
			return opened.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		});
		Intent install = opened.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(GAME_PKG + ".apk", apk.getName());
		// A partial download would fail this length check.
		assertEquals(22, apk.length());
		assertTrue(((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress() > 0);
		// The progress dialog closes itself once the install is offered.
		assertFalse(progress.isShowing());
	}

	@Test
	public void kissAndRiddleOpenTheChatInTheirModes() throws Exception {
		String partner = couple[1].getString("yaoqingma");
		clickRow(4);
		Intent kiss = started(Main_ChatPage.class.getName());
		assertEquals(1, kiss.getIntExtra("action", 0));
		assertEquals(200, kiss.getIntExtra("from", 0));
		assertEquals(partner, ((GotyeUser) kiss.getSerializableExtra("user")).getName());
		clickRow(5);
		Intent riddle = started(Main_ChatPage.class.getName());
		assertEquals(2, riddle.getIntExtra("action", 0));
		assertEquals(partner, ((GotyeUser) riddle.getSerializableExtra("user")).getName());
	}

	@Test
	public void boardAndShopOpen() throws Exception {
		clickRow(3);
		Intent intent = started(DanMuActivity.class.getName());
		assertNotNull(intent);
		// frames at their times: Robolectric's default runs a frame at once, moving the clock, so the
		// endless stream of comments would never let the looper go idle
		ShadowChoreographer.setPaused(true);
		DanMuActivity danmu = Robolectric.buildActivity(DanMuActivity.class, intent).setup().get();
		// the first comment comes before the board is laid out, the next one 1.2 s later
		TestSupport.advance(1300);
		FrameLayout screen = (FrameLayout) danmu.findViewById(R.id.sv_danmaku);
		assertTrue(screen.getChildCount() > 0);
		assertTrue(((TextView) screen.getChildAt(0)).getText().length() > 0);
		danmu.findViewById(R.id.fuzhiqq).performClick();
		ClipboardManager clip = (ClipboardManager) danmu.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", clip.getText().toString());
		assertEquals("群号已复制，长按即可粘贴！", ShadowToast.getTextOfLatestToast());

		clickRow(0);
		Intent shop = started(XiaoShouActivity.class.getName());
		XiaoShouActivity xs = Robolectric.buildActivity(XiaoShouActivity.class, shop).setup().get();
		assertEquals("http://wd.koudai.com/item.html?itemID=1233309036",
				shadowOf((WebView) xs.findViewById(R.id.webview)).getLastLoadedUrl());
		xs.findViewById(R.id.xs_back).performClick();
		assertTrue(xs.isFinishing());
	}
}
