/*
 * Immutable holder for one weather report, passed from WeatherService to WeatherLoader and into
 * the result broadcast.
 */
package com.evrotia.goscreenlock.theme.dodolocean.weather.util;

/**
 * One city's weather; temperatures in °F.
 */
public final class WeatherInfo {
	private final String cityKey;
	private final String cityName;
	private final int weatherType;
	private final float currentTemp;
	private final float highTemp;
	private final float lowTemp;
	/**
	 * Kept as given, not copied, so getPreview returns the very array handed in; WeatherService
	 * and WeatherLoader always pass null.
	 */
	private final byte[] preview;

	public WeatherInfo(String cityKey, String cityName, int weatherType, float currentTemp,
			float highTemp, float lowTemp, byte[] preview) {
		this.cityKey = cityKey;
		this.cityName = cityName;
		this.weatherType = weatherType;
		this.currentTemp = currentTemp;
		this.highTemp = highTemp;
		this.lowTemp = lowTemp;
		this.preview = preview;
	}

	public String getCityKey() {
		return cityKey;
	}

	public String getCityName() {
		return cityName;
	}

	public int getWeatherType() {
		return weatherType;
	}

	public float getCurrentTemp() {
		return currentTemp;
	}

	public float getHighTemp() {
		return highTemp;
	}

	public float getLowTemp() {
		return lowTemp;
	}

	/**
	 * Null when there is none.
	 */
	public byte[] getPreview() {
		return preview;
	}
}
