/*
 * Robolectric tests that drive the lock screen through LockScreen the way a host does: touches on
 * the slide container, clicks on the add button and overlay, lifecycle calls on the root, and
 * broadcasts to the application. Each test reads the outcome from recorded unlock broadcasts, the
 * vibrator and package-manager shadows, layout params and view visibility. The unlock tests pin
 * the rule that a release past a fifth of Dimens.width, in either direction, sends an unlock with
 * action "home" and type 1. The overlay tests cover opening, closing on show or hide, and the
 * theme thumbnails.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import static com.evrotia.goscreenlock.theme.dodolocean.view.LockScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.dodolocean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	/**
	 * Every event has y = 200 and equal down and event times; only x and the action change. Events
	 * go to the container, the view that handles the drag.
	 */
	private static void touch(LockScreen screen, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 200, 0);
		screen.slide.container.dispatchTouchEvent(event);
	}

	/** Drags the panel by each offset in turn from x = 10, then lifts. */
	private static void drag(LockScreen screen, float... offsets) {
		// Offsets are measured from the down point at x = 10, so a move to 10 + dx is a drag of
		// dx, and the release is at the last offset.
		touch(screen, MotionEvent.ACTION_DOWN, 10);
		for (float dx : offsets) {
			touch(screen, MotionEvent.ACTION_MOVE, 10 + dx);
		}
		touch(screen, MotionEvent.ACTION_UP, 10 + offsets[offsets.length - 1]);
	}

	private static String unlockAction() {
		Intent unlock = unlock();
		// null means no unlock broadcast was sent at all, which the threshold assertions depend
		// on.
		return unlock == null ? null : unlock.getStringExtra("action");
	}

	@Test
	public void lockScreenShowsWallpaperClockDateBarAndAddButton() {
		LockScreen screen = new LockScreen();
		// With no wallpaper chosen, the slide view shows the bg drawable, which is checked by the
		// resource it was created from.
		assertEquals(R.drawable.bg, shadowOf(screen.slide.getBackground()).getCreatedFromResId());
		ClockPanel panel = find(screen.slide, ClockPanel.class);
		assertNotNull(find(panel, ClockView.class));
		// Both day and date are compared with SimpleDateFormat output for now, so they follow the
		// default locale.
		assertNotNull(text(panel, new SimpleDateFormat("EEEE").format(new Date())));
		assertNotNull(text(panel, new SimpleDateFormat("MMMM  d").format(new Date())));
		assertNotNull(screen.slide.getBottomBar().getParent());
		assertEquals(View.VISIBLE, screen.slide.addButton.getVisibility());
	}

	@Test
	public void slidePastAFifthUnlocksHomeAndVibratesWhenQuakeIsOn() {
		Bundle settings = settings();
		settings.putBoolean("isquake", true);
		LockScreen screen = new LockScreen(settings);
		// One pixel past a fifth of the width is the smallest drag that unlocks. For a width of
		// 500 that is a drag of 101.
		drag(screen, Dimens.width / 5 + 1);
		assertEquals("home", unlockAction());
		// Type 1 marks an action unlock, the type sendActionBroadcast uses in UtilTest.
		assertEquals(1, unlock().getIntExtra("type", 0));
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 50, 50 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void unlockThresholdHoldsBothWaysAndOnlyAtRelease() {
		LockScreen screen = new LockScreen();
		// The drag crosses the threshold, then falls back to 20 pixels under it before release.
		// Only the release position counts, so nothing is sent.
		drag(screen, Dimens.width / 5 + 1, Dimens.width / 5 - 20);
		assertNull("fell back below the threshold", unlockAction());
		// A leftward drag of the same size also unlocks, so only the size of the offset is
		// compared.
		drag(screen, -Dimens.width / 5 - 1);
		assertEquals("home", unlockAction());
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		// Without isquake in the settings, the unlock leaves the vibrator untouched.
		assertFalse("isquake off", shadowOf(vibrator).isVibrating());
	}

	@Test
	public void shortDragSpringsBackAndTapFlashesHint() {
		LockScreen screen = new LockScreen();
		ClockPanel panel = find(screen.slide, ClockPanel.class);
		touch(screen, MotionEvent.ACTION_DOWN, 10);
		touch(screen, MotionEvent.ACTION_MOVE, 60);
		// The panel follows the finger through a negative right margin, so a 50-pixel move to the
		// right gives -50.
		assertEquals(-50, ((FrameLayout.LayoutParams) panel.getLayoutParams()).rightMargin);
		touch(screen, MotionEvent.ACTION_UP, 60);
		// A release under the threshold puts the margin back to 0 at once and leaves an animation
		// on the panel for the spring back.
		assertEquals(0, ((FrameLayout.LayoutParams) panel.getLayoutParams()).rightMargin);
		assertNotNull(panel.getAnimation());
		assertNull(unlock());

		// By 2000 ms the hint is INVISIBLE, and a tap with no movement shows it again within 400
		// ms.
		idle(2000);
		View hint = text(screen.slide, "Slide  to unlock");
		assertEquals(View.INVISIBLE, hint.getVisibility());
		touch(screen, MotionEvent.ACTION_DOWN, 10);
		touch(screen, MotionEvent.ACTION_UP, 10);
		idle(400);
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void clockAndDateFollowTimeTick() {
		LockScreen screen = new LockScreen();
		// Dimens.dateFormat is static, so the next tick picks up the new pattern without a new
		// screen. The quotes keep "tick" literal.
		Dimens.dateFormat = "'tick' yyyy";
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(10);
		assertNotNull(text(screen.slide, new SimpleDateFormat("'tick' yyyy").format(new Date())));
	}

	@Test
	public void addButtonOpensAndClosesTheOverlay() {
		LockScreen screen = new LockScreen();
		screen.open();
		// Opening hides the container with GONE and shows the overlay tabs and the switch bar.
		assertTrue(screen.slide.opened);
		assertEquals(View.GONE, screen.slide.container.getVisibility());
		assertEquals(View.VISIBLE, text(screen.slide.overlayView, "Theme Store").getVisibility());
		assertEquals(View.VISIBLE, find(screen.slide.overlayView, QuickSwitchBar.class).getVisibility());

		screen.slide.addButton.performClick();
		idle(1500);
		assertFalse(screen.slide.opened);
		assertEquals(View.VISIBLE, screen.slide.container.getVisibility());

		screen.open();
		// onResume stands for the host showing the screen again, and it closes an open overlay.
		screen.root.onResume();
		idle(1500);
		assertFalse("onShow closes it", screen.slide.opened);
		screen.open();
		SettingsPanelView settings = find(screen.slide.overlayView, SettingsPanelView.class);
		// An animation is started here so it can be seen that onPause clears it.
		settings.startAnimation(new AlphaAnimation(0, 1));
		screen.root.onPause();
		assertFalse("onHide closes it", screen.slide.opened);
		assertNull("and pauses the views inside", settings.getAnimation());
	}

	@Test
	public void themeStoreTabOpensTheThemeManager() {
		LockScreen screen = new LockScreen();
		screen.open();
		text(screen.slide.overlayView, "Theme Store").performClick();
		idle(10);
		assertEquals(2, unlock().getIntExtra("type", 0));
		assertEquals("com.evrotia.goscreenlock", unlock().getStringExtra("pkgname"));
		assertEquals("com.evrotia.golocker.diy.themescan.ThemeManageActivity", unlock().getStringExtra("classname"));
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	private static LinearLayout thumbnails(LockScreen screen) {
		// The thumbnail row is the overlay's seventh child, index 6, so a change to the overlay
		// layout moves it.
		return (LinearLayout) screen.slide.overlayView.getChildAt(6);
	}

	@Test
	public void installedThemeIsAppliedOnDismiss() {
		install("com.evrotia.goscreenlock.theme.village");
		LockScreen screen = new LockScreen();
		screen.open();
		// Picking the installed theme at thumbnail 3 sends an unlock with an empty action. The
		// theme is only applied when the root is destroyed.
		thumbnails(screen).getChildAt(3).performClick();
		assertEquals("", unlockAction());
		assertTrue(broadcasts("com.gau.go.launcherex_action_send_to_golock").isEmpty());
		screen.root.onDestroy();
		assertEquals("com.evrotia.goscreenlock.theme.village",
				broadcasts("com.gau.go.launcherex_action_send_to_golock").get(0).getStringExtra("newtheme"));
	}

	@Test
	public void themePickedBeforeOnShowIsNotApplied() {
		install("com.evrotia.goscreenlock.theme.urban");
		LockScreen screen = new LockScreen();
		screen.open();
		thumbnails(screen).getChildAt(0).performClick();
		// An onResume between the pick and onDestroy drops the pending theme, so nothing is
		// applied.
		screen.root.onResume();
		screen.root.onDestroy();
		assertTrue(broadcasts("com.gau.go.launcherex_action_send_to_golock").isEmpty());
	}

	@Test
	public void missingThemeOpensItsStorePage() throws Exception {
		LockScreen screen = new LockScreen();
		screen.open();
		thumbnails(screen).getChildAt(1).performClick();
		// Without the store package installed, the missing theme opens an http details page,
		// carried in a type 3 unlock as the Intent the host should start.
		assertEquals(3, unlock().getIntExtra("type", 0));
		assertEquals("http://play.google.com/store/apps/details?id=com.evrotia.goscreenlock.theme.blossom",
				shared(unlock()).getDataString());

		install("com.android.vending");
		// This second screen is built after the store package is installed, and it sends a market
		// URI aimed at that package instead.
		LockScreen withStore = new LockScreen();
		Thread.sleep(300);
		withStore.open();
		thumbnails(withStore).getChildAt(1).performClick();
		assertEquals("market://details?id=com.evrotia.goscreenlock.theme.blossom", shared(unlock()).getDataString());
		assertEquals("com.android.vending", shared(unlock()).getPackage());
	}

	@Test
	@Config(instrumentedPackages = "com.evrotia.goscreenlock.theme.dodolocean.view.WallpaperPaths")
	public void wallpaperPathsBuiltBeforeStorageIsMountedPointIntoIt() {
		// a sandbox of its own, so the paths are built here, while no storage is mounted
		assertEquals(Environment.MEDIA_REMOVED, Environment.getExternalStorageState());
		// The path starts with the storage directory even though it was built while storage was
		// removed.
		assertTrue(WallpaperPaths.randomBgListPath.startsWith(Environment.getExternalStorageDirectory().getPath() + "/"));
	}

	@Test
	public void onDestroyUnregistersReceiversAndStopsServices() {
		LockScreen screen = new LockScreen();
		// onDestroy unregisters the weather, switch and time tick receivers, then stops the
		// weather and flashlight services in that order.
		screen.root.onDestroy();
		assertFalse(shadowOf(app()).hasReceiverForIntent(
				new Intent("com.evrotia.goscreenlock.theme.dodolocean.weatherdfilter")));
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("ocean_switch_wifi_change")));
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
		assertEquals("com.evrotia.goscreenlock.theme.dodolocean.weather.util.WeatherService",
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals("com.evrotia.goscreenlock.theme.dodolocean.switcher.handler.FlashlightOpenService",
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}
}
