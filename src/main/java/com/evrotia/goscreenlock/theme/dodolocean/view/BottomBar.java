/*
 * Builds the lock screen's bottom strip in code and keeps it current. The constructor lays out two
 * white text views, one for temperature and one for status. The status text is rebuilt from Dimens
 * on creation and on each restore. The temperature is set by the save callback and shown again in
 * the other unit by onTempUnitChanged.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.dodolocean.weather.units.TemperatureConverter;

/**
 * The strip at the lock screen's foot: the current temperature, then the host's missed calls,
 * unread messages and battery level.
 */
public final class BottomBar extends LinearLayout implements
		LockViewCallbacks.SaveStateListener, LockViewCallbacks.RestoreStateListener {
	private TextView temperatureText;
	private TextView statusText;
	/**
	 * False until the first weather arrives, so a unit change alone shows no temperature.
	 */
	private boolean hasWeather;

	public BottomBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(ScreenScale.scaleWidth(40), 0, ScreenScale.scaleWidth(40), 0);

		temperatureText = createText(context);
		// Width 0 with weights 1 and 3: the temperature takes a quarter of the free width and the
		// status three quarters.
		addView(temperatureText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		statusText = createText(context);
		statusText.setGravity(Gravity.RIGHT);
		addView(statusText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
		showStatus();
	}

	private static TextView createText(Context context) {
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.scaleWidth(28));
		text.setTypeface(SlideLockView.helveticaFont);
		return text;
	}

	private void showStatus() {
		// Reads the Dimens counters at call time, so it shows whatever was last stored there.
		statusText.setText("Calls " + Dimens.callCount + "   SMS " + Dimens.smsCount
				+ "   Battery " + Dimens.batteryLevel + "%");
	}

	/**
	 * Shows RootView.currentTemperature (°F) again, converted when RootView.isFahrenheit is false.
	 */
	public void onTempUnitChanged() {
		if (hasWeather) {
			// Example: 68 °F stays 68° when isFahrenheit is true; otherwise (68 - 32) * 5 / 9 = 20
			// gives 20°.
			float temperature = RootView.currentTemperature;
			if (!RootView.isFahrenheit) {
				temperature = TemperatureConverter.convert(temperature);
			}
			temperatureText.setText(Math.round(temperature) + "\u00b0");
		}
	}

	@Override
	public void onSaveState(Bundle options) {
		hasWeather = true;
		// Takes the temperature and its unit text straight from the options and rounds the
		// temperature to a whole number, so 71.6 shows as 72 followed by the unit.
		temperatureText.setText(Math.round(options.getFloat("curr")) + options.getString("unit"));
	}

	@Override
	public void onRestore(Bundle options) {
		showStatus();
	}
}
