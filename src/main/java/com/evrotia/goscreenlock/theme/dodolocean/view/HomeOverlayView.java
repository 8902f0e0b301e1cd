/*
 * Builds the home overlay of the lock screen. It is a dimmed full-screen frame holding a row of
 * three tabs, a quick-switch bar between two dividers and a row of four theme thumbnails, plus a
 * settings panel and a wallpaper selector that share the same space. Every part starts hidden:
 * showMainPage or showMainWithAnimation reveals the main rows, and the wallpaper and settings tabs
 * swap those rows for one full-screen panel. SettingsPanelView calls showMainPage to come back. A
 * thumbnail click either records an installed theme as pending or opens its store page, and the
 * pending theme is broadcast only if onDismiss runs before onDetach clears mApplied.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.util.UnlockUtils;

import java.util.List;

/**
 * 首页的总视图
 */
public final class HomeOverlayView extends FrameLayout implements View.OnClickListener,
		LockViewCallbacks.DismissListener, LockViewCallbacks.PauseListener,
		LockViewCallbacks.DetachListener {
	/**
	 * Source of the add button that is toggled on page changes, and of the bottom bar that the
	 * settings panel notifies when the temperature unit changes.
	 */
	private SlideLockView mController;

	private LinearLayout mTabRow;
	private TextView mThemestoreTab;
	private TextView mWallpaperTab;
	private TextView mSettingTab;
	private LinearLayout mThumbnailRow;
	private QuickSwitchBar mSwitchBar;
	private ThemeThumbnail mUrban;
	private ThemeThumbnail mBlossom;
	private ThemeThumbnail mOcean;
	private ThemeThumbnail mVillage;
	private WallpaperSelectorView wallpaperSelector;
	private SettingsPanelView mSettingsView;
	private ImageView mUpLine;
	private ImageView mDownLine;
	/**
	 * Theme package chosen on a thumbnail click. It is only sent out in onDismiss, and only while
	 * mApplied is still true.
	 */
	private String mPendingTheme;
	/**
	 * Set by a click on an installed theme and cleared in onDetach. onDismiss needs it true, so a
	 * detach before dismissal drops the pending theme.
	 */
	private boolean mApplied = false;
	/**
	 * Written by the thread started in the constructor and read on the click path in
	 * buildMarketIntent; volatile makes the write visible across threads. Until that scan finishes
	 * it reads false, so an early click gets the web store link.
	 */
	private volatile boolean mHasPlayStore;

	public HomeOverlayView(Context context, SlideLockView controller) {
		super(context);
		// An alpha of 0xb4 (180 of 255) gives black about 71 percent opaque, dimming whatever lies
		// behind the overlay.
		setBackgroundColor(0xb4000000);
		mController = controller;

		// top tab
		final LayoutParams tabParams = new LayoutParams(
				ScreenScale.scaleWidth(570), ScreenScale.scaleHeight(300),
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// In a FrameLayout a centred child moves by topMargin minus bottomMargin, so the tabs sit
		// 300 scaled units above centre. The thumbnails sit 300 below it and the switch bar sits
		// in between.
		tabParams.bottomMargin = ScreenScale.scaleHeight(300);
		mTabRow = new LinearLayout(getContext());
		mTabRow.setOrientation(LinearLayout.HORIZONTAL);
		mTabRow.setGravity(Gravity.CENTER_VERTICAL);
		mTabRow.setVisibility(View.GONE);
		addView(mTabRow, tabParams);

		mThemestoreTab = new TextView(getContext());
		{
			mThemestoreTab.setTextColor(Color.WHITE);
			mThemestoreTab.setText("Theme Store");
			mThemestoreTab.setGravity(Gravity.CENTER);
			// Sizes are raw pixels from the width scale, so labels grow with the screen and ignore
			// the system font-size setting.
			mThemestoreTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ScreenScale.scaleWidth(28));
			mThemestoreTab.setTypeface(SlideLockView.helveticaFont);
			Drawable top = getResources().getDrawable(
					R.drawable.theme_store_selected);
			// setCompoundDrawables draws with the bounds already on the drawable, so the 120 by
			// 120 scaled square must be set first or the icon would have no size.
			top.setBounds(0, 0, ScreenScale.scaleWidth(120),
					ScreenScale.scaleWidth(120));
			mThemestoreTab.setCompoundDrawablePadding(ScreenScale
					.scaleWidth(20));
			mThemestoreTab.setCompoundDrawables(null, top, null, null);
			mThemestoreTab.setOnClickListener(this);
		}

		mWallpaperTab = new TextView(getContext());
		{
			mWallpaperTab.setTextColor(Color.WHITE);
			mWallpaperTab.setText("Wallpaper");
			mWallpaperTab.setGravity(Gravity.CENTER);
			mWallpaperTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ScreenScale.scaleWidth(28));
			mWallpaperTab.setTypeface(SlideLockView.helveticaFont);
			Drawable top = getResources().getDrawable(
					R.drawable.wallpaper_selected);
			top.setBounds(0, 0, ScreenScale.scaleWidth(120),
					ScreenScale.scaleWidth(120));
			mWallpaperTab
					.setCompoundDrawablePadding(ScreenScale.scaleWidth(20));
			mWallpaperTab.setCompoundDrawables(null, top, null, null);
			mWallpaperTab.setOnClickListener(this);
		}

		mSettingTab = new TextView(getContext());
		{
			mSettingTab.setTextColor(Color.WHITE);
			mSettingTab.setText("Settings");
			mSettingTab.setGravity(Gravity.CENTER);
			mSettingTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ScreenScale.scaleWidth(28));
			mSettingTab.setTypeface(SlideLockView.helveticaFont);
			Drawable top = getResources().getDrawable(
					R.drawable.settings_selected);
			top.setBounds(0, 0, ScreenScale.scaleWidth(120),
					ScreenScale.scaleWidth(120));
			mSettingTab.setCompoundDrawablePadding(ScreenScale.scaleWidth(20));
			mSettingTab.setCompoundDrawables(null, top, null, null);
			mSettingTab.setOnClickListener(this);
		}

		// Each tab is 190 scaled units wide, so the three fill the 570-unit tab row exactly.
		addTab(mThemestoreTab);
		addTab(mWallpaperTab);
		addTab(mSettingTab);

		mUpLine = new ImageView(context);
		mUpLine.setImageResource(R.drawable.divider);
		LayoutParams upLine = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// The two dividers sit 120 scaled units above and below centre, framing the switch bar.
		upLine.bottomMargin = ScreenScale.scaleHeight(120);
		mUpLine.setVisibility(View.GONE);
		addView(mUpLine, upLine);

		mSwitchBar = new QuickSwitchBar(context);
		// Centred with no margin and 150 units tall, so it fits between the dividers placed 120
		// units above and below centre.
		final LayoutParams switchBarParams = new LayoutParams(
				ScreenScale.scaleWidth(520), ScreenScale.scaleHeight(150),
				Gravity.CENTER);
		mSwitchBar.setVisibility(View.GONE);
		addView(mSwitchBar, switchBarParams);

		mSettingsView = new SettingsPanelView(context, this);
		// The bottom bar receives the settings panel's temperature-unit notices.
		mSettingsView.setCallback(mController.getBottomBar());
		final LayoutParams settingsParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		mSettingsView.setVisibility(View.GONE);
		addView(mSettingsView, settingsParams);
		
		// A FrameLayout draws later children on top, so this full-screen selector would cover the
		// settings panel if both were visible.
		wallpaperSelector = new WallpaperSelectorView(context, this);
		final LayoutParams wallpaperParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		wallpaperSelector.setVisibility(View.GONE);
		this.addView(wallpaperSelector, wallpaperParams);

		// bottom thumbnail
		mDownLine = new ImageView(context);
		mDownLine.setImageResource(R.drawable.divider);
		LayoutParams downLine = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		downLine.topMargin = ScreenScale.scaleHeight(120);
		mDownLine.setVisibility(View.GONE);
		addView(mDownLine, downLine);

		final LayoutParams thumbnailParamsContainer = new LayoutParams(
				ScreenScale.scaleWidth(700), ScreenScale.scaleHeight(300),
				Gravity.CENTER);
		// Four thumbnails of 155 units take 620 of the 700-unit row, leaving 40 units on each
		// side.
		thumbnailParamsContainer.topMargin = ScreenScale.scaleHeight(300);

		mThumbnailRow = new LinearLayout(context);
		mThumbnailRow.setOrientation(LinearLayout.HORIZONTAL);
		mThumbnailRow.setGravity(Gravity.CENTER);
		mThumbnailRow.setVisibility(View.GONE);
		addView(mThumbnailRow, thumbnailParamsContainer);

		mUrban = new ThemeThumbnail(context, R.drawable.theme_urban);
		mUrban.setOnClickListener(this);
		mBlossom = new ThemeThumbnail(context, R.drawable.theme_blossom);
		mBlossom.setOnClickListener(this);
		mOcean = new ThemeThumbnail(context, R.drawable.theme_ocean);
		mOcean.setOnClickListener(this);
		mVillage = new ThemeThumbnail(context, R.drawable.theme_village);
		mVillage.setOnClickListener(this);

		addThemeView(mUrban);
		addThemeView(mBlossom);
		addThemeView(mOcean);
		addThemeView(mVillage);

		// This package scan runs off the UI thread, while the thumbnails built just above still
		// scan on the UI thread for their own covers.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				mHasPlayStore = isPackageInstalled(getContext(),
						"com.android.vending");
			}
		};
		new Thread(r).start();
	}

	/**
	 * Both sides use the width scale, keeping the 155 by 210 shape the same on every screen.
	 */
	private void addThemeView(ThemeThumbnail view) {
		if (null == view) {
			return;
		}
		final LayoutParams lp = new LayoutParams(
				ScreenScale.scaleWidth(155), ScreenScale.scaleWidth(210));
		view.setLayoutParams(lp);
		mThumbnailRow.addView(view);
	}

	private void addTab(TextView textView) {
		if (textView == null) {
			return;
		}
		LayoutParams params = new LayoutParams(
				ScreenScale.scaleWidth(190), LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		mTabRow.addView(textView);
	}

	/**
	 * Theme preview with a half-transparent dark cover and a corner icon. For the three themes
	 * other than ocean, the cover appears only when that theme's package is not installed.
	 */
	private final class ThemeThumbnail extends FrameLayout {
		private ImageView imageView;
		private FrameLayout downloadContainer;
		private ImageView mDownloadTips;

		public ThemeThumbnail(Context context, int resid) {
			super(context);
			imageView = new ImageView(context);
			imageView.setImageResource(resid);
			// The 132-unit image is centred in the 155-unit thumbnail, leaving 11.5 units of gap
			// on each side.
			FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(
					ScreenScale.scaleWidth(132),
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			addView(imageView, imageLp);

			downloadContainer = new FrameLayout(context);
			downloadContainer.setBackgroundColor(0x80000000);
			downloadContainer.setVisibility(View.GONE);
			FrameLayout.LayoutParams downloadContainerLp = new FrameLayout.LayoutParams(
					ScreenScale.scaleWidth(132),
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			addView(downloadContainer, downloadContainerLp);

			mDownloadTips = new ImageView(context);
			mDownloadTips.setImageResource(R.drawable.download);
			LayoutParams downloadTipsLp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT | Gravity.BOTTOM);
			downloadTipsLp.bottomMargin = ScreenScale.scaleWidth(5);
			downloadTipsLp.rightMargin = ScreenScale.scaleWidth(10);
			downloadContainer.addView(mDownloadTips, downloadTipsLp);

			// Each check scans the full installed-package list on the calling thread, so building
			// the four thumbnails costs three scans.
			if (resid == R.drawable.theme_urban) {
				if (!isPackageInstalled(context,
						"com.evrotia.goscreenlock.theme.urban")) {
					downloadContainer.setVisibility(View.VISIBLE);
				}
			}
			if (resid == R.drawable.theme_blossom) {
				if (!isPackageInstalled(context,
						"com.evrotia.goscreenlock.theme.blossom")) {
					downloadContainer.setVisibility(View.VISIBLE);
				}
			}
			if (resid == R.drawable.theme_ocean) {
				// the current theme is always marked as applied
				downloadContainer.setVisibility(View.VISIBLE);
				mDownloadTips.setImageResource(R.drawable.applying);
			}
			if (resid == R.drawable.theme_village) {
				if (!isPackageInstalled(context,
						"com.evrotia.goscreenlock.theme.village")) {
					downloadContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Returns from a sub-page without animation. It shows the add button and the main rows, and
	 * hides both panels.
	 */
	public void showMainPage() {
		mController.showAddButton();
		mSwitchBar.setVisibility(View.VISIBLE);
		mTabRow.setVisibility(View.VISIBLE);
		mThumbnailRow.setVisibility(View.VISIBLE);
		mUpLine.setVisibility(View.VISIBLE);
		mDownLine.setVisibility(View.VISIBLE);

		mSettingsView.setVisibility(View.GONE);
		wallpaperSelector.setVisibility(View.GONE);
	}

	/**
	 * Each branch ends in return, so only the first matching view acts.
	 */
	@Override
	public void onClick(View v) {
		if (v == mThemestoreTab) {
			// Opens the theme manager by package and class name; the overlay keeps its current
			// page.
			UnlockUtils.sendUnlockBroadcast(getContext(),
					"com.evrotia.goscreenlock",
					"com.evrotia.golocker.diy.themescan.ThemeManageActivity",
					null);

			return;
		}
		if (v == mWallpaperTab) {
			
			mController.hideAddButton();
			mSwitchBar.setVisibility(View.GONE);
			mTabRow.setVisibility(View.GONE);
			mThumbnailRow.setVisibility(View.GONE);
			mUpLine.setVisibility(View.GONE);
			mDownLine.setVisibility(View.GONE);

			wallpaperSelector.setVisibility(View.VISIBLE);
			wallpaperSelector.fadeInVisibleItems();

			return;

		}

		if (v == mSettingTab) {
			mController.hideAddButton();
			mSwitchBar.setVisibility(View.GONE);
			mTabRow.setVisibility(View.GONE);
			mThumbnailRow.setVisibility(View.GONE);
			mUpLine.setVisibility(View.GONE);
			mDownLine.setVisibility(View.GONE);

			mSettingsView.setVisibility(View.VISIBLE);
			// Each settings child scales in 80 ms after the one before, e.g. the fifth child (i =
			// 4) starts at 320 ms.
			for (int i = 0; i < mSettingsView.getChildCount(); i++) {
				final View child = mSettingsView.getChildAt(i);
				final Animation anim = createScaleAnimation(80 * i);
				child.startAnimation(anim);
			}

			return;
		}

		// For these three thumbnails, an installed theme is only recorded here, and the broadcast
		// that switches to it is sent later from onDismiss. A missing theme instead opens its
		// store page through sendUnlockBroadcast.
		if (v == mVillage) {
			// handle open or download logic
			if (isPackageInstalled(getContext(),
					"com.evrotia.goscreenlock.theme.village")) {
				mApplied = true;
				UnlockUtils.sendActionBroadcast(getContext(), "");
				mPendingTheme = "com.evrotia.goscreenlock.theme.village";
			} else {
				UnlockUtils.sendUnlockBroadcast(getContext(), null, null,
						buildMarketIntent("com.evrotia.goscreenlock.theme.village"));
			}

			return;

		}
		if (v == mUrban) {
			// handle open or download logic
			if (isPackageInstalled(getContext(),
					"com.evrotia.goscreenlock.theme.urban")) {
				mApplied = true;
				mPendingTheme = "com.evrotia.goscreenlock.theme.urban";
				UnlockUtils.sendActionBroadcast(getContext(), "");
			} else {
				UnlockUtils.sendUnlockBroadcast(getContext(), null, null,
						buildMarketIntent("com.evrotia.goscreenlock.theme.urban"));
			}

			return;

		}
		if (v == mBlossom) {
			// handle open or download logic
			if (isPackageInstalled(getContext(),
					"com.evrotia.goscreenlock.theme.blossom")) {
				mApplied = true;
				mPendingTheme = "com.evrotia.goscreenlock.theme.blossom";
				UnlockUtils.sendActionBroadcast(getContext(), "");
			} else {
				UnlockUtils.sendUnlockBroadcast(getContext(), null, null,
						buildMarketIntent("com.evrotia.goscreenlock.theme.blossom"));
			}

			return;

		}
	}

	/**
	 * Unlike showMainPage, it leaves the add button and both panels as they are, and scales each
	 * row's children in at staggered offsets.
	 */
	public void showMainWithAnimation() {
		mSwitchBar.setVisibility(View.VISIBLE);
		mTabRow.setVisibility(View.VISIBLE);
		mThumbnailRow.setVisibility(View.VISIBLE);
		mUpLine.setVisibility(View.VISIBLE);
		mDownLine.setVisibility(View.VISIBLE);

		// The three rows appear in a staggered order. Tabs start at 0/100/200 ms, switch bar
		// children at 300 + 70·i, and thumbnails at 450/520/590/660 ms.
		for (int i = 0; i < mTabRow.getChildCount(); i++) {
			final View child = mTabRow.getChildAt(i);
			final Animation anim = createScaleAnimation(100 * i);
			child.startAnimation(anim);
		}
		for (int i = 0; i < mSwitchBar.getChildCount(); i++) {
			final View child = mSwitchBar.getChildAt(i);
			final Animation anim = createScaleAnimation(300 + 70 * i);
			child.startAnimation(anim);
		}
		for (int i = 0; i < mThumbnailRow.getChildCount(); i++) {
			final View child = mThumbnailRow.getChildAt(i);
			final Animation anim = createScaleAnimation(450 + 70 * i);
			child.startAnimation(anim);
		}
	}

	/**
	 * Hides only the main rows; the add button and the panels keep their state.
	 */
	public void hideMainPage() {
		mSwitchBar.setVisibility(View.GONE);
		mTabRow.setVisibility(View.GONE);
		mThumbnailRow.setVisibility(View.GONE);
		mUpLine.setVisibility(View.GONE);
		mDownLine.setVisibility(View.GONE);
	}

	/**
	 * Scales from zero to full size about the view centre over 500 ms. The overshoot interpolator
	 * briefly passes full size before settling back.
	 */
	private static Animation createScaleAnimation(int offset) {
		final Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(500);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setStartOffset(offset);
		return anim;
	}

	/**
	 * Stops any running scale-in on the panel children and hides both panels before pausing the
	 * switch bar. The main rows keep whatever visibility they had.
	 */
	@Override
	public void onPause() {
		for (int i = 0; i < mSettingsView.getChildCount(); i++) {
			mSettingsView.getChildAt(i).clearAnimation();
		}
		mSettingsView.setVisibility(View.GONE);
		for (int i = 0; i < wallpaperSelector.getChildCount(); i++) {
			wallpaperSelector.getChildAt(i).clearAnimation();
		}
		wallpaperSelector.setVisibility(View.GONE);
		mSwitchBar.onPause();
	}

	/**
	 * Does the same panel clean-up as onPause without pausing the switch bar. It also clears
	 * mApplied so a later onDismiss sends nothing, while mPendingTheme keeps its value.
	 */
	@Override
	public void onDetach() {
		for (int i = 0; i < mSettingsView.getChildCount(); i++) {
			mSettingsView.getChildAt(i).clearAnimation();
		}
		mSettingsView.setVisibility(View.GONE);
		for (int i = 0; i < wallpaperSelector.getChildCount(); i++) {
			wallpaperSelector.getChildAt(i).clearAnimation();
		}
		wallpaperSelector.setVisibility(View.GONE);
		mApplied = false;
	}

	private Intent buildMarketIntent(String packageName) {
		Intent marketIntent = null;
		try {
			if (mHasPlayStore) {
				final Uri uri = Uri.parse("market://details?id=" + packageName);
				marketIntent = new Intent(Intent.ACTION_VIEW, uri);
				marketIntent.setPackage("com.android.vending");
			} else {
				final Uri uri = Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ packageName);
				marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			}
		} catch (Exception e) {
			final Uri uri = Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ packageName);
			marketIntent = new Intent(Intent.ACTION_VIEW, uri);
		}
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return marketIntent;
	}

	/**
	 * Compares names against every package listed with GET_UNINSTALLED_PACKAGES, which also lists
	 * apps removed with their data kept, so such a theme counts as installed. Any exception while
	 * listing yields false.
	 */
	private static boolean isPackageInstalled(Context context,
			final String packageName) {
		final PackageManager pm = context.getPackageManager();
		boolean res = false;
		try {
			final List<PackageInfo> packs = pm
					.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo pi : packs) {
				if (pi.packageName.equals(packageName)) {
					res = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Sends the pending theme package as the "newtheme" extra; any exception from sending is
	 * dropped.
	 */
	@Override
	public void onDismiss() {
		if (mPendingTheme != null) {
			if (mApplied) {
				try {
					Intent intent = new Intent(
							"com.gau.go.launcherex_action_send_to_golock");
					intent.putExtra("newtheme", mPendingTheme);
					getContext().sendBroadcast(intent);
				} catch (Exception e) {
				}
			}
		}
	}
}
