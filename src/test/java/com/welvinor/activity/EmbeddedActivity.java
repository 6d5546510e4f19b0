package com.welvinor.activity;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric answers Activity.getParent() from a field of its own shadow, so an activity a
 * LocalActivityManager hosts (QDZonePage's two pages) would have none; here it has the parent it
 * was attached with, as on a device.
 */
@Implements(Activity.class)
public class EmbeddedActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
