package com.example.xhanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvefen.data.GameData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WordGameTest {

	private ActivityController<CXHActivity> controller;
	private CXHActivity game;

	/** Opens the game the way its module's MainActivity does and waits until all 15 tiles show. */
	@Before
	public void openGame() throws Exception {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.cxh_btn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		controller = Robolectric.buildActivity(CXHActivity.class, started).setup();
		game = controller.get();
		// Waits in real time, then runs everything queued on the main looper before checking that
		// tiles are shown.
		Thread.sleep(1700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tile("意").getVisibility());
	}

	private TextView tile(String zi) {
		for (TextView t : game.zis) {
			if (t.getVisibility() == View.VISIBLE && t.getText().toString().equals(zi)) {
				return t;
			}
		}
		throw new AssertionError("no tile " + zi);
	}

	@Test
	public void rightAnswerReturnsTheResult() {
		// Clicking 做, 生 and 意 in this order gives the correct answer.
		tile("做").performClick();
		tile("生").performClick();
		tile("意").performClick();
		assertEquals(GameData.getInstance().returncode, shadowOf(game).getResultCode());
		assertTrue(shadowOf(game).getResultIntent().getStringExtra("content").startsWith("回答正确"));
		// Finishing happens after a delay, so the looper is advanced one second before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(game.isFinishing());
	}

	@Test
	public void closedGameStopsCountingSeconds() throws Exception {
		game.findViewById(R.id.back).performClick();
		assertTrue(game.isFinishing());
		controller.pause().stop().destroy();
		// The counter is read after destroy and must stay the same over two more seconds.
		int seconds = game.timelong;
		Thread.sleep(2100);
		assertEquals(seconds, game.timelong);
	}

	@Test
	public void wrongAnswerTurnsRedAndATileCanBeGivenBack() {
		String[] others = new String[3];
		int n = 0;
		for (TextView t : game.zis) {
			String zi = t.getText().toString();
			// Picks three tiles not in the answer, so the filled slots are wrong.
			if (n < 3 && !"做生意".contains(zi)) {
				others[n++] = zi;
			}
		}
		for (String zi : others) {
			tile(zi).performClick();
		}
		TextView first = game.anwsers[0];
		assertEquals(Color.RED, first.getCurrentTextColor());
		assertNull(shadowOf(game).getResultIntent());
		// Clicking a filled answer slot clears it, resets its color to white and shows its tile
		// again.
		first.performClick();
		assertEquals("", first.getText().toString());
		assertEquals(Color.WHITE, first.getCurrentTextColor());
		assertEquals(View.VISIBLE, tile(others[0]).getVisibility());
	}
}
