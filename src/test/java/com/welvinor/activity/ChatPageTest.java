package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xhanswer.CXHActivity;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.renvefen.data.GameData;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.misavio.view.FaceConversionUtil;
import com.welvinor.adapter.XiaoHuaAdapter;
import com.welvinor.bean.GotyeUserProxy;
import com.welvinor.util.PinyinComparator;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {

	static GotyeUser me, partner;
	/**
	 * Every chat opened through open() is recorded here so tearDown can close it.
	 */
	static List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** A couple on the backend, logged in as the first; the partner is the chat friend as MainPage sets it. */
	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
		JSONObject[] couple = TestSupport.couple();
		TestSupport.logIn(couple[0]);
		QD_User_Data qd = QD_User_Data.getInstance();
		qd.user2.setyaoqingma(couple[1].getString("yaoqingma"));
		qd.myfriend = new GotyeUser();
		// The chat friend's IM name is the partner's invite code.
		qd.myfriend.setName(qd.user2.getyaoqingma());
		qd.hasfriend = true;
		me = GotyeAPI.getInstance().getCurrentLoginUser();
		partner = qd.myfriend;
	}

	/** Closes the chats this test opened, so they stop listening to the IM. */
	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			// Taken through pause, stop and destroy in lifecycle order.
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	/** Opens the chat as MainTabActivity does (action 0) or as FoundActivity's kiss (1) and riddle (2) entries. */
	static ActivityController<Main_ChatPage> open(int action) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main_ChatPage.class)
				.putExtra("user", partner).putExtra("from", 200).putExtra("action", action);
		// Only created, not set up, so the test can wait for the emoji pages before the window
		// shows.
		ActivityController<Main_ChatPage> chat = Robolectric.buildActivity(Main_ChatPage.class, intent).create();
		// onCreate reads the emoji list on a worker thread, which then has the pages built on the main thread; let it finish before the window shows
		ViewPager faces = chat.get().findViewById(R.id.talk_face_contains);
		TestSupport.waitFor(() -> faces.getAdapter() != null);
		chat.start().postCreate(null).resume().visible();
		TestSupport.idle();
		opened.add(chat);
		return chat;
	}

	/** A message delivered as the chat cloud would. */
	static GotyeMessage receive(GotyeUser from, String text, String extra) {
		GotyeMessage message = GotyeMessage.createTextMessage(from, me, text);
		if (extra != null) {
			message.putExtraData(extra.getBytes());
		}
		// Idled so that listeners posted to the main thread see the message before the caller
		// checks.
		GotyeAPI.getInstance().receive(message);
		TestSupport.idle();
		return message;
	}

	/** The newest page of a conversation, as a chat that opens loads it. */
	static List<GotyeMessage> newest(GotyeUser with) {
		GotyeAPI.getInstance().activeSession(with);
		return GotyeAPI.getInstance().getLocalMessages(with, true);
	}

	static GotyeMessage last() {
		List<GotyeMessage> all = newest(partner);
		// Throws if the conversation is empty.
		return all.get(all.size() - 1);
	}

	static int shown(Main_ChatPage chat) {
		ListView list = chat.findViewById(R.id.gotye_msg_listview);
		// The list has a header, so the count comes from the wrapped adapter and leaves the header
		// out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The first laid-out child of that class (a pager's first page, a list's rows after the header). */
	static <T extends View> T child(ViewGroup group, Class<T> type, int skip) {
		// Children exist only after layout, so time is advanced to let the layout pass run.
		TestSupport.advance(100);
		for (int i = 0; i < group.getChildCount(); i++) {
			// Post-decrement: skip 0 returns the first match and skip 3 the fourth.
			if (type.isInstance(group.getChildAt(i)) && skip-- == 0) {
				return type.cast(group.getChildAt(i));
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The laid-out row of the chat list showing message i. */
	static View row(Main_ChatPage chat, int i) {
		ListView list = chat.findViewById(R.id.gotye_msg_listview);
		TestSupport.advance(100);
		// Only visible rows are children. With one header and the list at the top, message 0 is
		// child 1.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static int images(TextView view) {
		// Each face shows as an ImageSpan. The text must be Spanned, or the cast fails.
		return ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class).length;
	}

	static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void textWithEmojiIsSent() throws Exception {
		Main_ChatPage chat = open(0).get();
		chat.findViewById(R.id.main_talk_biaoqin).performClick();
		GridView page = child((ViewPager) chat.findViewById(R.id.talk_face_contains), GridView.class, 0);
		// The first face on the first page.
		page.performItemClick(page.getChildAt(0), 0, 0);
		TextView input = chat.findViewById(R.id.text_msg_input);
		input.append("早安");
		assertEquals(1, images(input));
		chat.findViewById(R.id.talk_send).performClick();
		TestSupport.idle();

		assertEquals("[微笑]早安", last().getText());
		TextView text = row(chat, 0).findViewById(R.id.tv_chatcontent);
		assertEquals("[微笑]早安", text.getText().toString());
		assertEquals(1, images(text));
	}

	@Test
	public void emojiPagesAreBuiltWhenTheListIsReadLate() throws Exception {
		ActivityController<Main_ChatPage> controller;
		// a slow phone: the emoji list is read only once the chat shows with its emoji panel open
		synchronized (FaceConversionUtil.class) {
			controller = Robolectric.buildActivity(Main_ChatPage.class, new Intent(RuntimeEnvironment.getApplication(), Main_ChatPage.class)
					.putExtra("user", partner).putExtra("from", 200)).setup();
			opened.add(controller);
			controller.get().findViewById(R.id.main_talk_biaoqin).performClick();
			TestSupport.advance(100);
		}
		Main_ChatPage chat = controller.get();
		ViewPager faces = chat.findViewById(R.id.talk_face_contains);
		TestSupport.waitFor(() -> faces.getAdapter() != null);
		GridView page = child(faces, GridView.class, 0);
		page.performItemClick(page.getChildAt(0), 0, 0);
		assertEquals(1, images((TextView) chat.findViewById(R.id.text_msg_input)));
	}

	@Test
	public void deleteKeyRemovesABracketTypedAlone() throws Exception {
		Main_ChatPage chat = open(0).get();
		chat.findViewById(R.id.main_talk_biaoqin).performClick();
		GridView page = child((ViewPager) chat.findViewById(R.id.talk_face_contains), GridView.class, 0);
		TextView input = chat.findViewById(R.id.text_msg_input);
		input.append("好的]");
		// the page's last key deletes
		page.performItemClick(page.getChildAt(20), 20, 20);
		// With no face before it, a lone "]" is removed as a single character.
		assertEquals("好的", input.getText().toString());
	}

	@Test
	public void onlyThePartnersMessagesAreShown() throws Exception {
		Main_ChatPage chat = open(0).get();
		receive(partner, "想你了[亲亲]", null);
		// The message from another user must not show.
		receive(new GotyeUser("someone_else"), "你好", null);

		assertEquals(1, shown(chat));
		TextView text = row(chat, 0).findViewById(R.id.tv_chatcontent);
		assertEquals("想你了[亲亲]", text.getText().toString());
		assertEquals(1, images(text));
	}

	@Test
	public void voiceIsSentPlayedAndCancelled() throws Exception {
		Main_ChatPage chat = open(0).get();
		chat.findViewById(R.id.talk_send).performClick();
		View press = chat.findViewById(R.id.press_to_voice_chat);

		// a tap is too short to record
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 20));
		TestSupport.idle();
		assertEquals("时间太短...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown(chat));

		press.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
		assertEquals("上划取消发送！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.talk_bg).getVisibility());
		// Holding for 1500 ms is long enough to record, unlike the tap above.
		TestSupport.advance(1500);
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 20));
		TestSupport.idle();
		GotyeMessage voice = last();
		assertEquals(GotyeMessageType.GotyeMessageTypeAudio, voice.getType());
		assertEquals(View.GONE, chat.findViewById(R.id.talk_bg).getVisibility());

		row(chat, 0).findViewById(R.id.iv_voice).performClick();
		// getPlayingId holds the message id while it plays and returns to 0 when playback ends.
		assertEquals(voice.getId(), chat.getPlayingId());
		TestSupport.idle();
		assertEquals(0, chat.getPlayingId());

		press.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
		TestSupport.advance(1500);
		// Sliding up 100 px before release cancels the send. The last message stays the earlier
		// voice.
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, -80));
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, -80));
		TestSupport.idle();
		assertEquals("取消发送！", ShadowToast.getTextOfLatestToast());
		assertEquals(voice, last());
		assertEquals(1, shown(chat));
	}

	@Test
	public void voiceTouchTakenByTheSystemEndsTheRecording() throws Exception {
		Main_ChatPage chat = open(0).get();
		chat.findViewById(R.id.talk_send).performClick();
		Button press = chat.findViewById(R.id.press_to_voice_chat);
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
		TestSupport.advance(1500);
		// A cancelled touch is handled like a release. Recording stops and the button label is
		// reset.
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 20, 20));
		TestSupport.idle();
		assertFalse(chat.isrun);
		assertEquals(View.GONE, chat.findViewById(R.id.talk_bg).getVisibility());
		assertEquals("按住 说话", press.getText().toString());
	}

	/** Picks a picture of that size from the gallery in the chat. */
	static void sendPicture(Main_ChatPage chat, int width, int height) throws Exception {
		chat.findViewById(R.id.main_talk_more).performClick();
		chat.findViewById(R.id.to_gallery).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void picturesFromGalleryAreSentAndKept() throws Exception {
		Main_ChatPage chat = open(0).get();
		sendPicture(chat, 64, 48);
		// The picture is processed asynchronously, so the test waits until its row shows.
		TestSupport.waitFor(() -> shown(chat) == 1);
		GotyeMessage first = last();
		assertEquals(GotyeMessageType.GotyeMessageTypeImage, first.getType());
		// the app saves every pick to the same file; the first picture stays what was sent
		sendPicture(chat, 40, 30);
		TestSupport.waitFor(() -> shown(chat) == 2);
		// (the app halves a pick)
		assertEquals(32, BitmapFactory.decodeFile(first.getMedia().getPath()).getWidth());
		assertEquals(20, BitmapFactory.decodeFile(last().getMedia().getPath()).getWidth());
	}

	@Test
	public void moodCardIsSent() throws Exception {
		Main_ChatPage chat = open(0).get();
		chat.findViewById(R.id.main_talk_more).performClick();
		chat.findViewById(R.id.to_zhuangtai).performClick();
		GridView cards = chat.findViewById(R.id.send_statu_gridview);
		// Skip 3 gives the fourth card.
		View card = child(cards, View.class, 3);
		ImageView image = card.findViewById(R.id.send_statu_img);
		assertEquals(2130837945 + 3, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals("心情不好", ((TextView) card.findViewById(R.id.send_statu_text)).getText().toString());

		// A touch down alone sends the card.
		card.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		TestSupport.idle();
		assertEquals("[表情3]心情好低落，你还不赶紧逗逗偶！", last().getText());
		assertEquals(View.GONE, cards.getVisibility());
		assertEquals(1, images((TextView) row(chat, 0).findViewById(R.id.tv_chatcontent)));
	}

	/** The first riddle of a list as the backend gives it: a category, or the mixed list (refresh) that moves on with each riddle sent (getxiaohua). */
	static String firstRiddle(String action, String key, String value) {
		Map<String, String> p = new HashMap<String, String>();
		p.put(key, value);
		try {
			Object data = new JSONObject(BackendServer.start().call("index", action, p)).get("data");
			// typeCrazyguess wraps the list in an object under "crazyguess", while getCrazyguess
			// gives the array itself.
			JSONArray list = data instanceof JSONArray ? (JSONArray) data : ((JSONObject) data).getJSONArray("crazyguess");
			return list.getJSONObject(0).getString("content");
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked so the helper can be called inside
			// waitFor's lambdas.
			throw new AssertionError(e);
		}
	}

	static String firstShown(ListView list) {
		return ((XiaoHuaAdapter.msglala) list.getAdapter().getItem(0)).context;
	}

	@Test
	public void riddleIsBrowsedAndSent() throws Exception {
		Main_ChatPage chat = open(2).get();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.talk_xiaohauchoose).getVisibility());
		ViewPager pages = chat.findViewById(R.id.talk_xiaohua_contains);
		ListView list = child(pages, ListView.class, 0);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(firstRiddle("typeCrazyguess", "type", "1"), firstShown(list));
		chat.findViewById(R.id.xiaohua_radioright).performClick();
		// The same ListView is checked after switching, and it now shows the second category.
		assertEquals(2, pages.getCurrentItem());
		String second = firstRiddle("typeCrazyguess", "type", "2");
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0 && second.equals(firstShown(list)));
		String name = QD_User_Data.getInstance().user_name, mixed = firstRiddle("getCrazyguess", "name", name);
		chat.findViewById(R.id.xiaohua_type).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0 && mixed.equals(firstShown(list)));

		// Skip 1 gives the list on the next page, which holds the mixed riddles.
		ListView page = child(pages, ListView.class, 1);
		page.performItemClick(child(page, View.class, 0), 0, 0);
		assertEquals(mixed + " ---点击即可答题", last().getText());
		assertEquals(View.GONE, chat.findViewById(R.id.talk_xiaohauchoose).getVisibility());
		// getxiaohua recorded: the mixed list moves on
		TestSupport.waitFor(() -> !firstRiddle("getCrazyguess", "name", name).equals(mixed));
	}

	@Test
	public void riddleCategoryIsFetchedAgainAfterAFailureOrASwitch() throws Exception {
		String first = firstRiddle("typeCrazyguess", "type", "1"), second = firstRiddle("typeCrazyguess", "type", "2");
		Map<String, String> p = new HashMap<String, String>();
		p.put("type", "1");
		int firsts = new JSONObject(BackendServer.start().call("index", "typeCrazyguess", p)).getJSONObject("data").getJSONArray("crazyguess").length();
		// the network is down while the riddles open
		System.setProperty("http.proxyPort", "1");
		Main_ChatPage chat = open(2).get();
		TestSupport.waitFor(() -> "主人，当前网络好像出问题喽！".equals(ShadowToast.getTextOfLatestToast()));
		BackendServer.start();
		ListView list = child((ViewPager) chat.findViewById(R.id.talk_xiaohua_contains), ListView.class, 0);
		// on to the second category and back before its answer arrives
		chat.findViewById(R.id.xiaohua_radioright).performClick();
		chat.findViewById(R.id.xiaohua_radioleft).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		// Gives any late answer for the second category time to arrive. The checks below then show
		// it did not replace the first list.
		Thread.sleep(300);
		TestSupport.idle();
		assertEquals(first, firstShown(list));
		// The full first list, with nothing doubled or mixed in.
		assertEquals(firsts, list.getAdapter().getCount());
		chat.findViewById(R.id.xiaohua_radioright).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(second, firstShown(list));
	}

	/** Friends as a grouped friend list holds them: found by name, sorted by marker, "@" first and "#" last. */
	static List<GotyeUserProxy> friends(String... nameAndMarker) {
		List<GotyeUserProxy> list = new ArrayList<GotyeUserProxy>();
		for (int i = 0; i < nameAndMarker.length; i += 2) {
			GotyeUserProxy proxy = new GotyeUserProxy(new GotyeUser(nameAndMarker[i]));
			proxy.firstChar = nameAndMarker[i + 1];
			list.add(proxy);
		}
		return list;
	}

	@Test
	public void friendIsFoundAndRemovedByName() {
		List<GotyeUserProxy> list = friends("小美", "X", "阿强", "A");
		// The proxies here are new objects, so finding and removing them works by name.
		assertTrue(list.contains(friends("阿强", "A").get(0)));
		list.remove(friends("小美", "X").get(0));
		assertEquals(1, list.size());
		assertEquals("阿强", list.get(0).gotyeUser.getName());
	}

	@Test
	public void friendsWithTheSameMarkerKeepTheirOrder() {
		List<GotyeUserProxy> list = friends("9号", "#", "小美", "X", "_li", "#", "阿强", "A", "@me", "@");
		Collections.sort(list, new PinyinComparator());
		String names = "";
		for (GotyeUserProxy f : list) {
			names += f.gotyeUser.getName() + " ";
		}
		// "9号" and "_li" share "#" and keep their input order.
		assertEquals("@me 阿强 小美 9号 _li ", names);
	}

	@Test
	public void receivedRiddleIsSolvedAndAnswered() throws Exception {
		Main_ChatPage chat = open(0).get();
		JSONObject riddle = new JSONObject().put("context", "我们的纪念日是___").put("answer", "情人节")
				.put("words", "情人节春夏秋冬风花雪月天地和爱");
		// Riddle data travels as extra data: the "xiaohua:" prefix followed by the JSON.
		receive(partner, "我们的纪念日是___ ---点击即可答题", "xiaohua:" + riddle);
		row(chat, 0).findViewById(R.id.tv_chatcontent).performClick();
		IntentForResult game = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(GameData.getInstance().returncode, game.requestCode);

		CXHActivity cxh = Robolectric.buildActivity(CXHActivity.class, game.intent).setup().get();
		View lastTile = cxh.findViewById(com.example.xhanswer.R.id.zi35);
		// The board is filled once its last tile, zi35, shows.
		TestSupport.waitFor(() -> lastTile.getVisibility() == View.VISIBLE);
		for (char c : "情人节".toCharArray()) {
			for (int i = 0; i < 15; i++) {
				// The 15 tiles form rows 1 to 3 and columns 1 to 5. For example, i = 7 gives
				// "zi23".
				TextView tile = cxh.findViewById(cxh.getResources().getIdentifier("zi" + (i / 5 + 1) + (i % 5 + 1), "id", cxh.getPackageName()));
				if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals(String.valueOf(c))) {
					tile.performClick();
					break;
				}
			}
		}
		// The game finishes only after a delay.
		TestSupport.advance(1000);
		assertTrue(cxh.isFinishing());

		// The game's result is handed back to the chat directly.
		shadowOf(chat).receiveResult(game.intent, shadowOf(cxh).getResultCode(), shadowOf(cxh).getResultIntent());
		assertTrue(last().getText().startsWith("回答正确,用时"));
		// The riddle plus the answer message.
		assertEquals(2, shown(chat));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backgroundIsChanged() throws Exception {
		ActivityController<Main_ChatPage> controller = open(0);
		Main_ChatPage chat = controller.get();
		chat.findViewById(R.id.right_menu).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		ChangeChatBg change = Robolectric.buildActivity(ChangeChatBg.class, next).setup().get();
		GridView grid = change.findViewById(R.id.gridview);
		grid.performItemClick(child(grid, View.class, 2), 2, 2);
		change.findViewById(R.id.ok).performClick();
		assertEquals("聊天背景已更换！", ShadowToast.getTextOfLatestToast());

		// Paused and resumed so the chat reads the chosen background again.
		controller.pause().resume();
		Bitmap shown = ((BitmapDrawable) chat.findViewById(R.id.chat_bg).getBackground()).getBitmap();
		int[] bgs = QD_User_Data.getInstance().bg_ress;
		assertEquals(Tools.readBitMap(chat, bgs[2]).getPixel(5, 5), shown.getPixel(5, 5));
		// Sampling one pixel against both images shows that background 2 is shown and the first
		// one is not.
		assertNotEquals(Tools.readBitMap(chat, bgs[0]).getPixel(5, 5), shown.getPixel(5, 5));
	}

	@Test
	public void historyIsLoadedAndPulledAgain() throws Exception {
		// Eleven messages are received, one more than the first page shows.
		for (int i = 0; i < 11; i++) {
			receive(partner, "在吗" + i, null);
		}
		Main_ChatPage chat = open(0).get();
		// the newest ten
		assertEquals(10, shown(chat));
		// another screen (MainPage's kiss) sends through the same IM while the chat is open
		GotyeAPI.getInstance().sendMessage(GotyeMessage.createTextMessage(me, partner, QD_User_Data.getInstance().kiss_str));
		TestSupport.idle();
		// A message sent elsewhere is not added while the chat is open. The pull below brings it
		// in, for 11 + 1 = 12.
		assertEquals(10, shown(chat));

		pull(chat);
		assertEquals(12, shown(chat));
		pull(chat);
		assertEquals("没有更多历史消息", ShadowToast.getTextOfLatestToast());
		assertEquals(12, shown(chat));
	}

	/** Pulls the chat list down for older messages. */
	private static void pull(Main_ChatPage chat) {
		ListView list = chat.findViewById(R.id.gotye_msg_listview);
		// The list is moved to the top first, since the pull starts from there.
		list.setSelection(0);
		TestSupport.advance(100);
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		// Drags from y 300 down to 900 in 20 px steps.
		for (int y = 320; y <= 900; y += 20) {
			list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y));
		}
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 900));
		TestSupport.idle();
	}

	@Test
	public void partnersMessageIsReported() throws Exception {
		Main_ChatPage chat = open(0).get();
		receive(partner, "哼", null);
		ListView list = chat.findViewById(R.id.gotye_msg_listview);
		View message = row(chat, 0);
		// The row position counts the header.
		list.getOnItemLongClickListener().onItemLongClick(list, message, list.getHeaderViewsCount(), 0);
		TestSupport.idle();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("举报", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
		menu.performItemClick(child(menu, View.class, 0), 0, 0);
		TestSupport.idle();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}
}
