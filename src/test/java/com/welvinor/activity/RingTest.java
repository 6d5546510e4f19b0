package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.RingTag;

/** The smart ring: a wish page, NFC missing or off, a link and the app key written to a ring held to the phone. */
@RunWith(RobolectricTestRunner.class)
public class RingTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void wishPageCreatedAndOpened() throws Exception {
		TestSupport.logIn(TestSupport.user("girl"));
		RingPage page = Robolectric.buildActivity(RingPage.class).setup().get();
		// has_ring hides the yindao view.
		page.findViewById(R.id.has_ring).performClick();
		assertEquals(android.view.View.GONE, page.findViewById(R.id.yindao).getVisibility());

		page.findViewById(R.id.sa_next).performClick();
		// Without both name and wish the page refuses with a toast.
		TestSupport.waitFor(() -> "请把名字和心愿都写上哦".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) page.findViewById(R.id.sa_edit)).setText("阿杰");
		((EditText) page.findViewById(R.id.sa_edit2)).setText("明年春天一起去看樱花");
		page.findViewById(R.id.sa_next).performClick();
		TestSupport.waitFor(page::isFinishing);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(RingWritePage.class.getName(), next.getComponent().getClassName());

		RingWritePage preview = Robolectric.buildActivity(RingWritePage.class, next).setup().get();
		String url = shadowOf((WebView) preview.findViewById(R.id.sa_web)).getLastLoadedUrl();
		assertEquals("http://pages.server.example/index.php?pageid=" + next.getIntExtra("pageid", 0), url);
		// Fetches the served page to check that both the name and the wish went into it.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("给阿杰的心愿") && html.contains("明年春天一起去看樱花"));
		}

		preview.findViewById(R.id.sa_write).performClick();
		Intent write = shadowOf(preview).getNextStartedActivity();
		assertEquals(RingWritePage2.class.getName(), write.getComponent().getClassName());
		// The writer gets the same URL that the preview loaded.
		assertEquals(url, write.getStringExtra("url"));
	}

	@Test
	public void nfcMissingOrOffLeadsToSettings() {
		Intent intent = new Intent(app, RingWritePage2.class).putExtra("url", "http://pages.server.example/index.php?pageid=1");
		nfcPhone();
		// With the NFC feature on but no hardware, create already toasts and finishes.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		RingWritePage2 none = Robolectric.buildActivity(RingWritePage2.class, intent).create().get();
		assertEquals("设备不支持NFC！", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		ShadowNfcAdapter.setNfcHardwareExists(true);
		// With the hardware present but the adapter left disabled, setup offers the settings. Yes
		// opens ACTION_NFC_SETTINGS and closes the dialog.
		RingWritePage2 page = Robolectric.buildActivity(RingWritePage2.class, intent).setup().get();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前没有打开NFC功能，是否立即设置开启？", ((TextView) dlg.findViewById(R.id.yq_title_tv)).getText().toString());
		dlg.findViewById(R.id.yes_btn).performClick();
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
		assertFalse(dlg.isShowing());

		page.findViewById(R.id.ring_help).performClick();
		Intent help = shadowOf(page).getNextStartedActivity();
		RingHelp helpPage = Robolectric.buildActivity(RingHelp.class, help).setup().get();
		helpPage.findViewById(R.id.xmw_back).performClick();
		assertTrue(helpPage.isFinishing());
	}

	@Test
	public void tagIntentWritesTheLink() {
		String url = "http://pages.server.example/index.php?pageid=3";
		nfcPhone();
		// With the adapter enabled, setup turns on foreground dispatch for this page.
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		ActivityController<RingWritePage2> c = Robolectric.buildActivity(RingWritePage2.class,
				new Intent(app, RingWritePage2.class).putExtra("url", url)).setup();
		RingWritePage2 page = c.get();
		ShadowNfcAdapter nfc = shadowOf(page.nfcAdapter);
		assertSame(page, nfc.getEnabledActivity());

		// Robolectric's own mock tag has no tag service and no NDEF: Ndef.get gives null, the page says so and waits
		Bundle sak = new Bundle();
		sak.putShort(NfcA.EXTRA_SAK, (short) 0);
		// An NFC_A tech needs its SAK and ATQA extras for the mock tag to be built.
		sak.putByteArray(NfcA.EXTRA_ATQA, new byte[] { 0x44, 0 });
		c.newIntent(tagIntent(nfc, Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NFC_A }, new Bundle[] { sak }, 0L)));
		assertEquals("标签不支持ndef格式！", ShadowToast.getTextOfLatestToast());
		// The page stays open and waits for another tag.
		assertFalse(page.isFinishing());

		RingTag ring = new RingTag(new byte[] { 4, 0x51, 0x2e, 0x1a, 0x6b, 0x70, (byte) 0x81 });
		c.newIntent(tagIntent(nfc, ring.discover()));
		assertEquals("写入数据成功.", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		NdefRecord record = ring.message().getRecords()[0];
		// With TNF_ABSOLUTE_URI, NDEF carries the URI in the record's type field, not the payload.
		assertEquals(NdefRecord.TNF_ABSOLUTE_URI, record.getTnf());
		assertEquals(url, new String(record.getType(), StandardCharsets.US_ASCII));
	}

	@Test
	public void keyWrittenHidesTheIcon() {
		PackageManager pm = app.getPackageManager();
		ComponentName launcher = new ComponentName(app, NFCActivity.class);
		// The controller is kept so the page can be paused while the key is written and resumed to
		// re-read its state.
		ActivityController<RingPage> rc = Robolectric.buildActivity(RingPage.class).setup();
		CheckBox hide = (CheckBox) rc.get().findViewById(R.id.sa_check);
		assertFalse(hide.isChecked());
		hide.performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dlg.findViewById(R.id.yq_title_tv)).getText().toString().startsWith("隐藏图标后"));
		// Confirming the hide starts RingWritePage3 to write the key before anything is hidden.
		dlg.findViewById(R.id.yes_btn).performClick();
		Intent key = shadowOf(rc.get()).getNextStartedActivity();
		assertEquals(RingWritePage3.class.getName(), key.getComponent().getClassName());
		rc.pause();

		nfcPhone();
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		ActivityController<RingWritePage3> kc = Robolectric.buildActivity(RingWritePage3.class, key).setup();
		RingTag ring = new RingTag(new byte[] { 4, (byte) 0xa2, 0x3c, 0x11, 0x5b, 0x62, (byte) 0x80 });
		kc.newIntent(tagIntent(shadowOf(kc.get().nfcAdapter), ring.discover()));
		assertEquals("隐藏成功,《爱情签到》图标会在10秒后隐藏！", ShadowToast.getTextOfLatestToast());
		assertTrue(kc.get().isFinishing());
		NdefRecord record = ring.message().getRecords()[0];
		assertEquals("text/qindi", new String(record.getType(), StandardCharsets.US_ASCII));
		assertEquals("com.tencent.tmgp.cxhgame", new String(record.getPayload(), StandardCharsets.US_ASCII));
		// The stored nfcid is the ring's id bytes as upper-case hex: {4, 0xa2, 0x3c, 0x11, 0x5b,
		// 0x62, 0x80} gives "04A23C115B6280".
		assertEquals("04A23C115B6280", app.getSharedPreferences(QD_User_Data.getInstance().CONFIG, 0).getString("nfcid", ""));
		// Writing the key disables the launcher component; the NDEF_DISCOVERED filter below still
		// resolves to LoginPage.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
		// touching the ring now opens the app by its record
		Intent touch = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/qindi").setPackage(app.getPackageName());
		assertEquals(LoginPage.class.getName(), pm.queryIntentActivities(touch, 0).get(0).activityInfo.name);

		// On resume the box shows the icon as hidden. Unchecking it returns the launcher to its
		// default state.
		rc.resume();
		assertTrue(hide.isChecked());
		hide.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(launcher));
	}

	/** A phone with NFC (Robolectric's default device has none, so NfcAdapter.getDefaultAdapter gives null). */
	private void nfcPhone() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	/** What the phone delivers to the foreground activity when the tag matches one of its tech lists. */
	private static Intent tagIntent(ShadowNfcAdapter nfc, Tag tag) {
		boolean matches = false;
		// The tag must hold every tech of at least one registered list, the same containment rule
		// as tech-list dispatch. Otherwise no intent would reach the page.
		for (String[] techs : nfc.getTechLists()) {
			matches |= Arrays.asList(tag.getTechList()).containsAll(Arrays.asList(techs));
		}
		assertTrue(matches);
		// Built from the PendingIntent handed to foreground dispatch, with the action and the tag
		// and id extras that a discovered tag carries.
		return new Intent(shadowOf(nfc.getIntent()).getSavedIntent()).setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId());
	}
}
