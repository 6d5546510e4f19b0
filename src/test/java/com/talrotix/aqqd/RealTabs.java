package com.talrotix.aqqd;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets tabs run as on a device (named in robolectric.properties). Robolectric's own shadows of
 * TabHost (and its TabSpec), TabActivity and ActivityGroup only record the tabs and never start the
 * tab activities; these empty shadows replace them so the framework code runs: LocalActivityManager
 * starts each tab's activity inside the MainTabActivity window. Robolectric answers getParent() from
 * a record of its own; here it answers with the parent attach() gave the activity, as on a device.
 * The sandbox check ActivityThread makes on the way needs the system package manager, which
 * Robolectric lacks; no intent here is an SDK-sandbox one.
 * Note: Shadows.shadowOf(a TabActivity) casts to Robolectric's ShadowTabActivity; use shadowOf((Activity) tabs).
 */
public final class RealTabs {
	private RealTabs() {
	}

	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			// mParent is the field attach() sets, so this answer matches what the framework itself
			// uses.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	/**
	 * Each subclass needs its own shadow, or Robolectric would pick its own ActivityGroup and
	 * TabActivity shadows over these.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParent {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/**
	 * With no methods overridden, the real TabHost code runs.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Named by class name and marked outside the SDK because the class is hidden from apps.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent counts as an ordinary activity intent, so the check never needs the
			// package manager.
			return false;
		}
	}
}
