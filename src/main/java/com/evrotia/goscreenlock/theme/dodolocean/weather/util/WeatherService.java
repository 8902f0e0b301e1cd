/*
 * Keeps the lock screen's weather up to date as a started service. Every refresh, whether from
 * onStartCommand or from the broadcast registered in onCreate, is queued on one worker thread.
 * There, fetch builds a query from the chosen city or the last known location and get asks the
 * server. The result is saved through WeatherLoader and sent out as a success or failure
 * broadcast. onDestroy unregisters the receiver and stops the worker.
 */
package com.evrotia.goscreenlock.theme.dodolocean.weather.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.evrotia.goscreenlock.theme.dodolocean.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the weather of the chosen city, or of the city nearest to the device, from the weather
 * server, saves it for WeatherLoader and broadcasts it to RootView. Runs on start and on each
 * refresh broadcast; a refresh that is not forced is skipped while the last weather is fresh.
 */
public class WeatherService extends Service {
	/**
	 * 30 minutes, i.e. 1,800,000 ms, measured on the elapsed-realtime clock.
	 */
	private static final long FRESH_MILLIS = 30 * 60 * 1000;

	/**
	 * A single thread runs refreshes one after another, so only that thread touches lastUpdate and
	 * two fetches never overlap.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * -1 means no successful fetch yet, so the first unforced refresh always runs.
	 */
	private long lastUpdate = -1;

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh(intent.getBooleanExtra("weather_isforce_reflush", false));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.evrotia.goscreenlock.theme.dodolocean.weatherreflush"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start forces a fetch, whatever the freshness.
		refresh(true);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		// shutdownNow drops queued refreshes and interrupts the worker thread.
		worker.shutdownNow();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void refresh(final boolean force) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Example: with a fetch 10 minutes ago, an unforced refresh returns here without
				// any broadcast; after 31 minutes it fetches again.
				if (!force && lastUpdate >= 0
						&& SystemClock.elapsedRealtime() - lastUpdate < FRESH_MILLIS) {
					return;
				}
				// Success and failure share this action and are told apart by "issucced"; a
				// failure carries only that flag and the message.
				Intent result = new Intent("com.evrotia.goscreenlock.theme.dodolocean.weatherdfilter");
				try {
					WeatherInfo info = fetch();
					new WeatherLoader(WeatherService.this).save(info);
					// Only a successful fetch updates lastUpdate, so after a failure the next
					// unforced refresh tries again at once.
					lastUpdate = SystemClock.elapsedRealtime();
					result.putExtra("issucced", true);
					result.putExtra("msg", "");
					result.putExtra("cityname", info.getCityName());
					result.putExtra("type", info.getWeatherType());
					result.putExtra("curr", info.getCurrentTemp());
					result.putExtra("high", info.getHighTemp());
					result.putExtra("low", info.getLowTemp());
					if (info.getPreview() != null) {
						result.putExtra("preivew", info.getPreview());
					}
				} catch (Exception e) {
					result.putExtra("issucced", false);
					result.putExtra("msg", e.getMessage());
				}
				sendBroadcast(result);
			}
		});
	}

	private WeatherInfo fetch() throws Exception {
		String query;
		// Auto-locate 0 means a chosen city; any other value looks up the city nearest the last
		// known location.
		if (WeatherSettings.getAutoLocate(this) == 0) {
			String key = WeatherSettings.getCityConfig(this).getKey();
			// An empty key, meaning no city has been picked, fails the refresh with this message.
			if (key.length() == 0) {
				throw new IOException("No city chosen");
			}
			query = "weather?key=" + URLEncoder.encode(key, "UTF-8");
		} else {
			Location location = lastKnownLocation();
			if (location == null) {
				throw new IOException("No location");
			}
			// Example: the launcher's location gives nearest?lat=37.77&lon=-122.42.
			query = "nearest?lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
		}
		JSONObject city = new JSONObject(get(this, query));
		// The server's JSON must carry key, name, type, curr, high and low. A missing field throws
		// JSONException, which refresh turns into a failure broadcast.
		return new WeatherInfo(city.getString("key"), city.getString("name"),
				city.getInt("type"), (float) city.getDouble("curr"),
				(float) city.getDouble("high"), (float) city.getDouble("low"), null);
	}

	/**
	 * The newest location that any provider knows, null when none does or none may be asked.
	 */
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location newest = null;
		try {
			// Asks every provider, enabled or not, and keeps the fix with the latest time. A
			// SecurityException ends the search with whatever was found so far.
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
		}
		return newest;
	}

	/**
	 * Asks the weather server (R.string.weather_server) and returns its answer.
	 */
	static String get(Context context, String query) throws IOException {
		HttpURLConnection connection;
		int code;
		try {
			// The server text from resources is joined directly to the query, so it must end where
			// a query can follow.
			connection = (HttpURLConnection) new URL(
					context.getString(R.string.weather_server) + query).openConnection();
			// Five-second connect and read limits keep a silent server from holding the worker for
			// long.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			code = connection.getResponseCode();
		} catch (IOException e) {
			// Connection failures are rethrown with a readable prefix, which ends up in the
			// failure broadcast's message or a toast.
			throw new IOException("No weather server: " + e.getMessage(), e);
		}
		// Any status other than 200 fails, redirects included.
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("The weather server answered " + code);
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever the server declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
			connection.disconnect();
		}
	}
}
