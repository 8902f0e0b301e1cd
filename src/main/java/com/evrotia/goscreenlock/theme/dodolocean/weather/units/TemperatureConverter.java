/*
 * Converts Fahrenheit to Celsius in float arithmetic.
 */
package com.evrotia.goscreenlock.theme.dodolocean.weather.units;

public final class TemperatureConverter {

	/**
	 * Fahrenheit to Celsius.
	 */
	public static float convert(float fahrenheit) {
		// Example: 212 gives 100 and 32 gives 0.
		return (fahrenheit - 32) * 5 / 9;
	}
}
