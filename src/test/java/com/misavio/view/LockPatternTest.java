package com.misavio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.talrotix.aqqd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The gesture lock as LockFrameLayout drives it: set a pattern twice, then unlock with it. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {
	private static final String NAME = "lock_test";
	private Context context;
	private LocusPassWordView pad;
	private TextView tip;
	private final List<Boolean> unlocks = new ArrayList<Boolean>();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// openLock() replaces pad and tip, so the helpers always act on the newest panel.
		openLock();
	}

	/** Builds the lock panel as its layout would (pad, tip and forget text inside it) on a 300x300 pad. */
	private LockFrameLayout openLock() {
		LockFrameLayout lock = new LockFrameLayout(context);
		pad = new LocusPassWordView(context);
		pad.setId(R.id.mLocusPassWordView);
		tip = new TextView(context);
		tip.setId(R.id.lock_tiptext);
		TextView forget = new TextView(context);
		forget.setId(R.id.forget_lock);
		lock.addView(tip);
		lock.addView(pad);
		lock.addView(forget);
		// Called by hand because nothing inflates this panel, so the children with their ids must
		// be added before it.
		lock.onFinishInflate();
		lock.setOnLockListener(new LockFrameLayout.OnLockListener() {
			@Override
			public void onComplete(boolean st) {
				unlocks.add(st);
			}
		});
		// Touches only find points once the pad has a size and position; 300 px exactly gives 100
		// px cells.
		int exactly = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
		pad.measure(exactly, exactly);
		pad.layout(0, 0, 300, 300);
		// Patterns are kept in preferences under this name, which is also the name stored() reads.
		lock.setname(NAME);
		return lock;
	}

	/** Drags a finger from point to point (0-8, row by row; each cell is 100 px) and lifts it. */
	private void draw(int... points) {
		long down = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < points.length; i++) {
			// Centre of the cell: point 5 gives x = 50 + 100 * 2 = 250 and y = 50 + 100 * 1 = 150.
			x = 50 + 100 * (points[i] % 3);
			y = 50 + 100 * (points[i] / 3);
			touch(down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		touch(down, MotionEvent.ACTION_UP, x, y);
	}

	private void touch(long down, int action, float x, float y) {
		// All events share one down time, so together they form one gesture.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		pad.dispatchTouchEvent(event);
		event.recycle();
	}

	private String stored() {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString("password", "");
	}

	@Test
	public void patternSetTwiceThenUnlocks() {
		assertEquals("请设置手势密码!", tip.getText().toString());
		draw(0, 1, 2, 5, 8);
		assertEquals("请再次输入密码!", tip.getText().toString());
		assertEquals("01258", stored());
		draw(0, 1, 2, 5, 8);
		assertEquals("设置成功!", tip.getText().toString());
		assertEquals(1, unlocks.size());

		// A fresh panel over the same preferences, which now hold the pattern, so it starts in
		// unlock mode.
		openLock();
		draw(0, 1, 2, 5, 8);
		assertEquals(2, unlocks.size());
		assertTrue(unlocks.get(1));
		assertEquals("欢迎主人回家！", ShadowToast.getTextOfLatestToast());

		// A wrong pattern does not call the listener, so the count stays at 2.
		draw(0, 3, 6, 7);
		assertEquals(2, unlocks.size());
		assertEquals("错误的密码,请重新输入!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mismatchOnSecondEntryRestartsSetup() {
		draw(0, 1, 2, 5);
		draw(6, 7, 8, 5);
		assertEquals("错误的密码,请重新输入!", tip.getText().toString());
		// After a mismatch on the second entry nothing is stored, and the next drawing starts the
		// setup again.
		assertTrue(pad.isPasswordEmpty(NAME));
		assertTrue(unlocks.isEmpty());
		draw(6, 7, 8, 5);
		assertEquals("请再次输入密码!", tip.getText().toString());
		assertEquals("6785", stored());
	}

	@Test
	public void skippedPointsJoinAndShortPatternsAreRefused() {
		// Three points are too few, so nothing is stored.
		draw(0, 1, 2);
		assertTrue(pad.isPasswordEmpty(NAME));
		// corner to corner passes the points between them
		draw(0, 2, 8, 6);
		// 0 to 2 passes 1, 2 to 8 passes 5 and 8 to 6 passes 7, which gives 0125876.
		assertEquals("0125876", stored());
		// Only the joined form matches; the corners alone do not.
		assertFalse(pad.verifyPassword(NAME, "0286"));
	}
}
