package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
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
public class GongGaoTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
	}

	@Test
	public void announcementsListedAndOneOpened() throws Exception {
		JSONObject me = TestSupport.user("boy");
		TestSupport.logIn(me);
		GongGaoActivity page = Robolectric.buildActivity(GongGaoActivity.class).setup().get();
		final ListView list = (ListView) page.findViewById(android.R.id.list);
		// This waits until at least one data row exists besides the headers and footers.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

		JSONObject answer = TestSupport.call("loverGonggao", "sessionid", me.getString("secucode")).getJSONObject("data");
		// The newest announcement is the first in the backend's list.
		JSONObject newest = answer.getJSONArray("list").getJSONObject(0);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(newest.getString("content"), ((TextView) row.findViewById(R.id.found_content)).getText().toString());
		assertEquals(newest.getString("time"), ((TextView) row.findViewById(R.id.qdtime)).getText().toString());

		row.findViewById(R.id.found_bg).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(GongGaoInfoActivity.class.getName(), next.getComponent().getClassName());
		// The session is appended as the only query parameter of the announcement's url.
		String url = newest.getString("url") + "?sessionid=" + QD_User_Data.getInstance().session_id;
		assertEquals(url, next.getStringExtra("url"));

		GongGaoInfoActivity info = Robolectric.buildActivity(GongGaoInfoActivity.class, next).setup().get();
		WebView web = (WebView) info.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The detail page runs JavaScript.
		assertTrue(web.getSettings().getJavaScriptEnabled());
		info.findViewById(R.id.xs_back).performClick();
		assertTrue(info.isFinishing());
	}
}
