/*
 * Lets the user search cities on the weather server and pick one. A click on the search button
 * sends the trimmed text off the main thread through WeatherService.get and fills the list on the
 * UI thread. A tapped row's index picks the matching key, which is stored with WeatherSettings
 * before a weather refresh is requested and the activity closes.
 */
package com.evrotia.goscreenlock.theme.dodolocean.weather.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.view.RootView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * City picker: searches the weather server's cities by name; the picked city becomes the chosen
 * one and the weather is refreshed for it.
 */
public class AddCityActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText searchField;
	private ArrayAdapter<String> adapter;
	/**
	 * Server keys, in the same order as the adapter's rows. onItemClick relies on the two staying
	 * aligned, which showCities keeps by clearing and filling both together.
	 */
	private final ArrayList<String> keys = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_city);
		searchField = (EditText) findViewById(R.id.city_search);
		findViewById(R.id.city_search_button).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.city_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * The country the search is limited to, null for all.
	 */
	protected String getCountry() {
		return null;
	}

	@Override
	public void onClick(View v) {
		final String text = searchField.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "Enter a city name", Toast.LENGTH_SHORT).show();
			return;
		}
		// The request runs on its own thread because Android forbids network access on the main
		// thread. Results and errors come back through runOnUiThread, the only place views are
		// touched.
		new Thread() {
			@Override
			public void run() {
				try {
					// Example: "New York" becomes cities?q=New+York, and the China picker adds
					// &country=CN.
					String query = "cities?q=" + URLEncoder.encode(text, "UTF-8")
							+ (getCountry() == null ? "" : "&country=" + getCountry());
					final JSONArray cities = new JSONArray(WeatherService.get(AddCityActivity.this, query));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showCities(cities);
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AddCityActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	private void showCities(JSONArray cities) {
		keys.clear();
		adapter.clear();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject city = cities.optJSONObject(i);
			keys.add(city.optString("key"));
			adapter.add(city.optString("name") + ", " + city.optString("country"));
		}
		// An empty answer leaves the list empty and says so.
		if (cities.length() == 0) {
			Toast.makeText(this, "No city found", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WeatherSettings.setCityConfig(this, keys.get(position));
		RootView.reflushWeatherInfo(this, true, false);
		finish();
	}
}
