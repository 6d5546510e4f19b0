package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.talrotix.aqqd.R;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QDZonePageTest {

	@Test
	public void radiosSwitchAlbumAndHistoryAndTheAlbumLinkGoesToTheRing() throws Exception {
		JSONObject[] couple = LetterSession.start();
		QDZonePage zone = QDlogListTest.zone();
		assertEquals(couple[0].getString("username"), LetterSession.text(zone.getWindow().getDecorView(), R.id.user_name1));
		ViewPager pages = (ViewPager) zone.findViewById(R.id.qd_pager);
		assertEquals(0, pages.getCurrentItem());
		// Radio ids 1000 and 1001 move the pager to pages 0 and 1. Going back must also re-check
		// 1000.
		zone.findViewById(1001).performClick();
		assertEquals(1, pages.getCurrentItem());
		zone.findViewById(1000).performClick();
		assertEquals(0, pages.getCurrentItem());
		assertEquals(true, ((RadioButton) zone.findViewById(1000)).isChecked());

		zone.findViewById(R.id.write_ring).performClick();
		// The link embeds the current session id, so it is built from QD_User_Data and not fixed.
		assertEquals("http://signin.example/index.php?m=aqqdhtm&a=getptolist&sessionid=" + QD_User_Data.getInstance().session_id,
				shadowOf(zone).getNextStartedActivity().getStringExtra("url"));
	}
}
