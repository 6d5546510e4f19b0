package com.welvinor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;

import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.util.QD_User_Data;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KissPageTest {
	private final ChatPageTest chat = new ChatPageTest();
	private final QD_User_Data qd = QD_User_Data.getInstance();

	@Before
	public void setUp() throws Exception {
		chat.setUp();
	}

	@After
	public void tearDown() {
		chat.tearDown();
	}

	/** Two fingers on the screen around the point where the kiss mark goes (its top left + (100, 44)). */
	static void kiss(KissPage page, int left, int top) {
		PointerProperties[] ids = { new PointerProperties(), new PointerProperties() };
		PointerCoords[] at = { new PointerCoords(), new PointerCoords() };
		for (int i = 0; i < 2; i++) {
			ids[i].id = i;
			// The two fingers lie 80 px apart around (left + 100, top + 44). For example,
			// kiss(page, 80, 150) puts them at (140, 194) and (220, 194).
			at[i].x = left + 100 + (i == 0 ? -40 : 40);
			at[i].y = top + 44;
		}
		long now = SystemClock.uptimeMillis();
		// ACTION_POINTER_DOWN with pointer index 1 in the index bits means the second finger goes
		// down.
		int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// This gives work posted by the touch time to run.
		TestSupport.advance(100);
	}

	@Test
	public void kissIsSentFromTheChat() throws Exception {
		// FoundActivity's 唇吻 entry opens the chat in kiss mode: KissPage comes up at once
		Main_ChatPage page = ChatPageTest.open(1).get();
		IntentForResult found = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(KissPage.class.getName(), found.intent.getComponent().getClassName());
		assertEquals(qd.kisscode, found.requestCode);
		page.findViewById(R.id.main_talk_more).performClick();
		page.findViewById(R.id.to_kiss).performClick();
		IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(qd.kisscode, open.requestCode);
		KissPage kiss = Robolectric.buildActivity(KissPage.class, open.intent).setup().get();

		kiss.findViewById(R.id.kiss_btn).performClick();
		assertEquals("你还没有亲吻Ta！", ShadowToast.getTextOfLatestToast());
		kiss(kiss, 80, 150);
		ViewGroup marks = kiss.findViewById(R.id.allkillbg);
		assertEquals(1, marks.getChildCount());
		// the mark lies centred between the two fingers
		View mark = marks.getChildAt(0);
		int[] at = new int[2];
		mark.getLocationInWindow(at);
		// The mark's centre is the midpoint of the fingers: 80 + 100 = 180 across and 150 + 44 =
		// 194 down.
		assertEquals(80 + 100, at[0] + mark.getWidth() / 2);
		assertEquals(150 + 44, at[1] + mark.getHeight() / 2);
		kiss.findViewById(R.id.kiss_btn).performClick();
		assertEquals("亲吻成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(kiss.isFinishing());

		shadowOf(page).receiveResult(open.intent, shadowOf(kiss).getResultCode(), shadowOf(kiss).getResultIntent());
		assertEquals(qd.kiss_str, ChatPageTest.last().getText());
		String extra = new String(ChatPageTest.last().getExtraData());
		assertTrue(extra.startsWith("kiss:"));
		JSONArray points = new JSONArray(extra.substring(5));
		// The point sent is the mark's top left, scaled to parts of 10000 of the page with integer
		// division; with width 480, 80 gives 1666.
		assertEquals(10000 * 80 / kiss.width, points.getJSONObject(0).getInt("px"));
		assertEquals(10000 * 150 / kiss.height, points.getJSONObject(0).getInt("py"));
	}

	@Test
	public void kissLowInTheAreaCounts() {
		KissPage kiss = Robolectric.buildActivity(KissPage.class).setup().get();
		View area = kiss.findViewById(R.id.kissqy);
		// the lower end of the pink area, which lies below the bar at its top
		kiss(kiss, 80, area.getBottom() - 10);
		assertEquals(1, ((ViewGroup) kiss.findViewById(R.id.allkillbg)).getChildCount());
	}

	@Test
	public void receivedKissIsOpenedAndKissedBack() throws Exception {
		Main_ChatPage page = ChatPageTest.open(0).get();
		// (5000, 5000) is the middle of the page in parts of 10000.
		ChatPageTest.receive(ChatPageTest.partner, qd.kiss_str, "kiss:[{\"px\":5000,\"py\":5000}]");
		ChatPageTest.row(page, 0).findViewById(R.id.tv_chatcontent).performClick();
		IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(KissPage.class.getName(), open.intent.getComponent().getClassName());
		KissPage kiss = Robolectric.buildActivity(KissPage.class, open.intent).setup().get();
		ViewGroup marks = kiss.findViewById(R.id.allkillbg);
		assertEquals(1, marks.getChildCount());

		kiss(kiss, kiss.width / 2, kiss.height / 2);
		TestSupport.idle();
		// The received mark plus the reply.
		assertEquals(2, marks.getChildCount());
		Vibrator vibrator = (Vibrator) page.getSystemService(Context.VIBRATOR_SERVICE);
		// Kissing back vibrates with the app's pattern and sends be_kiss_str.
		assertArrayEquals(qd.pattern, shadowOf(vibrator).getPattern());
		assertEquals(qd.be_kiss_str, ChatPageTest.last().getText());
	}
}
