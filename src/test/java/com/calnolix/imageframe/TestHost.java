package com.calnolix.imageframe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.Device;

/**
 * What the device does around the app in tests: its network and its clock.
 */
public final class TestHost {

	/** The device as the app finds it (see Device.prepare), with no network. */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		Device.prepare(app);
		Device.network(app, ConnectivityManager.TYPE_MOBILE, false);
	}

	/** The device with Wi-Fi connected. */
	public static void wifi() {
		Device.network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI, true);
	}

	/** Runs the main looper and its clock in real time until done, for at most 15 s. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
