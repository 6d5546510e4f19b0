package com.talrotix.aqqd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvinor.util.QD_User_Data;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: does the host's part. Launches the activity named by -Dactivity (else the manifest's
 * launcher), follows each activity the app starts, lets the main looper run, prints the texts on
 * screen and writes target/start.png. Run: mvn -q test -Dtest=Start [-Dactivity=...] [-Dlogin]
 * With -Dlogin a demo couple is registered on the backend stand-in and the first user's session
 * saved as LoginPage saves it after a login, so the launcher logs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Started before any activity, so the app's first requests reach them.
		standin.BackendServer.start();
		standin.GameServer.start();
		Application app = RuntimeEnvironment.getApplication();
		if (System.getProperty("login") != null) {
			JSONObject me = TestSupport.couple()[0];
			TestSupport.call("regetbiaoji1", "username", me.getString("yaoqingma"), "type", "3");
			// commit() writes at once, before the launcher reads the session.
			app.getSharedPreferences(QD_User_Data.getInstance().CONFIG, Context.MODE_PRIVATE).edit()
					.putString("sessionid", me.getString("secucode")).putString("nickname", me.getString("username")).commit();
			System.out.println("login: " + me.getString("username") + " (invitation code " + me.getString("yaoqingma") + ")");
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String name = System.getProperty("activity", "");
		if (name.isEmpty()) {
			// setPackage keeps the lookup to this app; get(0) throws if the manifest has no
			// launcher.
			intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			name = found.get(0).activityInfo.name;
		}
		Activity shown = null;
		// At most 5 hops, so activities that keep starting each other still end; the walk stops
		// when one starts nothing.
		for (int hop = 0; hop < 5 && name != null; hop++) {
			System.out.println("start: " + name);
			// The same intent is reused: the launcher intent on the first hop, and after that the
			// intent the last activity sent, with its extras.
			shown = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
					intent.setClassName(app, name)).setup().get();
			// 30 steps of 100 ms, so server answers have time to arrive and be handled.
			run(3000);
			// Robolectric does not run started services, so each queued one is built and started
			// here until the queue is empty.
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
						service).create().startCommand(0, 1);
			}
			run(100);
			intent = shadowOf(shown).getNextStartedActivity();
			// An intent without a component ends the walk.
			name = intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
		}
		View root = shown.getWindow().getDecorView();
		printTexts(root);
		// createBitmap throws if the decor view has no size, so the last activity must be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/start.png");
		standin.GameServer.stop();
		standin.BackendServer.stop();
	}

	private static void run(long millis) throws InterruptedException {
		// Real sleep lets the server threads answer and idleFor moves the looper clock by the same
		// step; millis is rounded up to 100, so run(150) takes 2 steps.
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	private static void printTexts(View view) {
		// Invisible and gone views are skipped with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
