package com.calnolix.imageframe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the device does around the app in tests: its network, its files and its clock.
 */
public final class TestHost {

	/**
	 * The device as the app finds it: no network, the system brightness at 128 of 255, and
	 * every track 3 s long (Robolectric's media player knows no file).
	 */
	public static void device() {
		network(ConnectivityManager.TYPE_MOBILE, false);
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				"screen_brightness", 128);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Makes the device's only network one of the given type, connected or not. */
	public static void network(int type, boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// A device's network always has a type name; Robolectric's leaves it null.
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(manager).clearAllNetworks();
		shadowOf(manager).setNetworkInfo(type, info);
		shadowOf(manager).setActiveNetworkInfo(info);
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

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
