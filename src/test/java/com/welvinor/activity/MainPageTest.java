package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.misavio.view.RadioButtonCenter;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.bean.Gift;
import com.welvinor.util.QD_User_Data;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Native graphics paint real pixels; marked() and the badge test read colours from drawn bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPageTest {
	private JSONObject me, partner;
	private MainTabActivity tabs;
	private MainPage home;

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
		JSONObject[] couple = TestSupport.couple();
		me = couple[0];
		partner = couple[1];
		// the pairing's "bingo" already acknowledged, as its dialog does
		TestSupport.call("regetbiaoji1", "username", me.getString("yaoqingma"), "type", "3");
		TestSupport.call("editnickname", "sessionid", partner.getString("secucode"), "nickname", "小美");
		TestSupport.call("sendqiandao", "sessionid", me.getString("secucode"), "qd_str", "今天也想你", "mobantype", "2");
		TestSupport.call("sendqiandao", "sessionid", partner.getString("secucode"), "qd_str", "我也是", "mobantype", "1");
		// These are stored before MainTabActivity is built, so the home page starts with these
		// values.
		RuntimeEnvironment.getApplication().getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0).edit()
				.putInt("yq_yd1", 2).putInt("day_notity", 1).putLong("lastday", System.currentTimeMillis()).commit();
		TestSupport.logIn(me);
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		home = (MainPage) tabs.getLocalActivityManager().getActivity("main");
		// A filled day count means the home data has loaded.
		TestSupport.waitFor(() -> text(R.id.love_days).length() > 0);
	}

	/** Delivers a result as the device does to the tab activity that asked for it (Robolectric would give it to the tab host). */
	private void result(IntentForResult asked, Intent data) throws Exception {
		// The result goes through the tab host's dispatch under the id "main" so it reaches
		// MainPage. Class.forName throws on platforms without ComponentCaller.
		ReflectionHelpers.callInstanceMethod(ActivityGroup.class, tabs, "dispatchActivityResult", ClassParameter.from(String.class, "main"),
				ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, data), ClassParameter.from(Class.forName("android.app.ComponentCaller"), null),
				ClassParameter.from(String.class, "result"));
	}

	private IntentForResult asked() {
		return shadowOf((Activity) tabs).getNextStartedActivityForResult();
	}

	private static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bitmap is blank; only its size matters.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A photo in the gallery. */
	private static Uri picture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		Files.write(file.toPath(), jpeg(400, 300));
		return Uri.fromFile(file);
	}

	private View dialogView(int id) {
		return ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void headerShowsTheCoupleAndHidesOnTap() throws Exception {
		assertEquals("我们的爱签第1天", text(R.id.love_days));
		assertEquals("累计签到1天", text(R.id.soft_lj_day));
		// the boy on the left, the girl on the right
		assertEquals(me.getString("username"), text(R.id.user_name1));
		assertEquals("小美", text(R.id.user_name2));
		View header = home.findViewById(R.id.soft_main_layout);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertTrue(QD_User_Data.getInstance().hasfriend);
		// the header shows whole on the photo wall; a finger on 排行榜 opens the ranking
		for (int id : new int[] {R.id.user_head1, R.id.user_head2, R.id.user_name1, R.id.user_name2, R.id.love_days, R.id.soft_lj_day, R.id.soft_paihang_day}) {
			Rect shown = new Rect();
			View v = home.findViewById(id);
			// The visible rect must be the view's full height, meaning nothing clips the header.
			assertTrue(v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight());
		}
		View ranking = home.findViewById(R.id.soft_paihang_day);
		int[] at = new int[2];
		ranking.getLocationInWindow(at);
		float x = at[0] + ranking.getWidth() / 2f, y = at[1] + ranking.getHeight() / 2f;
		// A swipe with the same start and end is a tap through the window, so the page's own touch
		// handling sees it.
		swipe(x, y, x, y);
		TestSupport.idle();
		assertEquals(QDTopMainPage.class.getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
		// a tap on the photo wall, below the header
		View wall = home.findViewById(R.id.soft_main_bg);
		wall.getLocationInWindow(at);
		x = at[0] + wall.getWidth() / 2f;
		// This point is 5 px above the wall's bottom, clear of the header.
		y = at[1] + wall.getHeight() - 5;
		swipe(x, y, x, y);
		TestSupport.idle();
		assertEquals(View.INVISIBLE, header.getVisibility());
		swipe(x, y, x, y);
		TestSupport.idle();
		assertEquals(View.VISIBLE, header.getVisibility());
	}

	@Test
	public void calendarMarksTheDayAndOpensItsLetters() throws Exception {
		AdapterViewFlipper flipper = (AdapterViewFlipper) home.findViewById(R.id.qd_pager);
		View calendar = flipper.getCurrentView();
		RectF today = cell(calendar, Calendar.getInstance());
		int left = (int) today.left, top = (int) today.top;
		float cellW = today.width(), cellH = today.height();
		// both signed today, the partner's letter not read yet: the red "new" sprite of a boy's calendar
		TestSupport.waitFor(() -> marked(calendar, left, top, cellW, cellH, 0xe0, 0x50));
		int[] at = new int[2];
		calendar.getLocationInWindow(at);
		float x = at[0] + today.centerX(), y = at[1] + today.centerY();
		swipe(x, y, x, y);
		TestSupport.waitFor(() -> shadowOf((Activity) tabs).peekNextStartedActivityForResult() != null);
		Intent letters = asked().intent;
		assertEquals(ShowQingShuPage.class.getName(), letters.getComponent().getClassName());
		JSONArray list = new JSONArray(letters.getStringExtra("jsarray"));
		assertEquals(2, list.length());
		assertEquals("今天也想你", list.getJSONObject(0).getString("message"));
		// back on the home page: read now, both hearts in one
		tabs.getLocalActivityManager().dispatchPause(false);
		tabs.getLocalActivityManager().dispatchResume();
		TestSupport.waitFor(() -> marked(calendar, left, top, cellW, cellH, 0x99, 0xcc));
		// a swipe to the left turns the month
		String month = text(R.id.soft_month) + text(R.id.soft_day);
		// The drag runs from right to left across the width less 20 px.
		swipe(at[0] + calendar.getWidth() - 10, y, at[0] + 10, y);
		TestSupport.idle();
		assertFalse(month.equals(text(R.id.soft_month) + text(R.id.soft_day)));
	}

	@Test
	public void aSignedDayOfLastMonthWithAMedalOpensItsLetter() throws Exception {
		// two days of last month signed make three in all: the medal for three days falls on the 16th
		Calendar first = Calendar.getInstance();
		first.add(Calendar.MONTH, -1);
		first.set(Calendar.DAY_OF_MONTH, 1);
		// This is yyyyMM of last month; appending the day gives yyyyMMdd.
		String month = String.format("%tY%<tm", first);
		TestSupport.call("sendqiandao", "sessionid", me.getString("secucode"), "qd_str", "上月十五", "qdtime", month + "15");
		TestSupport.call("sendqiandao", "sessionid", me.getString("secucode"), "qd_str", "上月十六", "qdtime", month + "16");
		AdapterViewFlipper flipper = (AdapterViewFlipper) home.findViewById(R.id.qd_pager);
		View now = flipper.getCurrentView();
		int[] at = new int[2];
		now.getLocationInWindow(at);
		float y = at[1] + now.getHeight() / 2f;
		// A left-to-right drag goes back one month.
		swipe(at[0] + 10, y, at[0] + now.getWidth() - 10, y);
		View calendar = flipper.getCurrentView();
		// hasgift is indexed by day of month; the wait ends when the 16th carries a type 1 medal.
		TestSupport.waitFor(() -> ((Gift[]) ReflectionHelpers.getField(((ViewGroup) calendar).getChildAt(0), "hasgift"))[16].getType() == 1);
		calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
		first.set(Calendar.DAY_OF_MONTH, 16);
		RectF sixteenth = cell(calendar, first);
		swipe(at[0] + sixteenth.centerX(), at[1] + sixteenth.centerY(), at[0] + sixteenth.centerX(), at[1] + sixteenth.centerY());
		TestSupport.waitFor(() -> shadowOf((Activity) tabs).peekNextStartedActivityForResult() != null);
		Intent letters = asked().intent;
		assertEquals(ShowQingShuPage.class.getName(), letters.getComponent().getClassName());
		assertEquals("上月十六", new JSONArray(letters.getStringExtra("jsarray")).getJSONObject(0).getString("message"));
	}

	/** The cell of this day in the month the calendar shows, in the calendar's own coordinates. */
	private static RectF cell(View calendar, Calendar day) {
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Sunday (1) maps to 7 and the other days to DAY_OF_WEEK - 1, so the first row starts on a
		// Sunday column. A month starting on Wednesday gives start 3, and its 10th lands at index
		// 12: column 5, row 1.
		int start = first.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : first.get(Calendar.DAY_OF_WEEK) - 1;
		int index = start + day.get(Calendar.DAY_OF_MONTH) - 1;
		// The weekday bar takes height / 7 × 1.3 × 0.6, and the rest splits into 6 rows. With
		// height 700 the bar is 78 and each row is about 103.7.
		float w = calendar.getWidth() / 7f, weekH = calendar.getHeight() / 7f * 1.3f * 0.6f;
		float h = (calendar.getHeight() - weekH) / 6f;
		float left = index % 7 * w, top = weekH + index / 7 * h;
		return new RectF(left, top, left + w, top + h);
	}

	/** A finger through the tab window's touch dispatch, from one point to another in 100 ms. */
	private void swipe(float x0, float y0, float x1, float y1) {
		View window = tabs.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t; the move falls halfway through, at 50 ms.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Whether the cell shows a mark of this red and blue. */
	private static boolean marked(View calendar, int left, int top, float w, float h, int red, int blue) {
		Bitmap shot = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
		calendar.draw(new Canvas(shot));
		for (int x = left; x < left + w; x++) {
			for (int y = top; y < top + h; y++) {
				int c = shot.getPixel(x, y);
				if (Color.red(c) == red && Color.blue(c) == blue && Color.alpha(c) == 255) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void partnersMessageOnTheHomeTabRaisesTheChatBadgeAndBeeps() throws Exception {
		Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
		RadioButtonCenter chat = (RadioButtonCenter) tabs.findViewById(R.id.dr_edit);
		for (int n = 1; n <= 2; n++) {
			GotyeAPI.getInstance().receive(GotyeMessage.createTextMessage(QD_User_Data.getInstance().myfriend,
					GotyeAPI.getInstance().getCurrentLoginUser(), "在吗"));
			TestSupport.idle();
			// num counts the messages received since the tab was built.
			assertEquals(n, (int) ReflectionHelpers.getField(chat, "num"));
			assertTrue(shadowOf(vibrator).isVibrating());
			TestSupport.advance(300);
		}
		// the badge stands right of the label "聊天", clear of it
		Bitmap shot = Bitmap.createBitmap(chat.getWidth(), chat.getHeight(), Bitmap.Config.ARGB_8888);
		chat.draw(new Canvas(shot));
		// The label is centred, so its right edge is (width + text width) / 2; with width 200 and
		// text width 40 that is 120.
		float labelRight = (chat.getWidth() + chat.getPaint().measureText("聊天")) / 2;
		int leftmostRed = chat.getWidth();
		for (int x = 0; x < shot.getWidth(); x++) {
			for (int y = 0; y < shot.getHeight(); y++) {
				if (shot.getPixel(x, y) == Color.RED) {
					leftmostRed = Math.min(leftmostRed, x);
				}
			}
		}
		// leftmostRed below the width means some red was found. The 1 px slack allows for
		// antialiasing at the label's edge.
		assertTrue(leftmostRed + " vs " + labelRight, leftmostRed < chat.getWidth() && leftmostRed >= labelRight - 1);
	}

	@Test
	public void renameMyself() throws Exception {
		home.findViewById(R.id.user_head1).performClick();
		((EditText) dialogView(R.id.change_name_edit)).setText("阿强");
		dialogView(R.id.yes_btn).performClick();
		TestSupport.waitFor(() -> "阿强".equals(text(R.id.user_name1)));
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		JSONObject seen = TestSupport.call("homePage", "sessionid", partner.getString("secucode")).getJSONObject("data");
		assertEquals("阿强", seen.getJSONObject("loveuserlist").getString("username"));
	}

	@Test
	public void partnersAvatarFromTheGalleryIsUploadedAndShown() throws Exception {
		ImageView head = (ImageView) home.findViewById(R.id.user_head2);
		head.performClick();
		dialogView(R.id.no_btn).performClick();
		IntentForResult pick = asked();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		result(pick, new Intent().setData(picture()));
		IntentForResult crop = asked();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// No data comes back from the crop; the page goes on from its own request.
		result(crop, null);
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = TestSupport.call("homePage", "sessionid", partner.getString("secucode")).getJSONObject("data")
				.getJSONObject("mylist").getString("avatar");
		assertTrue(avatar, avatar.contains("/uploads/"));
		assertEquals(avatar, QD_User_Data.getInstance().user2.getPicurl());
		TestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		assertEquals(300, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		// an upload answered by a plain error text, not JSON
		home.onUploadDone(200, "Server busy");
		TestSupport.idle();
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperFromTheGalleryThenBackToTheDefault() throws Exception {
		View wall = home.findViewById(R.id.soft_main_bg);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home.findViewById(R.id.change_photo).performClick();
		dialogView(R.id.ts_xc).performClick();
		TestSupport.idle();
		IntentForResult pick = asked();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		result(pick, new Intent().setData(picture()));
		IntentForResult crop = asked();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the crop app writes its 480x320 picture where the app asked
		shadowOf(home.getContentResolver()).registerInputStream((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new ByteArrayInputStream(jpeg(480, 320)));
		result(crop, null);
		SharedPreferences sp = home.getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0);
		// mianpage is 1 for a custom wall and 0 for the default.
		assertEquals(1, sp.getInt("mianpage", 0));
		// The width of 480 is the crop's output, not the 400-wide picked photo.
		assertEquals(480, ((BitmapDrawable) wall.getBackground()).getBitmap().getWidth());

		home.findViewById(R.id.change_photo).performClick();
		dialogView(R.id.ts_mr).performClick();
		TestSupport.idle();
		assertEquals("是否恢复到默认照片墙？", ((TextView) dialogView(R.id.ts_msg)).getText().toString());
		dialogView(R.id.updata_btn).performClick();
		assertEquals(0, sp.getInt("mianpage", -1));
		assertFalse(wall.getBackground() instanceof BitmapDrawable);
	}
}
