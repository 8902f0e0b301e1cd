/*
 * Robolectric tests for the five quick-switch icons on the overlay's QuickSwitchBar, reached by
 * child index. Each test seeds a system shadow, builds a LockScreen so the icons take the starting
 * state, then clicks an icon and checks both the icon and the system setting it changed. On/off
 * switches show their state through image alpha, while the ringer and brightness cycles show it
 * through the drawable resource.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import static com.evrotia.goscreenlock.theme.dodolocean.view.LockScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.dodolocean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.List;

/**
 * The quick switches on the overlay, through the theme's switch handler (the manifest's receiver).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSwitchTest {

	/** Icons: 0 Wi-Fi, 1 mobile data, 2 ringer, 3 flashlight, 4 brightness. */
	private static ImageView icon(LockScreen screen, int index) {
		// The bar is looked up on every call, so a read after a click gets whatever view the bar
		// holds then.
		return (ImageView) find(screen.slide.overlayView, QuickSwitchBar.class).getChildAt(index);
	}

	private static ImageView click(LockScreen screen, int index) {
		icon(screen, index).performClick();
		// Updates reach the icon through the main looper, so it runs for 10 ms before the icon is
		// read again.
		idle(10);
		return icon(screen, index);
	}

	private static int resource(ImageView icon) {
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstReportSetsTheIcons() {
		((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		LockScreen screen = new LockScreen();
		// An off switch is drawn at alpha 92 and an on switch at 255.
		assertEquals(92, icon(screen, 0).getImageAlpha());
		// A silent ringer shows no_bell, and brightness 255 shows brightness_all.
		assertEquals(R.drawable.no_bell, resource(icon(screen, 2)));
		assertEquals(R.drawable.brightness_all, resource(icon(screen, 4)));
	}

	@Test
	public void wifiToggles() {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		LockScreen screen = new LockScreen();
		// Each click flips the real Wi-Fi state and the icon follows: off to on gives 255, then on
		// to off gives 92.
		assertEquals(255, click(screen, 0).getImageAlpha());
		assertTrue(wifi.isWifiEnabled());
		assertEquals(92, click(screen, 0).getImageAlpha());
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void mobileDataToggles() {
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDataEnabled(false);
		LockScreen screen = new LockScreen();
		assertEquals(255, click(screen, 1).getImageAlpha());
		assertTrue(telephony.isDataEnabled());
	}

	@Test
	public void refusedSwitchesOpenSettingsThroughUnlock() {
		// With the phone state permission withheld, a click on the mobile data icon sends a type 3
		// unlock aimed at the settings package instead of a toggle.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// Registers the Wi-Fi settings activity so that a failed Wi-Fi change can name that
		// component.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
		LockScreen screen = new LockScreen();
		// These failure broadcasts each turn into a type 3 unlock carrying a settings Intent.
		app().sendBroadcast(new Intent("ocean_failed_wifi_change"));
		idle(10);
		assertEquals("com.android.settings.wifi.WifiSettings", shared(unlock()).getComponent().getClassName());
		// each failure opens its own screen: nothing of the Wi-Fi one is left
		app().sendBroadcast(new Intent("ocean_failed_ring_change"));
		idle(10);
		// The ringer failure names only the settings package, with no component.
		assertNull(shared(unlock()).getComponent());
		assertEquals("com.android.settings", shared(unlock()).getPackage());
		click(screen, 1);
		assertEquals(3, unlock().getIntExtra("type", 0));
		assertNull(shared(unlock()).getComponent());
		assertEquals("com.android.settings", shared(unlock()).getPackage());
	}

	@Test
	public void ringerMovesSilentNormalVibrate() {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		LockScreen screen = new LockScreen();
		// From normal, the ringer steps to vibrate, then silent, then back to normal, and each
		// step shows its own drawable.
		assertEquals(R.drawable.vibrate, resource(click(screen, 2)));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.no_bell, resource(click(screen, 2)));
		assertEquals(R.drawable.bell, resource(click(screen, 2)));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void brightnessMovesAutoLowHalfFull() throws Exception {
		android.content.ContentResolver settings = app().getContentResolver();
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		LockScreen screen = new LockScreen();
		// Brightness cycles from auto through low, half and full, then back to auto. The low step
		// writes a brightness of 30.
		assertEquals(R.drawable.brightness_low, resource(click(screen, 4)));
		assertEquals(30, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(R.drawable.brightness_half, resource(click(screen, 4)));
		assertEquals(R.drawable.brightness_all, resource(click(screen, 4)));
		assertEquals(R.drawable.brightness_auto, resource(click(screen, 4)));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void flashlightTurnsOnAndGoesOffOnDismiss() throws Exception {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
		CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(cameras).addCamera("0", flash);
		LockScreen screen = new LockScreen();
		// This first run takes the services the screen started on its own, so the next call
		// returns only the ones the click started.
		runStartedServices();
		click(screen, 3);
		// The flashlight service started by the click is created here, and it turns on the torch
		// of camera 0.
		List<Service> torch = runStartedServices();
		idle(10);
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		assertEquals(255, icon(screen, 3).getImageAlpha());

		// onDestroy stops the weather service and then the flashlight service. The torch goes off
		// only when the created instance is itself destroyed.
		screen.root.onDestroy();
		assertTrue(shadowOf(app()).getNextStoppedService().getComponent().getClassName().endsWith("WeatherService"));
		assertTrue(shadowOf(app()).getNextStoppedService().getComponent().getClassName().endsWith("FlashlightOpenService"));
		torch.get(0).onDestroy();
		assertFalse(shadowOf(cameras).getTorchMode("0"));
	}
}
