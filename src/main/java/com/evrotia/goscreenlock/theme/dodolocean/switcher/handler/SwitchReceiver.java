/*
 * Carries out the lock screen's quick switches against the system services and broadcasts each
 * switch's resulting state. onReceive dispatches on the requested switch. Wi-Fi, mobile data,
 * ringer and brightness are changed here, while the flashlight goes through FlashlightOpenService,
 * which calls back into report. Nearly every path ends in a broadcast of either a state or a
 * failure action.
 */
package com.evrotia.goscreenlock.theme.dodolocean.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrotia.goscreenlock.theme.dodolocean.switcher.SwitchActions;

/**
 * Handles QuickSwitchBar's switch broadcast by "switch_state": 0 reports every state, 1 toggles
 * Wi-Fi, 2 mobile data, 3 moves the ringer, 5 hands the flashlight to FlashlightOpenService and 6
 * moves the brightness. Each reports the new state on its SwitchActions action in "STATUS"; a
 * switch that the system refuses sends its failure action instead.
 */
public class SwitchReceiver extends BroadcastReceiver {
	/**
	 * Screen brightness by brightness state: 1 low, 2 half, 3 full (0 is automatic).
	 */
	private static final int[] BRIGHTNESS_LEVELS = { 0, 30, 128, 255 };

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra means 0, a full report; a value without a case, such as 4, does nothing.
		switch (intent.getIntExtra("switch_state", 0)) {
		case 0:
			report(context, SwitchActions.WIFI, wifi(context).isWifiEnabled() ? 1 : 0);
			// Reading the mobile data state may be refused with a SecurityException; the GPRS
			// state is then simply left out of the report.
			try {
				report(context, SwitchActions.GPRS, telephony(context).isDataEnabled() ? 1 : 0);
			} catch (SecurityException e) {
			}
			// The ringer state is AudioManager's own mode value (0 silent, 1 vibrate, 2 normal),
			// not a 0/1 flag.
			report(context, SwitchActions.RINGER, audio(context).getRingerMode());
			// The torch state is not known here, so the service is started without toggling and
			// reports the state itself.
			startFlashlight(context, false);
			report(context, SwitchActions.BRIGHTNESS, brightnessState(context.getContentResolver()));
			break;
		case 1:
			toggleWifi(context);
			break;
		case 2:
			try {
				TelephonyManager telephony = telephony(context);
				boolean enabled = !telephony.isDataEnabled();
				// setDataEnabled needs a privileged permission; when it is refused, the
				// SecurityException becomes the APN failure broadcast.
				telephony.setDataEnabled(enabled);
				report(context, SwitchActions.GPRS, enabled ? 1 : 0);
			} catch (SecurityException e) {
				context.sendBroadcast(new Intent("ocean_failed_apn_change"));
			}
			break;
		case 3:
			// silent -> normal -> vibrate -> silent, as QuickSwitchBar shows it
			AudioManager audio = audio(context);
			int mode = audio.getRingerMode();
			try {
				// Example: a phone in vibrate (1) falls to the last branch and becomes silent (0).
				audio.setRingerMode(mode == AudioManager.RINGER_MODE_SILENT ? AudioManager.RINGER_MODE_NORMAL
						: mode == AudioManager.RINGER_MODE_NORMAL ? AudioManager.RINGER_MODE_VIBRATE
						: AudioManager.RINGER_MODE_SILENT);
				// The mode is read back rather than assumed, so the report shows what the system
				// actually applied.
				report(context, SwitchActions.RINGER, audio.getRingerMode());
			} catch (SecurityException e) {
				// A ringer change can be refused, for example when it would leave Do Not Disturb.
				context.sendBroadcast(new Intent("ocean_failed_ring_change"));
			}
			break;
		case 5:
			startFlashlight(context, true);
			break;
		case 6:
			moveBrightness(context);
			break;
		}
	}

	private static void toggleWifi(Context context) {
		WifiManager wifi = wifi(context);
		boolean enabled = !wifi.isWifiEnabled();
		boolean done;
		try {
			// setWifiEnabled may return false or throw when the system refuses. Both lead to the
			// failure broadcast, with no state report.
			done = wifi.setWifiEnabled(enabled);
		} catch (SecurityException e) {
			done = false;
		}
		if (done) {
			report(context, SwitchActions.WIFI, enabled ? 1 : 0);
		} else {
			context.sendBroadcast(new Intent("ocean_failed_wifi_change"));
		}
	}

	/**
	 * automatic -> low -> half -> full -> automatic; a refused change reports the state unchanged.
	 */
	private static void moveBrightness(Context context) {
		ContentResolver resolver = context.getContentResolver();
		int state = brightnessState(resolver);
		// Example: state 3 (full) gives (3 + 1) % 4 = 0, back to automatic; state 0 gives 1,
		// manual at level 30.
		int next = (state + 1) % BRIGHTNESS_LEVELS.length;
		try {
			// The mode is written first. The level is written only for manual states, so automatic
			// keeps whatever level was last set.
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, next == 0
					? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
					: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			if (next > 0) {
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, BRIGHTNESS_LEVELS[next]);
			}
			state = next;
		} catch (SecurityException e) {
		}
		report(context, SwitchActions.BRIGHTNESS, state);
	}

	private static int brightnessState(ContentResolver resolver) {
		if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			return 0;
		}
		// An unset level counts as 128, i.e. state 2. Levels map by upper bound: up to 30 is state
		// 1, up to 128 is state 2, anything above is state 3. So a level of 100 reads as state 2,
		// and the next move sets 255.
		int level = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, BRIGHTNESS_LEVELS[2]);
		return level <= BRIGHTNESS_LEVELS[1] ? 1 : level <= BRIGHTNESS_LEVELS[2] ? 2 : 3;
	}

	/**
	 * The flashlight service reports the torch's state, after toggling it when asked to.
	 */
	private static void startFlashlight(Context context, boolean toggle) {
		Intent flashlight = new Intent(context, FlashlightOpenService.class);
		flashlight.putExtra("toggle", toggle);
		context.startService(flashlight);
	}

	/**
	 * Package-private so that FlashlightOpenService reports through the same action and "STATUS"
	 * extra.
	 */
	static void report(Context context, String action, int state) {
		Intent intent = new Intent(action);
		intent.putExtra("STATUS", state);
		context.sendBroadcast(intent);
	}

	private static WifiManager wifi(Context context) {
		// Goes through the application context, because a WifiManager taken from another context
		// can leak that context on older Android.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static AudioManager audio(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
}
