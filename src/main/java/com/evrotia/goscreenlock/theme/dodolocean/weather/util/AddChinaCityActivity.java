/*
 * Works like AddCityActivity, but its searches add country=CN to the query.
 */
package com.evrotia.goscreenlock.theme.dodolocean.weather.util;

/**
 * The city picker for a Chinese locale: searches China's cities.
 */
public class AddChinaCityActivity extends AddCityActivity {

	@Override
	protected String getCountry() {
		return "CN";
	}
}
