/*
 * Keeps the weather options in one private SharedPreferences file, with one key for each option.
 * Each key is read with its own default, so a fresh install gets unit 0, auto-locate 1 and no
 * city. Every setter writes through commit, which finishes the write before it returns, so a
 * getter called next sees the new value. getLocationCount keeps no count of its own and works its
 * answer out from the stored city key.
 */
package com.evrotia.goscreenlock.theme.dodolocean.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weather settings: temperature unit, auto-locate, locate state and the chosen city.
 */
public final class WeatherSettings {

	/**
	 * The city chosen in the city picker; its key is "" when none is chosen.
	 */
	public static final class CityConfig {
		private final String key;

		CityConfig(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Every accessor goes through this one file name, so all the keys below share a single store.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
	}

	/**
	 * 0 = by language, 1 = °F, 2 = °C.
	 */
	public static int getTempUnit(Context context) {
		return prefs(context).getInt("temp_unit", 0);
	}

	public static void setTempUnit(Context context, int unit) {
		prefs(context).edit().putInt("temp_unit", unit).commit();
	}

	/**
	 * 1 = locate the device (the default), 0 = the chosen city.
	 */
	public static int getAutoLocate(Context context) {
		return prefs(context).getInt("auto_locate", 1);
	}

	public static void setAutoLocate(Context context, int autoLocate) {
		prefs(context).edit().putInt("auto_locate", autoLocate).commit();
	}

	public static void setLocateState(Context context, int state) {
		prefs(context).edit().putInt("locate_state", state).commit();
	}

	public static CityConfig getCityConfig(Context context) {
		// The city key defaults to an empty string when none was stored, and getLocationCount
		// relies on that default.
		return new CityConfig(prefs(context).getString("city_key", ""));
	}

	public static void setCityConfig(Context context, String key) {
		prefs(context).edit().putString("city_key", key).commit();
	}

	/**
	 * How many cities are saved: the chosen one, if any.
	 */
	public static int getLocationCount(Context context) {
		// A key of length 0 counts as no city and any other key counts as one, so the result is
		// only ever 0 or 1.
		return getCityConfig(context).getKey().length() == 0 ? 0 : 1;
	}
}
