package com.welvinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.solrotor.test.jazzy.JazzyViewPager;
import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.bean.QSStyle;
import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** For the letter tests: a bound couple logged in as MainTabActivity and MainPage leave the session, and the pages' texts. */
final class LetterSession {
	private LetterSession() {
	}

	/** A couple on the backend, logged in as the first; the letter styles and the vibrator as MainTabActivity.initData sets them, both partners as MainPage reads them from homePage. */
	static JSONObject[] start() throws Exception {
		TestSupport.fresh();
		JSONObject[] couple = TestSupport.couple();
		TestSupport.logIn(couple[0]);
		QD_User_Data qd = QD_User_Data.getInstance();
		// Each row holds a background drawable, an edit layout and a show layout. The style ids
		// are 1 to 5 in row order.
		int[][] styles = { { R.drawable.qs_page2, R.layout.show_edit_xuehua, R.layout.show_qs_xuehua },
				{ R.drawable.qs_page4, R.layout.show_edit_xk_lan, R.layout.show_qs_xk_lan },
				{ R.drawable.qs_page3, R.layout.show_edit_hd, R.layout.show_qs_hd },
				{ R.drawable.qs_page1, R.layout.show_edit_qinxin, R.layout.show_qs_qinxin },
				{ R.drawable.qs_page5, R.layout.show_edit_xk_zi, R.layout.show_qs_xk_zi } };
		for (int i = 0; i < styles.length; i++) {
			QSStyle s = new QSStyle();
			s.setId(i + 1);
			s.setBgRid(styles[i][0]);
			s.setXmleditid(styles[i][1]);
			s.setXmlshowid(styles[i][2]);
			qd.qsstyles.add(s);
		}
		// The vibrator is set here because no MainTabActivity is built in these tests.
		qd.vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		qd.hasfriend = true;
		qd.user1.setId(couple[0].getInt("uid"));
		qd.user1.setUsername(couple[0].getString("username"));
		// Only user1 gets a gender; user2 keeps its default.
		qd.user1.setGender(true);
		qd.user2.setId(couple[1].getInt("uid"));
		qd.user2.setUsername(couple[1].getString("username"));
		return couple;
	}

	/** A letter sent by a user on the backend; returns its id. */
	static String send(JSONObject user, String text, int style) throws Exception {
		// The letter goes out with type "0" and the style as mobantype; its id is read from data.
		return TestSupport.call("sendqiandao", "sessionid", user.getString("secucode"), "qd_str", text, "type", "0",
				"mobantype", String.valueOf(style)).getJSONObject("data").getString("id");
	}

	/** ShowQingShuPage on today's letters as MainPage opens it from the calendar (handler 11). */
	static ShowQingShuPage today() throws Exception {
		// getDaylist takes yyyy-MM-dd in the default time zone, while sendqiandao's qdtime
		// elsewhere is yyyyMMdd.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JSONObject answer = TestSupport.call("getDaylist", "sessionid", QD_User_Data.getInstance().session_id, "time", day);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowQingShuPage.class);
		intent.putExtra("type", "0");
		intent.putExtra("jsarray", answer.getJSONObject("data").getJSONArray("qiandaolist").toString());
		return show(intent);
	}

	static ShowQingShuPage show(Intent intent) {
		ShowQingShuPage page = Robolectric.buildActivity(ShowQingShuPage.class, intent).setup().get();
		// The idle lets the pager fill its pages before tests read them.
		TestSupport.idle();
		return page;
	}

	/** The letter page at a position of the screen's pager. */
	static View page(Activity screen, int position) {
		return ((JazzyViewPager) screen.findViewById(R.id.jazzy_pager)).findViewFromObject(position);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
