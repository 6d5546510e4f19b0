package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.vellero.LoginPage;
import com.welvinor.util.QD_User_Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private Application app;
	private AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Preset before the tabs open in each test.
		app.getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0).edit().putInt("yq_yd1", 2)
				.putLong("lastday", System.currentTimeMillis()).commit();
		TestSupport.logIn(TestSupport.user("boy"));
		// Opening the tabs is what schedules the two reminders that the tests find.
		Robolectric.buildActivity(MainTabActivity.class).setup();
	}

	/** Beijing time of day of a daily alarm, checked to come within two days. */
	private static String at(ScheduledAlarm alarm) {
		long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
		// A daily alarm set for its next occurrence fires within two days and repeats every day.
		assertTrue(in > 0 && in <= 2 * AlarmManager.INTERVAL_DAY);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		SimpleDateFormat f = new SimpleDateFormat("HH:mm");
		// Formatted in GMT+8 so the expected times do not depend on the machine's zone. For
		// example, a trigger at 12:00 UTC reads "20:00".
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return f.format(new Date(alarm.getTriggerAtMs()));
	}

	@Test
	public void twoDailyRemindersPostTheNotification() throws Exception {
		List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
		// Exactly two alarms, with the morning one first.
		assertEquals(2, set.size());
		assertEquals("08:40", at(set.get(0)));
		assertEquals("20:00", at(set.get(1)));
		// the evening one goes off
		Intent fired = shadowOf(set.get(1).operation).getSavedIntent();
		new AlarmReceiver().onReceive(app, fired);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("给Ta说说今天的故事", n.tickerText.toString());
		// The title is read from the notification's custom view, inflated here.
		TextView title = (TextView) n.contentView.apply(app, null).findViewById(R.id.notify_name);
		assertEquals("给Ta说说今天的故事", title.getText().toString());
		assertEquals(LoginPage.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void switchedOffInTheSettings() throws Exception {
		AboutActivity settings = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView day = (TextView) settings.findViewById(R.id.day_btn);
		assertEquals("每日提醒      开", day.getText().toString());
		day.performClick();
		TestSupport.idle();
		assertEquals("每日提醒      关", day.getText().toString());
		// Switching off cancels both alarms.
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		day.performClick();
		TestSupport.idle();
		// Switching on again gives two alarms, not four, so nothing is left scheduled twice.
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
	}
}
