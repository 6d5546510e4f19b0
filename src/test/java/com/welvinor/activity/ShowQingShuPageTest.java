package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowQingShuPageTest {
	private JSONObject[] couple;

	@Before
	public void setUp() throws Exception {
		couple = LetterSession.start();
	}

	@Test
	public void replyToThePartnersLetterShowsUnderIt() throws Exception {
		String id = LetterSession.send(couple[1], "周末一起去看海吧", 3);
		ShowQingShuPage day = LetterSession.today();
		View page = LetterSession.page(day, 0);
		assertEquals("周末一起去看海吧", LetterSession.text(page, R.id.qs_content));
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
		assertEquals(10, shadowOf(dianping).getResultCode());

		shadowOf(day).receiveResult(ask, 10, shadowOf(dianping).getResultIntent());
		TestSupport.idle();
		page = LetterSession.page(day, 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.ja_layout).getVisibility());
		assertEquals("    好呀，带上相机", LetterSession.text(page, R.id.qs_dianping));
		assertEquals(couple[0].getString("username") + "回复" + couple[1].getString("username") + ":",
				LetterSession.text(page, R.id.qs_dp_title));
		assertEquals(View.GONE, day.findViewById(R.id.bottom_hf).getVisibility());
		// and "write one too" opens the writer
		day.findViewById(R.id.back_qd2).performClick();
		assertEquals(QingShuPage.class.getName(), shadowOf(day).getNextStartedActivityForResult().intent.getComponent()
				.getClassName());
	}
}
