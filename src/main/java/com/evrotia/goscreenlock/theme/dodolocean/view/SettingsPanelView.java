/*
 * Renders the overlay's weather settings page. It has a header with back and reset buttons, a
 * location section choosing auto-locate or manual city selection, and a temperature section
 * choosing Fahrenheit or Celsius. The chosen option of each pair is drawn white and the other
 * half-transparent white. Choices are saved through WeatherSettings as they change, and the
 * temperature path also sets RootView.isFahrenheit and tells the BottomBar callback. The
 * constructor loads both saved values before any callback can be set, and onSaveState feeds in the
 * city name shown on the location line.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.util.UnlockUtils;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.AddChinaCityActivity;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.AddCityActivity;
import com.evrotia.goscreenlock.theme.dodolocean.weather.util.WeatherSettings;

import java.util.Locale;

/**
 * 设置面板的实现
 */
public final class SettingsPanelView extends FrameLayout implements
		View.OnClickListener, LockViewCallbacks.RestoreStateListener,
		LockViewCallbacks.PauseListener, LockViewCallbacks.SaveStateListener {
	/**
	 * Overlay that the back button returns to through showMainPage.
	 */
	private HomeOverlayView parent;
	private ImageView backButton;
	private ImageView resetButton;
	private TextView locationText;
	private TextView autoLocateText;
	private TextView manualSelectText;
	private TextView fahrenheitText;
	private TextView celsiusText;
	private BottomBar callback;
	/**
	 * Mirrors the saved auto-locate flag, where 1 means on; setAutoLocate keeps the field, the
	 * colours and the saved value together.
	 */
	boolean locationAuto = true;
	/**
	 * 1 for Fahrenheit, 2 for Celsius, and 0 after a reset, when applyTempUnit picks by language.
	 */
	private int tempUnit;

	public SettingsPanelView(Context context, HomeOverlayView view) {
		super(context);

		// head group
		final TextView titleTxt = new TextView(context);
		titleTxt.setTextColor(Color.WHITE);
		titleTxt.setText("Settings");
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenScale.scaleWidth(36));
		titleTxt.setTypeface(SlideLockView.helveticaFont);
		final LayoutParams titleTxtLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		titleTxtLp.topMargin = ScreenScale.scaleHeight(45);
		addView(titleTxt, titleTxtLp);

		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.previous_selected);
		backButton.setOnClickListener(this);
		final LayoutParams backButtonLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		backButtonLp.topMargin = ScreenScale.scaleHeight(30);
		backButtonLp.leftMargin = ScreenScale.scaleWidth(20);
		addView(backButton, backButtonLp);

		resetButton = new ImageView(context);
		resetButton.setImageResource(R.drawable.reset_selected);
		resetButton.setOnClickListener(this);
		final LayoutParams resetButtonLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		resetButtonLp.topMargin = ScreenScale.scaleHeight(30);
		resetButtonLp.rightMargin = ScreenScale.scaleWidth(20);
		addView(resetButton, resetButtonLp);

		// upper group
		locationText = new TextView(context);
		locationText.setTextColor(Color.WHITE);
		locationText.setText("Location : N/A");
		locationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenScale.scaleWidth(36));
		locationText.setSingleLine(true);
		locationText.setWidth(ScreenScale.scaleWidth(380));
		// A long city name is cut with an ellipsis on one line.
		locationText.setEllipsize(TruncateAt.END);
		locationText.setTypeface(SlideLockView.helveticaFont);
		LayoutParams locationTextLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM);
		// Anchored to the bottom edge while the rows below it are anchored to the top, so its gap
		// to them depends on the panel height rather than on a fixed margin.
		locationTextLp.bottomMargin = ScreenScale.scaleHeight(854);
		locationTextLp.leftMargin = ScreenScale.scaleWidth(110);
		addView(locationText, locationTextLp);

		final ImageView deviderMiddle = new ImageView(context);
		deviderMiddle.setImageResource(R.drawable.divider);
		final LayoutParams deviderMiddleLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		deviderMiddleLp.topMargin = ScreenScale.scaleHeight(464);
		addView(deviderMiddle, deviderMiddleLp);

		autoLocateText = new TextView(context);
		autoLocateText.setTextColor(Color.WHITE);
		autoLocateText.setText("Auto-locate");
		autoLocateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenScale.scaleWidth(28));
		autoLocateText.setTypeface(SlideLockView.helveticaFont);
		autoLocateText.setOnClickListener(this);
		LayoutParams autoLocateTextLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		autoLocateTextLp.topMargin = ScreenScale.scaleHeight(502);
		autoLocateTextLp.leftMargin = ScreenScale.scaleWidth(110);
		addView(autoLocateText, autoLocateTextLp);

		manualSelectText = new TextView(context);
		manualSelectText.setTextColor(0x80ffffff);
		manualSelectText.setText("Manually select");
		manualSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenScale.scaleWidth(28));
		manualSelectText.setTypeface(SlideLockView.helveticaFont);
		manualSelectText.setOnClickListener(this);
		LayoutParams manualSelectTextLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		manualSelectTextLp.topMargin = ScreenScale.scaleHeight(502);
		manualSelectTextLp.rightMargin = ScreenScale.scaleWidth(110);
		addView(manualSelectText, manualSelectTextLp);

		final TextView tempUnitTxt = new TextView(context);
		tempUnitTxt.setTextColor(Color.WHITE);
		tempUnitTxt.setText("Temperature scale");
		tempUnitTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenScale.scaleWidth(36));
		tempUnitTxt.setTypeface(SlideLockView.helveticaFont);
		final LayoutParams tempUnitTxtLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM);
		tempUnitTxtLp.bottomMargin = ScreenScale.scaleHeight(565);
		tempUnitTxtLp.leftMargin = ScreenScale.scaleWidth(110);
		addView(tempUnitTxt, tempUnitTxtLp);

		final ImageView deviderBottom = new ImageView(context);
		deviderBottom.setImageResource(R.drawable.divider);
		final LayoutParams deviderBottomLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		deviderBottomLp.topMargin = ScreenScale.scaleHeight(753);
		addView(deviderBottom, deviderBottomLp);

		fahrenheitText = new TextView(context);
		fahrenheitText.setTextColor(Color.WHITE);
		fahrenheitText.setText("°F");
		fahrenheitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenScale.scaleWidth(28));
		fahrenheitText.setTypeface(SlideLockView.helveticaFont);
		fahrenheitText.setOnClickListener(this);
		LayoutParams fahrenheitTextLp = new LayoutParams(
				ScreenScale.scaleHeight(60), ScreenScale.scaleHeight(60),
				Gravity.TOP | Gravity.LEFT);
		fahrenheitTextLp.topMargin = ScreenScale.scaleHeight(791);
		fahrenheitTextLp.leftMargin = ScreenScale.scaleWidth(110);
		addView(fahrenheitText, fahrenheitTextLp);

		celsiusText = new TextView(context);
		celsiusText.setTextColor(0x80ffffff);
		celsiusText.setText("°C");
		celsiusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenScale.scaleWidth(28));
		celsiusText.setTypeface(SlideLockView.helveticaFont);
		celsiusText.setOnClickListener(this);
		final LayoutParams celsiusTextLp = new LayoutParams(
				ScreenScale.scaleHeight(60), ScreenScale.scaleHeight(60),
				Gravity.TOP | Gravity.RIGHT);
		celsiusTextLp.topMargin = ScreenScale.scaleHeight(791);
		celsiusTextLp.rightMargin = ScreenScale.scaleWidth(110);
		addView(celsiusText, celsiusTextLp);

		parent = view;
		tempUnit = WeatherSettings.getTempUnit(context);// 1: F, 2: C
		// For a saved 1 or 2 only the colours change; RootView.isFahrenheit is left untouched and
		// the callback is not called. Any other saved value goes through applyTempUnit.
		if (tempUnit == 1) {
			fahrenheitText.setTextColor(Color.WHITE);
			celsiusText.setTextColor(0x80ffffff);
		} else if (tempUnit == 2) {
			fahrenheitText.setTextColor(0x80ffffff);
			celsiusText.setTextColor(Color.WHITE);
		} else {
			applyTempUnit();
		}
		// Any saved value other than 1 means manual. setAutoLocate then writes the same choice
		// back as 1 or 0.
		locationAuto = WeatherSettings.getAutoLocate(getContext()) == 1;
		setAutoLocate(locationAuto);
	}

	/**
	 * The checks are separate if blocks, but each compares against a different view, so one click
	 * runs one branch.
	 */
	@Override
	public void onClick(final View v) {
		if (v == backButton) {
			parent.showMainPage();
		}

		if (v == autoLocateText) {
			// Only a switch from manual clears the shown city and saves locate state 1. A click
			// while already on auto just repaints and saves again.
			if (!locationAuto) {
				locationText.setText("Location : N/A");
				WeatherSettings.setLocateState(getContext(), 1);
			}
			setAutoLocate(true);
		}

		if (v == manualSelectText) {
			Intent intent = null;
			// Locate state -1 is saved on every click, before the city picker opens. A Chinese
			// locale picks AddChinaCityActivity over AddCityActivity, and the picker is launched
			// through the unlock broadcast.
			WeatherSettings.setLocateState(getContext(), -1);
			if (!UnlockUtils.isChineseLocale(getContext())) {
				intent = new Intent(getContext(), AddCityActivity.class);
			} else {
				intent = new Intent(getContext(), AddChinaCityActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UnlockUtils.sendUnlockBroadcast(getContext(), null, null, intent);
			setAutoLocate(false);
		}

		if (v == fahrenheitText) {
			// Clicking the unit already chosen saves nothing and notifies no one.
			if (tempUnit != 1) {
				tempUnit = 1;
				applyTempUnit();
			}
		}

		if (v == celsiusText) {
			if (tempUnit != 2) {
				tempUnit = 2;
				applyTempUnit();
			}
		}
		if (v == resetButton) {
			// The icon makes one full anticlockwise turn over 800 ms, slowing at the end.
			// fillAfter holds the end angle, which looks the same as the start.
			final RotateAnimation animation = new RotateAnimation(0, -360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(800);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			resetButton.startAnimation(animation);
			// Reset saves 0 rather than the unit the language picks, so the constructor follows
			// the language again on the next load.
			tempUnit = 0;
			applyTempUnit();

			if (!locationAuto) {
				WeatherSettings.setLocateState(getContext(), 1);
			}
			setAutoLocate(true);
			locationText.setText("Location : N/A");
			// Refreshes the weather after the unit and location have been reset.
			RootView.reflushWeatherInfo(getContext(), true, true);
		}
	}

	/**
	 * The one place that keeps locationAuto, the two label colours and the saved 1 or 0 in step.
	 */
	private void setAutoLocate(boolean autoLocate) {
		locationAuto = autoLocate;
		if (locationAuto) {
			autoLocateText.setTextColor(Color.WHITE);
			manualSelectText.setTextColor(0x80ffffff);
		} else {
			autoLocateText.setTextColor(0x80ffffff);
			manualSelectText.setTextColor(Color.WHITE);
		}

		WeatherSettings.setAutoLocate(getContext(), locationAuto ? 1 : 0);
	}

	/**
	 * Recolours the labels, sets RootView.isFahrenheit, saves tempUnit unchanged (0 stays 0) and
	 * notifies the callback once it has been set. With 0, an "en" language acts like 1 and any
	 * other language acts like 2.
	 */
	private void applyTempUnit() {
		if (tempUnit == 1) {
			fahrenheitText.setTextColor(Color.WHITE);
			celsiusText.setTextColor(0x80ffffff);
			RootView.isFahrenheit = true;
		} else if (tempUnit == 2) {
			fahrenheitText.setTextColor(0x80ffffff);
			celsiusText.setTextColor(Color.WHITE);
			RootView.isFahrenheit = false;
		} else {
			String language = Locale.getDefault().getLanguage();
			if (language.equalsIgnoreCase("en")) {
				fahrenheitText.setTextColor(Color.WHITE);
				celsiusText.setTextColor(0x80ffffff);
				RootView.isFahrenheit = true;
			} else {
				fahrenheitText.setTextColor(0x80ffffff);
				celsiusText.setTextColor(Color.WHITE);
				RootView.isFahrenheit = false;
			}
		}
		WeatherSettings.setTempUnit(getContext(), tempUnit);
		// The callback is still null during the constructor's own call.
		if (null != callback) {
			callback.onTempUnitChanged();
		}
	}

	/**
	 * Keeps nothing from a restored state.
	 */
	@Override
	public void onRestore(Bundle savedState) {
	}

	@Override
	public void onPause() {
		// Clears only the panel's own animation; the per-child scale-ins are cleared by
		// HomeOverlayView.onPause.
		clearAnimation();
	}

	public void setCallback(BottomBar callback) {
		this.callback = callback;
	}

	/**
	 * Reads the city name from the bundle it is handed and shows it. With no "cityname" entry,
	 * getString returns null and the line reads "Location : null".
	 */
	@Override
	public void onSaveState(Bundle outState) {
		String cityname = outState.getString("cityname");
		locationText.setText("Location : " + cityname);
	}
}
