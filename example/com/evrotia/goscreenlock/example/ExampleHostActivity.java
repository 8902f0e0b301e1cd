/*
 * Plays the lock-screen host around the theme's RootView in a full-screen window without a title.
 * onCreate registers the unlock receiver, builds RootView and hands it the launch Intent's extras,
 * or a small default Bundle. Each later lifecycle callback is forwarded to RootView, and onDestroy
 * also unregisters the receiver. An unlock broadcast may start another activity and always ends
 * this one.
 */
package com.evrotia.goscreenlock.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evrotia.goscreenlock.theme.dodolocean.view.RootView;

/**
 * Example host: does the lock-screen host app's part and no more. It shows the theme's RootView
 * full screen, hands it the settings (the Intent's extras), forwards the lifecycle and answers the
 * theme's unlock broadcast.
 */
public class ExampleHostActivity extends Activity {
	private RootView rootView;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the unlock action finishes the activity; the other action in the filter is just
			// logged with its "newtheme" extra.
			if ("com.evrotia.goscreenlock.unlock".equals(intent.getAction())) {
				int type = intent.getIntExtra("type", 0);
				System.out.println("host: unlock type " + type + ", action " + intent.getStringExtra("action")
						+ ", pkgname " + intent.getStringExtra("pkgname")
						+ ", classname " + intent.getStringExtra("classname"));
				// Type 2 names the target activity by package and class name. Type 3 carries a
				// ready Intent parcelled under "shareIntent" inside a Bundle of the same name. For
				// any other type, start stays null and nothing is started.
				Intent start = null;
				if (type == 2) {
					start = new Intent().setClassName(intent.getStringExtra("pkgname"),
							intent.getStringExtra("classname"));
				} else if (type == 3) {
					start = intent.getBundleExtra("shareIntent").getParcelable("shareIntent");
				}
				if (start != null) {
					System.out.println("host: starts " + start);
					startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				finish();
			} else {
				System.out.println("host: new theme " + intent.getStringExtra("newtheme"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Registered before RootView exists, so a broadcast sent while RootView.onStart runs
		// already reaches the receiver.
		IntentFilter filter = new IntentFilter("com.evrotia.goscreenlock.unlock");
		filter.addAction("com.gau.go.launcherex_action_send_to_golock");
		registerReceiver(receiver, filter);

		// A plain launch has no extras, yet RootView still gets a Bundle with a date format, a
		// background index and the weather service switched off.
		Bundle settings = getIntent().getExtras();
		if (settings == null) {
			settings = new Bundle();
			settings.putString("dateformat", "default");
			settings.putInt("lockbg", 0);
			settings.putBoolean("isweatherserviceopened", false);
		}
		rootView = new RootView(this);
		setContentView(rootView);
		rootView.onStart(settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		rootView.onResume();
	}

	@Override
	protected void onPause() {
		// This mirrors onResume: RootView is paused before super.onPause, just as it is resumed
		// after super.onResume.
		rootView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		rootView.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		rootView.onDestroy();
		// Pairs with the registerReceiver in onCreate; a receiver left registered would be leaked
		// when the activity is destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
