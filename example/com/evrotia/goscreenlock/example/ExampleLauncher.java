/*
 * Runs the example host inside Robolectric as a plain Java program and saves a picture of the lock
 * screen. main hands this class to JUnit and turns the outcome into the exit status. The single
 * test sets up storage and location, builds and resumes the activity, runs whatever services the
 * theme asked to start, lets about three seconds pass, and draws the decor view into a PNG.
 */
package com.evrotia.goscreenlock.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the example host under Robolectric, which stands for the device: a 720x1280 xhdpi
 * screen, external storage mounted, a last known location near San Francisco. Lets the main
 * looper run, then writes the screen to target/lockscreen.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

	/**
	 * Prints each failure's stack trace, then exits with status 0 when start() passed and 1
	 * otherwise.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(ExampleLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37.77);
		location.setLongitude(-122.42);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		// setup() drives the activity through create, start, post-create, resume and visible, so
		// RootView has had onStart and onResume by the next line.
		ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		// The device runs the services that the theme started.
		for (Intent started; (started = shadowOf((Application) app).getNextStartedService()) != null;) {
			// Robolectric only records startService calls. Each recorded Intent is turned into a
			// real service instance by class name and given one start command (flags 0, start id
			// 1). A service started by these services is picked up as well, since the loop runs
			// until the queue is empty.
			Robolectric.buildService(Class.forName(started.getComponent().getClassName())
					.asSubclass(Service.class), started).create().startCommand(0, 1);
		}
		// Runs 30 rounds of 100 ms, about 3 seconds in all. idleFor advances the main looper's
		// clock and runs what is due, while the real sleep gives background threads, such as
		// WeatherService's worker, time to finish.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}

		View screen = host.getWindow().getDecorView();
		// The w360dp-h640dp-xhdpi qualifiers give 2 pixels per dp, so the decor view and the
		// bitmap measure 720x1280.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		// The target directory must already exist; otherwise FileOutputStream throws and the test
		// fails.
		try (FileOutputStream out = new FileOutputStream("target/lockscreen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + screen.getWidth() + "x" + screen.getHeight() + " written to target/lockscreen.png");
	}
}
