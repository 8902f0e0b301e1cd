/*
 * Builds a row of five quick toggles (Wi-Fi, mobile data, ringer, flashlight, brightness) that
 * talk to the switch handlers only through broadcasts. A click sends a switch_state code and
 * updates its icon at once: 1 Wi-Fi, 2 data, 3 ringer, 5 flashlight, 6 brightness. statusReceiver
 * then sets icons and fields from the reported state. Code 0, sent 200 ms after construction, asks
 * for the initial status of every item. failureReceiver turns a failed change into a request to
 * open the matching Settings screen, clickableReceiver re-enables icons, and the host must call
 * onDismiss once to unregister all three.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.switcher.SwitchActions;
import com.evrotia.goscreenlock.theme.dodolocean.switcher.handler.FlashlightOpenService;
import com.evrotia.goscreenlock.theme.dodolocean.util.UnlockUtils;

public final class QuickSwitchBar extends LinearLayout implements
		View.OnClickListener, LockViewCallbacks.DismissListener,
		LockViewCallbacks.PauseListener, LockViewCallbacks.SuspendListener {

	private ImageView wifiIcon;
	private ImageView gprsIcon;
	private ImageView ringerIcon;
	private ImageView flashlightIcon;
	private ImageView brightnessIcon;

	/**
	 * These mirror the last known state, shown as alpha 255 for on and 92 for off; clicks flip
	 * them before any status confirms the change.
	 */
	private boolean wifiEnabled;
	private boolean gprsEnabled;
	private boolean flashlightEnabled;

	// 0 = silent, 1 = vibrate, 2 = normal
	private int ringerMode;
	/**
	 * Index n matches brightness status code n, and the order gives the click cycle: auto, low,
	 * half, all, then back to auto.
	 */
	private int[] brightnessResIds = new int[] { R.drawable.brightness_auto,
			R.drawable.brightness_low, R.drawable.brightness_half,
			R.drawable.brightness_all };
	/**
	 * Holds a resource id from brightnessResIds, not an index; it starts at 0 and matches an entry
	 * only after a brightness status has arrived.
	 */
	private int currentBrightnessRes;

	private BroadcastReceiver statusReceiver;
	private BroadcastReceiver failureReceiver;
	private BroadcastReceiver clickableReceiver;

	public QuickSwitchBar(Context context) {
		super(context);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		wifiIcon = new ImageView(context);
		wifiIcon.setImageResource(R.drawable.wifi_on);
		// Alpha 92 of 255 is the dimmed off look, kept until status arrives.
		wifiIcon.setAlpha(92);
		wifiIcon.setOnClickListener(this);

		gprsIcon = new ImageView(context);
		gprsIcon.setImageResource(R.drawable.apn_on);
		gprsIcon.setAlpha(92);
		gprsIcon.setOnClickListener(this);

		ringerIcon = new ImageView(context);
		ringerIcon.setImageResource(R.drawable.vibrate);
		ringerIcon.setOnClickListener(this);

		flashlightIcon = new ImageView(context);
		flashlightIcon.setImageResource(R.drawable.flashlight_on);
		flashlightIcon.setAlpha(92);
		// only enable this item on the device with flashlight
		boolean isEnabled = getContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		// Without a listener the ImageView is not clickable, so on devices without a camera flash
		// this icon stays dim and inert.
		if (isEnabled) {
			flashlightIcon.setOnClickListener(this);
		}

		brightnessIcon = new ImageView(context);
		brightnessIcon.setImageResource(R.drawable.brightness_half);
		brightnessIcon.setOnClickListener(this);

		addIconView(wifiIcon);
		addIconView(gprsIcon);
		addIconView(ringerIcon);
		addIconView(flashlightIcon);
		addIconView(brightnessIcon);

		// Runs at least 200 ms later; registerReceivers below has run synchronously by then, so
		// replies to this status request are caught.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				// get initial status for all items.
				try {
					sendSwitchBroadcast(0);
				} catch (Exception e) {
				}
			}

		}, 200);

		registerReceivers(context);
	}

	private void addIconView(final ImageView icon) {
		if (null != icon) {
			// Weight 1.0 on every icon shares spare width evenly; width and height scale
			// separately from the 720 by 1280 reference.
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					ScreenScale.scaleWidth(50), ScreenScale.scaleHeight(50), 1.0f);
			icon.setLayoutParams(iconParams);
			addView(icon);
		}
	}

	private void sendSwitchBroadcast(int state) {
		// Every command uses this one action, and the handler tells them apart by the switch_state
		// extra.
		Intent intent = new Intent("com.evrotia.goscreenlock.theme.dodolocean.switch");
		Bundle bundle = new Bundle();
		bundle.putInt("switch_state", state);
		intent.putExtras(bundle);
		getContext().sendBroadcast(intent);
	}

	private void registerReceivers(Context context) {
		// Initial system status receiver.
		IntentFilter iFilter = new IntentFilter();
		// Listens on every action in SwitchActions.actions but reacts only to the five action
		// names tested below.
		for (int i = 0, count = SwitchActions.actions.length; i < count; i++) {
			iFilter.addAction(SwitchActions.actions[i]);
		}
		statusReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				try {
					if (extras != null) {
						// A missing STATUS key reads as 0, which the branches below treat as off,
						// silent or auto brightness.
						int state = extras.getInt("STATUS");
						if (intent.getAction().equals("ocean_switch_wifi_change")) {
							if (wifiIcon == null) {
								return;
							}
							if (1 == state) {
								wifiIcon.setAlpha(255);
								wifiEnabled = true;
							} else {
								wifiIcon.setAlpha(92);
								wifiEnabled = false;
							}
						} else if (intent.getAction().equals(
								"ocean_switch_gprs_change")) {
							if (gprsIcon == null) {
								return;
							}
							if (1 == state) {
								gprsIcon.setAlpha(255);
								gprsEnabled = true;
							} else {
								gprsIcon.setAlpha(92);
								gprsEnabled = false;
							}
						} else if (intent.getAction().equals(
								"ocean_flash_light_change")) {
							if (null == flashlightIcon) {
								return;
							}
							if (1 == state) {
								flashlightIcon.setAlpha(255);
								flashlightEnabled = true;
							} else {
								flashlightIcon.setAlpha(92);
								flashlightEnabled = false;
							}
						} else if (intent.getAction().equals(
								"ocean_switch_ringer_change")) {
							if (ringerIcon == null) {
								return;
							}
							// Codes outside 0 to 2 leave both the icon and ringerMode unchanged.
							if (state == 0) {
								ringerIcon.setImageResource(R.drawable.no_bell);
								ringerMode = 0;
							} else if (2 == state) {
								ringerIcon.setImageResource(R.drawable.bell);
								ringerMode = 2;
							} else if (1 == state) {
								ringerIcon.setImageResource(R.drawable.vibrate);
								ringerMode = 1;
							}
						} else if (intent.getAction().equals(
								"ocean_switch_brightness_change")) {
							if (null == brightnessIcon) {
								return;
							}
							// State n selects brightnessResIds[n]; values outside 0 to 3 change
							// nothing.
							if (state == 0) {
								brightnessIcon
										.setImageResource(brightnessResIds[0]);
								currentBrightnessRes = brightnessResIds[0];
							} else if (1 == state) {
								brightnessIcon
										.setImageResource(brightnessResIds[1]);
								currentBrightnessRes = brightnessResIds[1];
							} else if (3 == state) {
								brightnessIcon
										.setImageResource(brightnessResIds[3]);
								currentBrightnessRes = brightnessResIds[3];
							} else if (2 == state) {
								brightnessIcon
										.setImageResource(brightnessResIds[2]);
								currentBrightnessRes = brightnessResIds[2];
							}
						}
					}
				} catch (Exception e) {
				}

			}
		};
		context.registerReceiver(statusReceiver, iFilter);

		// Register failure receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ocean_failed_wifi_change");
		filter.addAction("ocean_failed_apn_change");
		filter.addAction("ocean_failed_bluth_change");
		filter.addAction("ocean_failed_ring_change");
		failureReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent failure) {
				// Starts empty, and each branch points it at Settings: the Wi-Fi or Bluetooth
				// screen when getActivityLabel does not return "none" for it, otherwise just the
				// Settings package.
				final Intent intent = new Intent();
				try {
					if (failure.getAction().equals("ocean_failed_wifi_change")) {
						if (!UnlockUtils.getActivityLabel(getContext(),
								"com.android.settings", "com.android.settings.wifi.WifiSettings")
								.equalsIgnoreCase("none")) {
							intent.setClassName("com.android.settings",
									"com.android.settings.wifi.WifiSettings");
						} else {
							intent.setPackage("com.android.settings");
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else if (failure.getAction().equals("ocean_failed_apn_change")
							|| failure.getAction().equals("ocean_failed_ring_change")) {
						intent.setPackage("com.android.settings");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else if (failure.getAction().equals(
							"ocean_failed_bluth_change")) {
						if (!UnlockUtils.getActivityLabel(getContext(),
								"com.android.settings", "com.android.settings.bluetooth.BluetoothSettings")
								.equalsIgnoreCase("none")) {
							intent.setClassName("com.android.settings",
									"com.android.settings.bluetooth.BluetoothSettings");
						} else {
							intent.setPackage("com.android.settings");
						}
					}

					// Reached for every registered failure action; UnlockUtils.sendUnlockBroadcast
					// receives the intent built above together with two nulls.
					UnlockUtils.sendUnlockBroadcast(getContext(), null, null, intent);

				} catch (Exception e) {
				}
			}
		};
		context.registerReceiver(failureReceiver, filter);

		// Register the receiver to set the switch clickable.
		IntentFilter clickableFilter = new IntentFilter();
		clickableFilter.addAction("ocean_failed_wifi_clickable");
		clickableFilter.addAction("ocean_failed_apn_clickable");
		clickableFilter.addAction("ocean_failed_bluth_clickable");
		clickableFilter.addAction("ocean_failed_ring_clickable");
		clickableReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Restores clicks on the Wi-Fi or mobile-data icon when the matching action
				// arrives.
				if (intent.getAction().equals("ocean_failed_wifi_clickable")) {
					wifiIcon.setClickable(true);
				} else if (intent.getAction().equals("ocean_failed_apn_clickable")) {
					gprsIcon.setClickable(true);
				}
			}
		};
		context.registerReceiver(clickableReceiver, clickableFilter);
	}

	@Override
	public void onClick(View v) {
		// Each branch sends its command first and then updates the icon right away; a later status
		// broadcast overwrites that state with the reported one.
		if (v == wifiIcon) {
			sendSwitchBroadcast(1);
			wifiEnabled = !wifiEnabled;
			if (wifiEnabled) {
				wifiIcon.setAlpha(255);
			} else {
				wifiIcon.setAlpha(92);
			}
		} else if (v == gprsIcon) {
			sendSwitchBroadcast(2);
			gprsEnabled = !gprsEnabled;
			if (gprsEnabled) {
				gprsIcon.setAlpha(255);
			} else {
				gprsIcon.setAlpha(92);
			}
		} else if (v == flashlightIcon) {
			sendSwitchBroadcast(5);
			flashlightEnabled = !flashlightEnabled;
			if (flashlightEnabled) {
				flashlightIcon.setAlpha(255);
			} else {
				flashlightIcon.setAlpha(92);
			}
		} else if (v == ringerIcon) {
			sendSwitchBroadcast(3);
			// Cycle is silent to normal to vibrate to silent; entering vibrate also calls
			// UnlockUtils.vibrate2.
			if (ringerMode == 0) {
				ringerMode = 2;
				ringerIcon.setImageResource(R.drawable.bell);
			} else if (ringerMode == 1) {
				ringerMode = 0;
				ringerIcon.setImageResource(R.drawable.no_bell);
			} else if (ringerMode == 2) {
				ringerMode = 1;
				ringerIcon.setImageResource(R.drawable.vibrate);
				UnlockUtils.vibrate2(getContext());
			}
		} else if (v == brightnessIcon) {
			sendSwitchBroadcast(6);
			// The next step is found by comparing resource ids; while currentBrightnessRes is
			// still 0 no branch matches, so the command is sent but the icon stays as is.
			if (currentBrightnessRes == brightnessResIds[0]) {
				currentBrightnessRes = brightnessResIds[1];
				brightnessIcon.setImageResource(brightnessResIds[1]);
			} else if (currentBrightnessRes == brightnessResIds[1]) {
				currentBrightnessRes = brightnessResIds[2];
				brightnessIcon.setImageResource(brightnessResIds[2]);
			} else if (currentBrightnessRes == brightnessResIds[2]) {
				currentBrightnessRes = brightnessResIds[3];
				brightnessIcon.setImageResource(brightnessResIds[3]);
			} else if (currentBrightnessRes == brightnessResIds[3]) {
				currentBrightnessRes = brightnessResIds[0];
				brightnessIcon.setImageResource(brightnessResIds[0]);
			}
		}
	}

	@Override
	public void onDismiss() {
		// Each receiver was registered once in the constructor, so this must run exactly once; a
		// second call makes unregisterReceiver throw.
		getContext().unregisterReceiver(statusReceiver);
		getContext().unregisterReceiver(failureReceiver);
		getContext().unregisterReceiver(clickableReceiver);
		
		//stop FlashlightOpenService
		Intent flashlightOpen = new Intent();
		flashlightOpen.setClass(getContext(), FlashlightOpenService.class);
		getContext().stopService(flashlightOpen);
	}

	@Override
	public void onSuspend() {
		// Starts FlashlightOpenService while the lock view is suspended; onDismiss stops the same
		// service.
		Intent flashlightOpen = new Intent();
		flashlightOpen.setClass(getContext(), FlashlightOpenService.class);
		getContext().startService(flashlightOpen);
	}

	@Override
	public void onPause() {
		// Switches an active flashlight off by sending the same toggle code as a click, leaving
		// the icon dimmed and flashlightEnabled false.
		if (flashlightEnabled) {
			sendSwitchBroadcast(5);
			flashlightEnabled = !flashlightEnabled;
			if (flashlightEnabled) {
				flashlightIcon.setAlpha(255);
			} else {
				flashlightIcon.setAlpha(92);
			}
		}
	}

}
