package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.adapter.GiftAdapter;
import com.welvinor.bean.Gift;
import com.welvinor.bean.GiftTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class GiftListTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
	}

	@Test
	public void medalsShownAndQQGroupOfferedOnce() throws Exception {
		JSONObject me = TestSupport.couple()[0];
		String session = me.getString("secucode");
		// Three sign-ins, on today and the two days before, each dated yyyyMMdd.
		for (int i = 0; i < 3; i++) {
			TestSupport.call("sendqiandao", "sessionid", session, "qd_str", "想你" + i,
					"qdtime", LocalDate.now().minusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE));
		}
		TestSupport.logIn(me);
		GiftList page = Robolectric.buildActivity(GiftList.class).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.giftlist);
		// The QQ group dialog comes up asynchronously on the first visit.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Dialog qq = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(qq.isShowing());
		assertTrue(qq.findViewById(R.id.xz_img) != null);

		// the row of 15 medals, 3 in each of the 5 panels; the first two are won by 3 days of sign-ins
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("成长勋章", ((TextView) row.findViewById(R.id.gift_title)).getText().toString());
		int[] pans = { R.id.gift_pan_1, R.id.gift_pan_2, R.id.gift_pan_3, R.id.gift_pan_4, R.id.gift_pan_5 };
		for (int pan : pans) {
			assertEquals(3, ((LinearLayout) row.findViewById(pan)).getChildCount());
		}
		JSONArray medals = TestSupport.call("getmedallist", "sessionid", session).getJSONArray("data");
		// The second medal is won (num 1) and the third is not (num 0).
		assertEquals(1, medals.getJSONObject(1).getInt("num"));
		assertEquals(0, medals.getJSONObject(2).getInt("num"));
		((LinearLayout) row.findViewById(R.id.gift_pan_1)).getChildAt(1).performClick();
		View bubble = row.findViewById(R.id.gift_dialog);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		JSONObject second = medals.getJSONObject(1);
		// The bubble joins the medal's content and its two descriptions with newlines.
		assertEquals(second.getString("content") + "\n" + second.getString("describea") + "\n" + second.getString("describeb"),
				((TextView) row.findViewById(R.id.gift_dialog_text)).getText().toString());
		// The bubble hides itself after a delay; 2300 ms gets past it.
		TestSupport.advance(2300);
		assertEquals(View.GONE, bubble.getVisibility());
		// the row recycled for another table of medals shows that table's medals
		GiftAdapter adapter = (GiftAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The copies set only type, picture and name, so both descriptions are null and show as
		// the text "null".
		GiftTable mine = (GiftTable) adapter.getItem(0), other = new GiftTable();
		for (Gift medal : mine.getGifts()) {
			Gift copy = new Gift();
			copy.setType(1);
			copy.setPicurl(medal.getPicurl());
			copy.setName("新" + medal.getName());
			other.getGifts().add(copy);
		}
		adapter.setList(Arrays.asList(mine, other));
		// Passing the old row as convertView exercises recycling; position 1 is the new table.
		View recycled = adapter.getView(1, row, list);
		((LinearLayout) recycled.findViewById(R.id.gift_pan_1)).getChildAt(1).performClick();
		assertEquals("新" + second.getString("content") + "\nnull\nnull",
				((TextView) recycled.findViewById(R.id.gift_dialog_text)).getText().toString());

		// the QQ group offer comes once only
		qq.dismiss();
		GiftList again = Robolectric.buildActivity(GiftList.class).setup().get();
		final ListView list2 = (ListView) again.findViewById(R.id.giftlist);
		// This waits until the fifth panel holds its three medals, meaning the list is filled,
		// before checking that no second offer appeared.
		TestSupport.waitFor(() -> ((LinearLayout) list2.getAdapter().getView(list2.getHeaderViewsCount(), null, list2)
				.findViewById(R.id.gift_pan_5)).getChildCount() == 3);
		// The same dialog object means no newer alert was shown.
		assertSame(qq, ShadowAlertDialog.getLatestAlertDialog());
		again.findViewById(R.id.xmw_back).performClick();
		assertTrue(again.isFinishing());
	}
}
