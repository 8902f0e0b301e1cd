/*
 * Names the broadcast actions that carry each quick switch's state, plus one array holding all
 * five.
 */
package com.evrotia.goscreenlock.theme.dodolocean.switcher;

/**
 * The actions on which the switch handler reports a switch's state in the "STATUS" extra.
 */
public final class SwitchActions {
	public static final String WIFI = "ocean_switch_wifi_change";
	public static final String GPRS = "ocean_switch_gprs_change";
	public static final String RINGER = "ocean_switch_ringer_change";
	public static final String FLASHLIGHT = "ocean_flash_light_change";
	public static final String BRIGHTNESS = "ocean_switch_brightness_change";

	public static final String[] actions = { WIFI, GPRS, RINGER, FLASHLIGHT, BRIGHTNESS };
}
