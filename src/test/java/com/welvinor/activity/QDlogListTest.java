package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.bean.QianDao;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QDlogListTest {
	private JSONObject[] couple;

	@Before
	public void setUp() throws Exception {
		couple = LetterSession.start();
	}

	/** The couple space, as the "mypage" tab; its second page is the history. */
	static QDZonePage zone() {
		QDZonePage zone = Robolectric.buildActivity(QDZonePage.class).setup().get();
		// Idling lets the child pages and their first loads run before callers look up "View1".
		TestSupport.idle();
		return zone;
	}

	static QDlogList history() {
		return (QDlogList) zone().manager.getActivity("View1");
	}

	static ListView list(QDlogList history) {
		return (ListView) history.findViewById(android.R.id.list);
	}

	static int rows(QDlogList history) {
		// The list wraps its adapter in a HeaderViewListAdapter; the wrapped count excludes the
		// header and the load-more footer.
		return ((HeaderViewListAdapter) list(history).getAdapter()).getWrappedAdapter().getCount();
	}

	static QianDao row(QDlogList history, int i) {
		return (QianDao) ((HeaderViewListAdapter) list(history).getAdapter()).getWrappedAdapter().getItem(i);
	}

	@Test
	public void loadsMorePagesUntilTheEnd() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Twelve letters alternate between the partners, with style 1 + i % 5 in 1..5: i = 5
			// gives 1, i = 4 gives 5.
			LetterSession.send(couple[i % 2], "第" + i + "封", 1 + i % 5);
		}
		QDlogList history = history();
		TestSupport.waitFor(() -> rows(history) == 10);
		assertEquals("第12封", row(history, 0).getText());
		history.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.waitFor(() -> rows(history) == 12);
		assertEquals("第1封", row(history, 11).getText());
		history.findViewById(R.id.xlistview_footer_content).performClick();
		// A third load finds nothing: only the toast appears and the list stays at 12.
		TestSupport.waitFor(() -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(history));
	}

	@Test
	public void opensALetterAndDeletesOnlyMyOwn() throws Exception {
		LetterSession.send(couple[0], "我的一封", 2);
		LetterSession.send(couple[1], "Ta的一封", 3);
		QDlogList history = history();
		TestSupport.waitFor(() -> rows(history) == 2);
		ListView list = list(history);

		// a row opens the letter (the list's header is position 0)
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("type"));
		ShowQingShuPage shown = LetterSession.show(open);
		assertEquals("我的一封", LetterSession.text(LetterSession.page(shown, 0), R.id.qs_content));

		// the partner's letter can't be deleted
		Dialog before = ShadowDialog.getLatestDialog();
		// A long press on the partner's letter opens no new dialog and gives no vibration (0 ms).
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertTrue(before == ShadowDialog.getLatestDialog());
		assertEquals(0, shadowOf(QD_User_Data.getInstance().vibrator).getMilliseconds());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		// Only one's own letter vibrates, for 100 ms, and asks before deleting.
		assertEquals(100, shadowOf(QD_User_Data.getInstance().vibrator).getMilliseconds());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("删除", LetterSession.text(ask.getWindow().getDecorView(), R.id.yes_btn));
		ask.findViewById(R.id.yes_btn).performClick();
		TestSupport.waitFor(() -> rows(history) == 1);
		assertEquals("Ta的一封", row(history, 0).getText());
		// Checks the backend as well as the list: the deletion reached the server and one letter
		// is left.
		JSONObject left = TestSupport.call("getqdlist", "sessionid", couple[0].getString("secucode"), "page", "0");
		assertEquals(1, left.getJSONObject("data").getInt("count"));
	}
}
