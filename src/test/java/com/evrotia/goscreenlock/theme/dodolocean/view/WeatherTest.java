package com.evrotia.goscreenlock.theme.dodolocean.view;

import static com.evrotia.goscreenlock.theme.dodolocean.view.LockScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.AddChinaCityActivity;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.AddCityActivity;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.WeatherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * Weather jobs; the city pickers and WeatherService ask the stub weather server (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private static String temperature(LockScreen screen) {
		return ((android.widget.TextView) screen.slide.getBottomBar().getChildAt(0)).getText().toString();
	}

	private static Bundle hostWeather(float fahrenheit) {
		Bundle weather = new Bundle();
		weather.putString("type", "weather");
		weather.putString("cityname", "Host City");
		weather.putFloat("currtemperature", fahrenheit);
		return weather;
	}

	private static void chooseCity(String key) {
		WeatherSettings.setAutoLocate(app(), 0);
		WeatherSettings.setCityConfig(app(), key);
	}

	@Test
	public void serviceWeatherReachesTheBarAndSettingsAndIsShownAtNextStart() throws Exception {
		chooseCity("fr-par");
		final LockScreen screen = new LockScreen();
		runStartedServices();
		waitFor(() -> temperature(screen).equals("55\u00b0"));
		assertEquals("55\u00b0", temperature(screen));
		assertNotNull(text(screen.slide.overlayView, "Location : Paris"));

		// the weather is fresh: only a forced refresh asks again
		String result = "com.evrotia.goscreenlock.theme.dodolocean.weatherdfilter";
		RootView.reflushWeatherInfo(app(), false, false);
		idle(10);
		Thread.sleep(500);
		assertEquals(1, broadcasts(result).size());
		RootView.reflushWeatherInfo(app(), true, false);
		waitFor(() -> broadcasts(result).size() == 2);
		assertEquals(2, broadcasts(result).size());

		assertEquals("55\u00b0", temperature(new LockScreen()));
		WeatherSettings.setCityConfig(app(), "gb-lon");
		assertEquals("saved weather of another city", "", temperature(new LockScreen()));
	}

	@Test
	public void locatedCityWeatherAndFailureWithoutLocation() throws Exception {
		LockScreen screen = new LockScreen();
		runStartedServices();
		waitFor(() -> !broadcasts("com.evrotia.goscreenlock.theme.dodolocean.weatherdfilter").isEmpty());
		Intent failed = broadcasts("com.evrotia.goscreenlock.theme.dodolocean.weatherdfilter").get(0);
		assertFalse(failed.getBooleanExtra("issucced", true));
		assertEquals("No location", failed.getStringExtra("msg"));
		assertEquals("", temperature(screen));

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(35.6);
		location.setLongitude(139.7);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		LockScreen located = new LockScreen();
		runStartedServices();
		waitFor(() -> temperature(located).equals("59\u00b0"));
		assertEquals("59\u00b0", temperature(located));
	}

	@Test
	public void unitFollowsTheSettingAndTheLanguage() {
		LockScreen screen = new LockScreen();
		int[] modes = { 1, 2, 0, 0 };
		Locale[] locales = { Locale.FRENCH, Locale.ENGLISH, Locale.ENGLISH, Locale.FRENCH };
		String[] shown = { "50\u00b0", "10\u00b0", "50\u00b0", "10\u00b0" };
		Locale before = Locale.getDefault();
		try {
			for (int i = 0; i < modes.length; i++) {
				WeatherSettings.setTempUnit(app(), modes[i]);
				Locale.setDefault(locales[i]);
				screen.root.onMonitor(hostWeather(50));
				assertEquals("mode " + modes[i] + " " + locales[i], shown[i], temperature(screen));
			}
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void hostWeatherIsShownTheSameWay() {
		Bundle settings = settings();
		settings.putAll(hostWeather(68));
		settings.putBoolean("isweatherserviceopened", true);
		LockScreen screen = new LockScreen(settings);
		assertEquals("68\u00b0", temperature(screen));
		assertNotNull(text(screen.slide.overlayView, "Location : Host City"));
		for (Intent started : shadowOf(app()).getAllStartedServices()) {
			assertFalse(started.getComponent().getClassName().endsWith("WeatherService"));
		}
	}

	@Test
	public void monitorValuesReachDimensAndTheBar() {
		LockScreen screen = new LockScreen();
		String[] types = { "call", "sms", "batterylevel" };
		for (int i = 0; i < types.length; i++) {
			Bundle monitor = new Bundle();
			monitor.putString("type", types[i]);
			monitor.putInt("param", 2 + i);
			screen.root.onMonitor(monitor);
		}
		assertEquals(4, Dimens.batteryLevel);
		assertNotNull(text(screen.slide.getBottomBar(), "Calls 2   SMS 3   Battery 4%"));
	}

	@Test
	public void settingsPageSwitchesUnitAndLocationModeAndResets() {
		LockScreen screen = new LockScreen();
		WeatherSettings.setTempUnit(app(), 1);
		screen.root.onMonitor(hostWeather(50));
		screen.open();
		text(screen.slide.overlayView, "Settings").performClick();
		text(screen.slide.overlayView, "\u00b0C").performClick();
		assertEquals(2, WeatherSettings.getTempUnit(app()));
		assertEquals("10\u00b0", temperature(screen));

		text(screen.slide.overlayView, "Manually select").performClick();
		assertEquals(0, WeatherSettings.getAutoLocate(app()));
		assertEquals(AddCityActivity.class.getName(), shared(unlock()).getComponent().getClassName());

		find(screen.slide.overlayView, SettingsPanelView.class).getChildAt(2).performClick();
		assertEquals(0, WeatherSettings.getTempUnit(app()));
		assertEquals(1, WeatherSettings.getAutoLocate(app()));
		Intent refresh = broadcasts("com.evrotia.goscreenlock.theme.dodolocean.weatherreflush").get(0);
		assertTrue(refresh.getBooleanExtra("weather_isforce_reflush", false));

		find(screen.slide.overlayView, SettingsPanelView.class).getChildAt(1).performClick();
		assertEquals(android.view.View.GONE, find(screen.slide.overlayView, SettingsPanelView.class).getVisibility());
	}

	@Test
	public void cityPickerFindsAndSavesACityAndRefusesAnEmptySearch() throws Exception {
		AddCityActivity picker = Robolectric.buildActivity(AddCityActivity.class).setup().get();
		picker.findViewById(R.id.city_search_button).performClick();
		assertEquals("Enter a city name", ShadowToast.getTextOfLatestToast());

		((android.widget.EditText) picker.findViewById(R.id.city_search)).setText("PAR");
		picker.findViewById(R.id.city_search_button).performClick();
		ListView list = picker.findViewById(R.id.city_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("Paris, FR", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		assertEquals("fr-par", WeatherSettings.getCityConfig(app()).getKey());
		assertTrue(picker.isFinishing());
		assertTrue(broadcasts("com.evrotia.goscreenlock.theme.dodolocean.weatherreflush").get(0)
				.getBooleanExtra("weather_isforce_reflush", false));
	}

	@Test
	public void chinaCityPickerSearchesChinasCities() throws Exception {
		AddCityActivity picker = Robolectric.buildActivity(AddChinaCityActivity.class).setup().get();
		((android.widget.EditText) picker.findViewById(R.id.city_search)).setText("an");
		picker.findViewById(R.id.city_search_button).performClick();
		ListView list = picker.findViewById(R.id.city_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Shanghai, CN", list.getAdapter().getItem(0));
	}
}
