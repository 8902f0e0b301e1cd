/*
 * Stores and reads the last fetched weather in the private "weather_last" preferences.
 * WeatherService calls save after each successful fetch, and load rebuilds a WeatherInfo from the
 * same keys.
 */
package com.evrotia.goscreenlock.theme.dodolocean.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weather that WeatherService saved last.
 */
public final class WeatherLoader {
	private final Context context;

	public WeatherLoader(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("weather_last", Context.MODE_PRIVATE);
	}

	/**
	 * Null when nothing is saved.
	 */
	public WeatherInfo load() {
		SharedPreferences prefs = prefs();
		// Every save writes "city_key", so its presence alone tells whether anything was saved.
		if (!prefs.contains("city_key")) {
			return null;
		}
		return new WeatherInfo(prefs.getString("city_key", ""), prefs.getString("city_name", ""),
				prefs.getInt("type", 0), prefs.getFloat("curr", 0), prefs.getFloat("high", 0),
				prefs.getFloat("low", 0), null);
	}

	void save(WeatherInfo info) {
		prefs().edit().putString("city_key", info.getCityKey())
				.putString("city_name", info.getCityName())
				.putInt("type", info.getWeatherType())
				.putFloat("curr", info.getCurrentTemp())
				.putFloat("high", info.getHighTemp())
				.putFloat("low", info.getLowTemp()).commit();
	}
}
