package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class QDTopTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
	}

	private static void signIn(JSONObject user, int daysAgo) throws Exception {
		// The date is today minus daysAgo as yyyyMMdd (BASIC_ISO_DATE).
		TestSupport.call("sendqiandao", "sessionid", user.getString("secucode"), "qd_str", "爱你",
				"qdtime", LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE));
	}

	/** Row i as the list shows it: "rank name days", the first three ranks being badges ("#1".."#3"). */
	private static String row(ListView list, int i) {
		// The adapter position is offset by the header count; i is the data row index.
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		// The first three ranks show a badge instead of a number, so the rank is rebuilt from the
		// position: i = 0 reads "#1".
		String rank = v.findViewById(R.id.top_tag).getVisibility() == View.VISIBLE ? "#" + (i + 1)
				: ((TextView) v.findViewById(R.id.top_pm)).getText().toString();
		return rank + " " + ((TextView) v.findViewById(R.id.top_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.top_days)).getText();
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Counts data rows only: header and footer views are subtracted, and the count is 0 before
		// an adapter is set.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i as it should show entry j of the backend's page. */
	private static String expected(int type, int page, int j, int i) throws Exception {
		// Expectations come from the same backend page the list loaded, so they follow its
		// ordering. For example, expected(0, 2, 0, 10) is entry 0 of page 2 shown as row 10, with
		// no badge: "11 name days".
		JSONObject u = new JSONArray(TestSupport.call("getQdlx", "type", "" + type, "page", "" + page)
				.getJSONObject("data").getString("list")).getJSONObject(j);
		return (i < 3 ? "#" : "") + (i + 1) + " " + u.getString("username") + " " + u.getString("ljday");
	}

	@Test
	public void rankingsCountSignInsAndPage() throws Exception {
		// a boy with 31 days (30 of them in a row up to today), his girl with 5, and ten more boys with one day
		JSONObject[] us = TestSupport.couple();
		// The boy signs in on days 0 to 29 back, which is a run of 30 up to today. Day 40 adds one
		// separate day, so his total is 31.
		for (int d = 0; d < 30; d++) {
			signIn(us[0], d);
		}
		signIn(us[0], 40);
		for (int d = 0; d < 5; d++) {
			signIn(us[1], d);
		}
		for (int i = 0; i < 10; i++) {
			// Each call makes a new couple, so ten more boys with one day each fill the men's
			// first page of 10.
			signIn(TestSupport.couple()[0], 0);
		}
		TestSupport.logIn(us[0]);
		String boy = us[0].getString("username"), girl = us[1].getString("username");

		QDTopMainPage page = Robolectric.buildActivity(QDTopMainPage.class).setup().get();
		final ListView men = (ListView) page.manager.getActivity("man0").findViewById(android.R.id.list);
		final ListView women = (ListView) page.manager.getActivity("woman0").findViewById(android.R.id.list);
		TestSupport.waitFor(() -> rows(men) == 10 && rows(women) > 0);
		boolean seen = false;
		for (int i = 0; i < 10; i++) {
			String r = row(men, i);
			assertEquals(expected(0, 0, i, i), r);
			seen |= r.endsWith(" " + boy + " 31");
		}
		assertTrue(seen);
		// no one has an avatar (noavatar.jpg): the row shows the placeholder
		View first = men.getAdapter().getView(men.getHeaderViewsCount(), null, men);
		assertNotNull(((ImageView) first.findViewById(R.id.top_head)).getDrawable());
		boolean her = false;
		for (int i = 0; i < rows(women); i++) {
			her |= row(women, i).endsWith(" " + girl + " 5");
		}
		assertTrue(her);

		// load more: the next page is appended, once though the footer is tapped again while it loads
		View more = men.getAdapter().getView(men.getAdapter().getCount() - 1, null, men).findViewById(R.id.xlistview_footer_content);
		more.performClick();
		// A second tap while the first load is running must not fetch again. The exact count after
		// the pause catches a page appended twice.
		more.performClick();
		TestSupport.waitFor(() -> rows(men) > 10);
		// The load-more request asks for page 2, and its first entry becomes data row 10.
		assertEquals(expected(0, 2, 0, 10), row(men, 10));
		// The sleep and idle give a duplicated request time to land before the count is checked.
		Thread.sleep(500);
		TestSupport.idle();
		assertEquals(10 + new JSONArray(TestSupport.call("getQdlx", "type", "0", "page", "2").getJSONObject("data").getString("list")).length(),
				rows(men));

		// consecutive days: the other tab
		page.findViewById(R.id.lx_top).performClick();
		final ListView lx = (ListView) page.manager.getActivity("man2").findViewById(android.R.id.list);
		TestSupport.waitFor(() -> rows(lx) > 0);
		seen = false;
		for (int i = 0; i < rows(lx); i++) {
			// The consecutive tab counts only the unbroken run, 30, and not the day-40 sign-in.
			seen |= row(lx, i).endsWith(" " + boy + " 30");
		}
		assertTrue(seen);
	}
}
