/*
 * Builds a started activity, puts a RootView in it and takes it through onStart and onResume the
 * way the host would, then keeps the SlideLockView that the root holds as its first child. Static
 * helpers run the main looper on the sandbox clock, replay started services, filter recorded
 * broadcasts and search view trees depth first. Tests build one instance per screen but query the
 * shared Application shadow. Broadcasts and services from earlier screens in the same test
 * therefore stay in the records.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Test helper: a lock screen driven as the host drives it, and the device's records.
 */
final class LockScreen {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final RootView root = new RootView(activity);
	final SlideLockView slide;

	LockScreen(Bundle settings) {
		// storage is mounted, as the example device has it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.setContentView(root);
		// Settings reach the root only through onStart. The slide view is read as child 0 only
		// after both onStart and onResume have run.
		root.onStart(settings);
		root.onResume();
		slide = (SlideLockView) root.getChildAt(0);
		// Posted work from start and resume gets 300 ms of looper time before any test touches the
		// screen.
		idle(300);
	}

	LockScreen() {
		this(settings());
	}

	static Bundle settings() {
		Bundle settings = new Bundle();
		settings.putString("dateformat", "default");
		return settings;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, for five seconds at the most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round sleeps 50 ms of real time for other threads and then advances the looper 50
		// ms, and 100 rounds make the five-second cap. When the condition never holds the loop
		// ends quietly, so callers assert afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(50);
		}
	}

	/** Creates and starts the services that were started, as the device does. */
	static List<Service> runStartedServices() throws Exception {
		List<Service> services = new ArrayList<Service>();
		// Drains the queue of started-service Intents. Each one is built from its component class
		// name, created and given one start command, so its create and start work runs here.
		for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null;) {
			services.add(Robolectric.buildService(Class.forName(started.getComponent().getClassName())
					.asSubclass(Service.class), started).create().startCommand(0, 1).get());
		}
		return services;
	}

	static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	/** The last unlock broadcast, null when none was sent. */
	static Intent unlock() {
		List<Intent> unlocks = broadcasts("com.evrotia.goscreenlock.unlock");
		// Broadcasts are recorded in send order, so the last matching entry is the newest unlock.
		return unlocks.isEmpty() ? null : unlocks.get(unlocks.size() - 1);
	}

	/** The Intent that an unlock broadcast of type 3 asks the host to start. */
	static Intent shared(Intent unlock) {
		return unlock.getBundleExtra("shareIntent").getParcelable("shareIntent");
	}

	/** The first view of the subtree, parent before children, that matches. */
	static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		// A view that is not a group ends the loop at once. Each child's whole subtree is searched
		// before the next sibling.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static <T extends View> T find(View view, Class<T> type) {
		// cast lets a null result through, so a missing view gives null instead of throwing.
		return type.cast(find(view, type::isInstance));
	}

	static TextView text(View view, String text) {
		// The match is on the exact full text, doubled spaces included.
		return (TextView) find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** Opens the overlay and waits for its slide to end. */
	void open() {
		// The same button also closes the overlay, so calling open while it is already open shuts
		// it.
		slide.addButton.performClick();
		idle(1500);
	}
}
