package com.welvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.talrotix.aqqd.TestSupport;
import com.welvinor.util.QD_User_Data;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {

	@Test
	public void photoFromTheGalleryWithACaptionJoinsTheAlbum() throws Exception {
		LetterSession.start();
		QDZonePage zone = QDlogListTest.zone();
		PhotoList album = (PhotoList) zone.manager.getActivity("View0");
		ListView list = (ListView) album.findViewById(R.id.lv_photo_album);

		album.findViewById(R.id.addphoto).performClick();
		// no_btn takes the gallery path, which must start an ACTION_PICK.
		ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
		Intent pick = shadowOf(zone).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
		// A solid 600x400 JPEG written to the cache dir gives the gallery result a real file to
		// decode.
		Bitmap sea = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		sea.eraseColor(Color.rgb(30, 144, 255));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			sea.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the gallery answers, then the crop screen (none here: the picture is cropped in place)
		shadowOf(zone).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TestSupport.idle();
		Intent crop = shadowOf(zone).getNextStartedActivityForResult().intent;
		shadowOf(zone).receiveResult(crop, Activity.RESULT_OK, null);
		TestSupport.idle();

		Dialog caption = ShadowDialog.getLatestDialog();
		((TextView) caption.findViewById(R.id.edit_text)).setText("第一次去海边");
		caption.findViewById(R.id.updata_btn).performClick();
		// The upload is asynchronous: wait for the row before reading the toast and the item.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("第一次去海边", ((JSONObject) list.getAdapter().getItem(0)).getString("content"));
		// One upload leaves loverptosum at 1.
		assertEquals(1, QD_User_Data.getInstance().loverptosum);
	}
}
