package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.solrotor.test.jazzy.JazzyViewPager;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ShowQingShuPageTest {
	private JSONObject[] couple;

	@Before
	public void setUp() throws Exception {
		couple = LetterSession.start();
	}

	@Test
	public void replyToThePartnersLetterShowsUnderIt() throws Exception {
		// send returns the letter id, which the ring link and the reply both carry.
		String id = LetterSession.send(couple[1], "周末一起去看海吧", 3);
		ShowQingShuPage day = LetterSession.today();
		View page = LetterSession.page(day, 0);
		assertEquals("周末一起去看海吧", LetterSession.text(page, R.id.qs_content));
		// A letter from couple[1] shows "to:" the signed-in couple[0].
		assertEquals("to: " + couple[0].getString("username"), LetterSession.text(page, R.id.qs_to_name));

		// the letter's link goes to the ring
		page.findViewById(R.id.write_qs_ring).performClick();
		Intent ring = shadowOf(day).getNextStartedActivity();
		assertEquals(RingWritePage2.class.getName(), ring.getComponent().getClassName());
		assertEquals("http://app.example/index.php?m=aqqdhtm&a=index&sessionid=" + QD_User_Data.getInstance().session_id
				+ "&id=" + id, ring.getStringExtra("url"));

		View reply = day.findViewById(R.id.bottom_hf);
		assertEquals(View.VISIBLE, reply.getVisibility());
		reply.performClick();
		Intent ask = shadowOf(day).getNextStartedActivityForResult().intent;
		assertEquals(id, ask.getStringExtra("id"));
		DianPingActivity dianping = Robolectric.buildActivity(DianPingActivity.class, ask).setup().get();
		((TextView) dianping.findViewById(R.id.dp_con)).setText("好呀，带上相机");
		dianping.findViewById(R.id.dp_send).performClick();
		TestSupport.waitFor(() -> dianping.isFinishing());
		// DianPing finishes with result code 10. The day page gets that code and intent back, as
		// the platform would deliver them.
		assertEquals(10, shadowOf(dianping).getResultCode());

		shadowOf(day).receiveResult(ask, 10, shadowOf(dianping).getResultIntent());
		TestSupport.idle();
		page = LetterSession.page(day, 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.ja_layout).getVisibility());
		// The reply text is shown with four leading spaces.
		assertEquals("    好呀，带上相机", LetterSession.text(page, R.id.qs_dianping));
		assertEquals(couple[0].getString("username") + "回复" + couple[1].getString("username") + ":",
				LetterSession.text(page, R.id.qs_dp_title));
		// Once a reply exists, the reply button hides.
		assertEquals(View.GONE, day.findViewById(R.id.bottom_hf).getVisibility());
		// and "write one too" opens the writer
		day.findViewById(R.id.back_qd2).performClick();
		assertEquals(QingShuPage.class.getName(), shadowOf(day).getNextStartedActivityForResult().intent.getComponent()
				.getClassName());
	}

	@Test
	public void turningThroughTheDaysLettersKeepsTheNearPagesAndTheLettersButtons() throws Exception {
		for (int i = 1; i <= 4; i++) {
			LetterSession.send(couple[1], "第" + i + "封", 3);
		}
		LetterSession.send(couple[0], "我写的一封", 3);
		ShowQingShuPage day = LetterSession.today();
		JazzyViewPager pager = (JazzyViewPager) day.findViewById(R.id.jazzy_pager);
		assertEquals(View.VISIBLE, day.findViewById(R.id.bottom_hf).getVisibility());
		for (int i = 1; i < 5; i++) {
			pager.setCurrentItem(i);
			// Advancing 1000 ms lets the page change settle before the children are counted.
			TestSupport.advance(1000);
			// only the shown page and its neighbours stay in the pager
			assertTrue(pager.getChildCount() <= 3);
		}
		// Letters keep their sending order in the pager, so one's own last letter is page 4.
		assertEquals("我写的一封", LetterSession.text(LetterSession.page(day, 4), R.id.qs_content));
		// one's own letter gets no reply button, but the share one
		assertEquals(View.GONE, day.findViewById(R.id.bottom_hf).getVisibility());
		assertEquals(View.VISIBLE, day.findViewById(R.id.share_she).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void paperRulesRunUnderTheTextLines() throws Exception {
		LetterSession.send(couple[1], "今晚的月亮很圆，想你。我们一起去看海吧，好不好？明天见，晚安，亲爱的。再写一行长长的文字看看。", 3);
		TextView content = LetterSession.page(LetterSession.today(), 0).findViewById(R.id.qs_content);
		// The text must run to at least 3 lines so that several rules are checked.
		assertTrue(content.getLineCount() >= 3);
		// the rules alone are half-transparent ink (the paper left out)
		content.setBackground(null);
		Bitmap shot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(shot));
		Rect line = new Rect();
		int rules = 0;
		for (int y = 0; y < shot.getHeight(); y++) {
			int faint = 0;
			for (int x = 0; x < shot.getWidth(); x++) {
				int alpha = Color.alpha(shot.getPixel(x, y));
				// Faint means alpha 1..0x66, at most 40% of 255. A row that is faint across more
				// than half the width counts as a rule.
				faint += alpha > 0 && alpha <= 0x66 ? 1 : 0;
			}
			if (faint > shot.getWidth() / 2) {
				rules++;
				for (int i = 0; i < content.getLineCount(); i++) {
					content.getLineBounds(i, line);
					// A rule may touch the outer 2 px of a text line but must not cross the glyph
					// band.
					assertFalse("rule at " + y + " through line " + i, y > line.top + 2 && y < line.bottom - 2);
				}
			}
		}
		// There must be at least one rule per text line.
		assertTrue(rules >= content.getLineCount());
	}
}
