/*
 * Top-level lock screen view that takes lifecycle and monitor bundles from the host, keeps shared
 * state in Dimens and static fields, and forwards weather and background choices to a single
 * SlideLockView child. onStart must run first. It creates that child, picks a background, and
 * shows weather either from cached WeatherLoader data or from the host's bundle. A receiver
 * registered at construction feeds later weather pushes. Temperatures are flagged as Fahrenheit
 * until the settings trigger TemperatureConverter, which clears the flag. onDestroy unregisters
 * the receiver and stops WeatherService.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.dodolocean.util.DisplayUtils;
import com.evrotia.goscreenlock.theme.dodolocean.util.LogUtils;
import com.evrotia.goscreenlock.theme.dodolocean.util.ResourceRecycler;
import com.evrotia.goscreenlock.theme.dodolocean.util.SettingsFlags;
import com.evrotia.goscreenlock.theme.dodolocean.weather.units.TemperatureConverter;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.WeatherInfo;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.WeatherLoader;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.WeatherService;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.WeatherSettings;

import java.util.Locale;
import java.util.Random;

public class RootView extends FrameLayout {
	/**
	 * Built-in backgrounds; index values 0 to 2 from the theme settings select one of these
	 * directly.
	 */
	private int[] backgroundResIds = {R.drawable.bg,R.drawable.bg_2,R.drawable.bg_3};
    private BroadcastReceiver weatherReceiver;
	/**
	 * Created only in onStart. onMonitor, onResume and updateBG dereference it without a null
	 * check, so they need onStart to have run with non-null params.
	 */
	private SlideLockView backgroundView = null;

	/**
	 * Rounded from the raw incoming temperature before any conversion, so it stays in source units
	 * even when converted values are displayed.
	 */
	public static int currentTemperature = 0;
	public static boolean isFahrenheit = true;
    /**
     * 设置默认背景
     */
    public static int backgroundIndex = 0;

	public RootView(Context context) {
		super(context);
		init(context);
	}
    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

		// Sizes and display metrics are loaded before the receiver is set up; onStart reloads
		// Dimens again before sizing the child.
		Dimens.load(context);
        DisplayUtils.resetDensity(context);
		// Receives weather pushes for the whole life of the view; it is registered here and
		// unregistered only in onDestroy.
		weatherReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                //天气数据更新
                if ("com.evrotia.goscreenlock.theme.dodolocean.weatherdfilter".equals(intent.getAction())) {
                    // Extras are read without a null check, so any broadcast with this action must
                    // carry extras.
                    boolean issucced = intent.getExtras().getBoolean("issucced");
                    String msg = intent.getExtras().getString("msg");
                    String weatherCity = intent.getExtras().getString("cityname");
                    LogUtils.logDebug(null, "RootView onReceive weatherCity : " + weatherCity);
                    int type = intent.getExtras().getInt("type");
                    float curr = intent.getExtras().getFloat("curr");
                    float high = intent.getExtras().getFloat("high");
                    float low = intent.getExtras().getFloat("low");
                    // For example, curr 71.6 gives currentTemperature 72 regardless of the unit
                    // chosen below.
                    currentTemperature = Math.round(curr);
                    int mode = WeatherSettings.getTempUnit(getContext());
                    isFahrenheit = true;
                    // Converts when the unit mode is 2, or when the mode is 0 and the default
                    // language is not English. Any other case keeps the raw values and
                    // isFahrenheit true. For example, mode 0 on a German-language device converts,
                    // while mode 0 with English does not.
                    if (mode == 2
                            || (mode == 0 && !Locale.getDefault()
                            .getLanguage().equalsIgnoreCase("en"))) {
                        curr = TemperatureConverter.convert(curr);
                        high = TemperatureConverter.convert(high);
                        low = TemperatureConverter.convert(low);
                        isFahrenheit = false;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("issucced", issucced);
                    bundle.putString("msg", msg);
                    bundle.putString("cityname", weatherCity);
                    bundle.putInt("type", type);
                    bundle.putFloat("curr", curr);
                    bundle.putFloat("high", high);
                    bundle.putFloat("low", low);
                    // The unit text is the degree sign alone; Celsius versus Fahrenheit is carried
                    // only by isFahrenheit.
                    bundle.putString("unit", "\u00b0");
                    // The key is read and written with the same spelling, so the preview bytes
                    // pass through unchanged.
                    byte[] preView = intent.getExtras().getByteArray("preivew");
                    if (preView != null) {
                        bundle.putByteArray("preivew", preView);
                    }
                    // A failed update is dropped, and the child keeps the weather it last
                    // received.
                    if (issucced) {
                        sendWeatherToView(bundle);
                    }
                }
            }
        };
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrotia.goscreenlock.theme.dodolocean.weatherdfilter");
        // The receiver is registered on the view's context, and onDestroy unregisters it from the
        // same context.
        getContext().registerReceiver(weatherReceiver, intentFilter);

		// Preview mode starts off; a "themepreview" monitor bundle can turn it on.
		Dimens.isThemePreview = false;

    }

	/**
	 * Only when SettingsFlags.themeEnabled is set, the background comes from a random entry of the
	 * comma-separated ThemeSetProvider.sBgIndexs list.
	 */
	public void updateBG(int index) {
		if(SettingsFlags.themeEnabled){
			ThemeSetProvider.loadSettings(getContext());
			String[] bgIndexTexts = ThemeSetProvider.sBgIndexs.split(",");
			int[] bgIndex = new int[bgIndexTexts.length];
			LogUtils.logDebug(null," ThemeSetProvider.sBgIndexs = " + ThemeSetProvider.sBgIndexs);
			for (int i = 0; i < bgIndex.length; i++) {
				try {
					bgIndex[i] = Integer.parseInt(bgIndexTexts[i]);
				} catch (NumberFormatException e) {
					// An entry that cannot be parsed becomes -1, which falls back to the first
					// built-in background.
					bgIndex[i] = -1;
				}
			}
			// ran picks an entry position, and the same position selects the path in sBgPath, so
			// the two lists run in parallel. For example, with sBgIndexs "0,3" and sBgPath
			// "a.png,b.png", ran 1 gives 3 and loads b.png.
			int ran = new Random().nextInt(bgIndexTexts.length);
			int in = bgIndex[ran];

			if (in < 0) {
				LogUtils.logDebug(null,"settingBackground 3");
				backgroundView.setBgResource(backgroundResIds[0]);
			} else if (in < 3){
				LogUtils.logDebug(null,"settingBackground 4");
				backgroundView.setBgResource(backgroundResIds[in]);
			} else {
				LogUtils.logDebug(null,"settingBackground 5");
				String[] bgPaths = ThemeSetProvider.sBgPath.split(",");
				LogUtils.logDebug(null," ThemeSetProvider.sBgPath = " + ThemeSetProvider.sBgPath);
				// When the path list is shorter than the index list, the first built-in background
				// is used.
				if (ran < bgPaths.length) {
					LogUtils.logDebug(null,"settingBackground path = " + bgPaths[ran]);
					try {
						Drawable drawable = Drawable.createFromPath(bgPaths[ran]);
						if (drawable != null) {
							backgroundView.setBgDrawable(drawable);
						} else {
							// createFromPath returns null for a file that is unreadable or not an
							// image, so the default background is used instead.
							backgroundView.setBgResource(backgroundResIds[0]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LogUtils.logDebug(null,"settingBackground 7");
					backgroundView.setBgResource(backgroundResIds[0]);
				}
			}
		}
	}


    /**
     * Dispatches on the "type" string, which must be present; counts and battery values come from
     * the int "param". Every bundle, whatever its type, is then passed to the child's
     * restoreState.
     */
    public void onMonitor(Bundle params) {
        String type = params.getString("type");
        if (type.equals("call")) {
			Dimens.callCount = params.getInt("param");
        } else if (type.equals("sms")) {
			Dimens.smsCount = params.getInt("param");
        } else if (type.equals("weather")) {
            updateWeather(params);
        } else if (type.equals("batterystate")) {
			Dimens.batteryState = params.getInt("param");
		} else if (type.equals("batterylevel")) {
			Dimens.batteryLevel = params.getInt("param");
		} else if (type.equals("themepreview")) {
			// Any nonzero param turns preview mode on.
			Dimens.isThemePreview = params.getInt("param") != 0;
        }
		backgroundView.restoreState(params);
    }

	public void onShow() {
		Log.d("rootview","onShow.....");
	}

    public void onStart(Bundle params) {
        // Null params do nothing, so backgroundView stays null.
        if (params != null) {
			isFahrenheit = true;

			Dimens.isDisplayDate = params.getBoolean("isdisplaydate");
			String dateFormat = params.getString("dateformat");
			// "default" maps to the pattern "MMMM  d" (full month name, two spaces, day of month);
			// any other value is used as given.
			Dimens.dateFormat = "default".equals(dateFormat) ?  "MMMM  d" : dateFormat;
			Dimens.isLockSound = params.getBoolean("islocksound");
			Dimens.isUnlockSound = params.getBoolean("isunlocksound");
			Dimens.isQuake = params.getBoolean("isquake");
			Dimens.time24 = params.getInt("istime24");
			Dimens.callCount = params.getInt("call");
			Dimens.smsCount = params.getInt("sms");
			backgroundIndex = params.getInt("lockbg");
			Dimens.isFullScreen = params.getBoolean("isfullscreen");
			Dimens.batteryState = params.getInt("batterystate");
			Dimens.batteryLevel = params.getInt("batterylevel");
            // Reloaded after the flags above are set and before the child is sized with
            // Dimens.width and Dimens.height.
            Dimens.load(getContext());
            boolean isweatherserviceopened = params.getBoolean("isweatherserviceopened");
            // Each call creates and adds another SlideLockView and replaces the reference to the
            // previous one.
            backgroundView = new SlideLockView(getContext());
            addView(backgroundView, Dimens.width, Dimens.height);
            updateBG(backgroundIndex);
			backgroundView.onCreate();

            // When the host says its weather service is not running, cached weather is shown at
            // once and WeatherService is started to refresh it. Otherwise the host's bundle
            // already carries the current values.
            if (!isweatherserviceopened) {
                WeatherLoader loader = new WeatherLoader(getContext());
                WeatherInfo info = loader.load();
                if (info != null) {
                    String weatherCity = info.getCityName();
                    LogUtils.logDebug(null, "RootView onStart weatherCity : " + weatherCity);
                    int type = info.getWeatherType();
                    float curr = info.getCurrentTemp();
                    float high = info.getHighTemp();
                    float low = info.getLowTemp();
                    currentTemperature = Math.round(curr);
                    int mode = WeatherSettings.getTempUnit(getContext());
                    if (mode == 2
                            || (mode == 0 && !Locale.getDefault()
                            .getLanguage().equalsIgnoreCase("en"))) {
                        curr = TemperatureConverter.convert(curr);
                        high = TemperatureConverter.convert(high);
                        low = TemperatureConverter.convert(low);
                        isFahrenheit = false;
                    }
                    LogUtils.logDebug(null, "curr =" + curr + "high = " + high + " low = " + low + "unit : \u00b0");
                    Bundle bundle = new Bundle();
                    // Cached data is always passed on as a successful update.
                    bundle.putBoolean("issucced", true);
                    bundle.putString("msg", "");
                    bundle.putString("cityname", weatherCity);
                    bundle.putInt("type", type);
                    bundle.putFloat("curr", curr);
                    bundle.putFloat("high", high);
                    bundle.putFloat("low", low);
                    bundle.putString("unit", "\u00b0");
                    byte[] previewData = info.getPreview();
                    if (null != previewData) {
                        bundle.putByteArray("preivew", previewData);
                    }

                    // With manual location, cached data is shown only if it belongs to the
                    // configured city key. With auto location, it is shown only when no saved
                    // locations exist.
                    boolean isAutoLocation = (WeatherSettings.getAutoLocate(getContext()) == 1);
                    boolean isLocationExist = WeatherSettings.getLocationCount(getContext()) > 0;

                    if (!isAutoLocation) {
                        if (WeatherSettings.getCityConfig(getContext()).getKey().equalsIgnoreCase(info.getCityKey())) {
                            sendWeatherToView(bundle);
                        }
                    } else {
                        if (!isLocationExist) {
                            sendWeatherToView(bundle);
                        }
                    }
                }

                // The service is started even when no cached weather was found.
                Intent weatherService = new Intent();
                weatherService.setClass(getContext(), WeatherService.class);
                getContext().startService(weatherService);
            } else {
                updateWeather(params);
            }
        }
    }

	public void onResume() {
		// Needs the child that onStart creates.
		Dimens.isResumed = true;
		backgroundView.onShow();
	}
	
	public void onPause() {
		Dimens.isResumed = false;
        // Requests a refresh that is not forced every time the lock screen pauses.
        reflushWeatherInfo(getContext(), false ,false);
		if(backgroundView != null){
			backgroundView.onHide();
		}
	}

	public void onStop() {
		Dimens.isResumed = false;
	}
	public void onDestroy() {
		// Unregistering a receiver twice throws, so onDestroy must run at most once per view.
		ResourceRecycler.getInstance().recycle();
		ThemeSetProvider.release();
        getContext().unregisterReceiver(weatherReceiver);

        Intent weatherService = new Intent();
		weatherService.setClass(getContext(), WeatherService.class);
		getContext().stopService(weatherService);
		if(backgroundView != null){
			backgroundView.onThemeChanged();
		}
	}

    /**
     * Reads the host's key names (weathertype, currtemperature and so on) and re-emits them under
     * the receiver's names (type, curr and so on). Unlike the receiver path, it adds no success
     * flag or preview.
     */
    private void updateWeather(Bundle params) {
        String weatherCity = params.getString("cityname");
        int type = params.getInt("weathertype");
        float curr = params.getFloat("currtemperature");
        float high = params.getFloat("hightemperature");
        float low = params.getFloat("lowtemperature");
        int mode = WeatherSettings.getTempUnit(getContext());
        currentTemperature = Math.round(curr);
        isFahrenheit = true;
        if (mode == 2
                || (mode == 0 && !Locale.getDefault()
                .getLanguage().equalsIgnoreCase("en"))) {
            curr = TemperatureConverter.convert(curr);
            high = TemperatureConverter.convert(high);
            low = TemperatureConverter.convert(low);
            isFahrenheit = false;
        }

        Bundle bundle = new Bundle();
        bundle.putString("cityname", weatherCity);
        bundle.putInt("type", type);
        bundle.putFloat("curr", curr);
        bundle.putFloat("high", high);
        bundle.putFloat("low", low);
        bundle.putString("unit", "\u00b0");

		sendWeatherToView(bundle);
    }

    /**
     * All weather paths end here; before onStart creates the child, the bundle is dropped.
     */
    final void sendWeatherToView(Bundle params) {
		if (backgroundView != null) {
			backgroundView.saveState(params);
		}
    }

    /**
     *<br>功能简述:刷新天气信息
     */
    public static void reflushWeatherInfo(Context context, boolean isForce, boolean isForceAllCity){
        // A null context sends nothing; isForce and isForceAllCity travel under separate boolean
        // keys.
        if(context != null){
            Intent intent = new Intent("com.evrotia.goscreenlock.theme.dodolocean.weatherreflush");
            Bundle bundle = new Bundle();
            bundle.putBoolean("weather_isforce_reflush", isForce);
            bundle.putBoolean("weather_isforce_reflush_ingenor_all_section", isForceAllCity);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

}
