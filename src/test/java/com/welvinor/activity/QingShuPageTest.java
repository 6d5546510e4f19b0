package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solrotor.test.jazzy.JazzyViewPager;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.util.ProgressDialogUtil;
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
public class QingShuPageTest {
	private JSONObject[] couple;
	private QingShuPage writer;
	private JazzyViewPager pager;

	@Before
	public void setUp() throws Exception {
		couple = LetterSession.start();
		writer = Robolectric.buildActivity(QingShuPage.class).setup().get();
		pager = (JazzyViewPager) writer.findViewById(R.id.jazzy_pager);
		// the template letters (getLovers) have arrived when the progress dialog is gone
		TestSupport.waitFor(() -> !ProgressDialogUtil.isshow());
	}

	private TextView editor() {
		// The editor sits on the current pager page, so it is looked up afresh after the page
		// changes.
		return (TextView) LetterSession.page(writer, pager.getCurrentItem()).findViewById(R.id.qs_edit_content);
	}

	@Test
	public void sendLetterShowsItWithTheMedalThenInTheDayAndTheHistory() throws Exception {
		editor().setText("今晚的月亮很圆，想你。");
		// Styles are 1-based and pager items 0-based: item 0 sends style 1, which the backend
		// stores as moban.
		int style = pager.getCurrentItem() + 1;
		writer.findViewById(R.id.bottom_qd).performClick();
		// Sending finishes the writer asynchronously; results are read only after that.
		TestSupport.waitFor(() -> writer.isFinishing());
		assertTrue(QD_User_Data.getInstance().isqdover);

		Intent sent = shadowOf(writer).getNextStartedActivityForResult().intent;
		// A just-sent letter opens the reader with type "2"; from the history it is "1".
		assertEquals("2", sent.getStringExtra("type"));
		ShowQingShuPage shown = LetterSession.show(sent);
		assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("今晚的月亮很圆，想你。", LetterSession.text(LetterSession.page(shown, 0), R.id.qs_content));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.bottom_btn).getVisibility());
		// the first sign-in earns the stand-in's first medal
		Dialog medal = ShadowDialog.getLatestDialog();
		assertEquals("恭喜你们成功获得初次心动勋章啦！", ((TextView) medal.findViewById(R.id.xz_ts)).getText().toString());
		// The medal text must be laid out with real width, not collapsed.
		assertTrue(medal.findViewById(R.id.xz_ts).getWidth() > 200);
		medal.findViewById(R.id.yes_btn).performClick();
		assertFalse(medal.isShowing());
		// "tell Ta": the share stand-in has no app to share with
		shown.findViewById(R.id.fenxiang).performClick();
		TestSupport.idle();
		assertEquals("没有可用的分享应用", ShadowToast.getTextOfLatestToast());

		// the day's letters from the calendar
		ShowQingShuPage day = LetterSession.today();
		View page = LetterSession.page(day, 0);
		assertEquals("今晚的月亮很圆，想你。", LetterSession.text(page, R.id.qs_content));
		assertEquals("from: " + couple[0].getString("username"), LetterSession.text(page, R.id.qs_from_name));
		assertEquals(style, TestSupport.call("getqdlist", "sessionid", couple[0].getString("secucode"), "page", "0")
				.getJSONObject("data").getJSONArray("qiandaolist").getJSONObject(0).getInt("moban"));

		// and the history
		QDlogList history = QDlogListTest.history();
		TestSupport.waitFor(() -> QDlogListTest.rows(history) == 1);
		assertEquals("今晚的月亮很圆，想你。", QDlogListTest.row(history, 0).getText());
	}

	@Test
	public void diceFillsATemplateOnItsPaper() throws Exception {
		JSONObject first = TestSupport.call("getLovers", "sessionid", couple[0].getString("secucode"), "type", "0")
				.getJSONObject("status").getJSONArray("list").getJSONObject(0);
		writer.findViewById(R.id.saizi).performClick();
		TestSupport.idle();
		// The dice moves the pager to the template's paper: moban 3 lands on item 2.
		assertEquals(first.getInt("moban") - 1, pager.getCurrentItem());
		// Template text marks line breaks with the two characters "\#"; the editor shows them as
		// newlines.
		assertEquals(first.getString("content").replace("\\#", "\n"), editor().getText().toString());
	}

	@Test
	public void emptyLetterIsRefusedAndLeavingWithTextAsks() throws Exception {
		// An empty letter is refused with a toast and starts nothing.
		writer.findViewById(R.id.bottom_qd).performClick();
		assertEquals("请填写签到信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(writer).getNextStartedActivity());

		editor().setText("还没写完");
		// Back with unsent text asks first. "留下来" keeps the writer open, and yes lets it finish.
		writer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		TextView stay = (TextView) ask.findViewById(R.id.no_btn);
		assertEquals("留下来", stay.getText().toString());
		stay.performClick();
		assertFalse(writer.isFinishing());
		writer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
		assertTrue(writer.isFinishing());
	}
}
