/*
 * Robolectric tests for the static helpers in UnlockUtils, DisplayUtils and LogUtils, run against
 * the shared sandbox Application. They check what each helper leaves on the shadows instead of
 * return values: broadcasts sent, activities started, the vibration pattern, window flags, density
 * fields and log entries. Broadcasts are read back in send order, so a position in the recorded
 * list pairs each call with its expected extras.
 */
package com.evrotia.goscreenlock.theme.dodolocean.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void unlockAndActionBroadcastsCarryTheirType() {
		Intent share = new Intent(Intent.ACTION_VIEW);
		UnlockUtils.sendUnlockBroadcast(app, null, null, null);
		UnlockUtils.sendUnlockBroadcast(app, "pkg", "pkg.Main", null);
		UnlockUtils.sendUnlockBroadcast(app, null, null, share);
		UnlockUtils.sendActionBroadcast(app, "home");
		UnlockUtils.sendActionBroadcast(app, null);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Expected type of each broadcast in send order: no target gives 0, a package and class
		// give 2, a share Intent gives 3, an action gives 1, and a null action falls back to 0.
		int[] types = { 0, 2, 3, 1, 0 };
		for (int i = 0; i < types.length; i++) {
			assertEquals("com.evrotia.goscreenlock.unlock", sent.get(i).getAction());
			assertEquals(app.getPackageName(), sent.get(i).getStringExtra("theme"));
			assertEquals(types[i], sent.get(i).getIntExtra("type", -1));
		}
		assertEquals("pkg.Main", sent.get(1).getStringExtra("classname"));
		// The share Intent travels inside a Bundle extra, under the same key as the Bundle itself,
		// so it is unwrapped twice.
		assertEquals(share, sent.get(2).getBundleExtra("shareIntent").getParcelable("shareIntent"));
		assertEquals("home", sent.get(3).getStringExtra("action"));
	}

	@Test
	public void openersPackagesLabelsAndLocale() {
		assertTrue(UnlockUtils.openUri(app, "http://example.com/"));
		assertEquals("http://example.com/", shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(UnlockUtils.openUri(app, null));
		assertTrue(UnlockUtils.openInMarket(app, "market://details?id=x"));
		assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());

		assertTrue(UnlockUtils.isPackageInstalled(app, app.getPackageName()));
		assertFalse(UnlockUtils.isPackageInstalled(app, "no.such.app"));
		// An unknown package and an empty package name both come back as the literal label "None"
		// rather than an error.
		assertEquals("None", UnlockUtils.getActivityLabel(app, "no.such.app", "no.such.app.Main"));
		assertEquals("None", UnlockUtils.getActivityLabel(app, "", "Main"));

		assertFalse(UnlockUtils.isChineseLocale(app));
		// Qualifiers change the sandbox locale for the rest of this test, so the Chinese check is
		// made once before the switch and once after.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		assertTrue(UnlockUtils.isChineseLocale(app));
	}

	@Test
	public void vibrateWindowFlagsDensityAndLog() {
		UnlockUtils.vibrate2(app);
		assertArrayEquals(new long[] { 50, 50 },
				shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		UnlockUtils.applyWindowFlags(activity);
		assertNotEquals(0, activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// 360dp at xhdpi, a density of 2.0, gives 360 × 2 = 720 pixels. resetDensity reads the
		// display again so the static fields pick up the new qualifiers.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		DisplayUtils.resetDensity(app);
		assertEquals(720, DisplayUtils.screenWidth);
		assertEquals(2.0f, DisplayUtils.defaultDensity, 0);

		// A null tag is accepted, and the entry is logged under the tag "xule".
		LogUtils.logDebug(null, "message");
		assertEquals("message", ShadowLog.getLogsForTag("xule").get(0).msg);
	}
}
