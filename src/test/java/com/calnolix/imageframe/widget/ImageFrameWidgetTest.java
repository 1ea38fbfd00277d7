/*
 * Checks the photo widget under Robolectric, with WidgetHostShadow in place for every test. Each
 * test starts from a device with no network and an emptied photo folder. It then fills that folder
 * through photos and addPhotos, and adds widgets by id with Device.addWidget. It reads the twelve
 * slots back with Device.slotPhoto, where "empty" marks a slot that holds no photo. Reloads driven
 * by TimerUpdateTask finish later than the call that starts them, so those tests poll with
 * TestHost.until.
 */
package com.calnolix.imageframe.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.calnolix.imageframe.MainActivity;
import com.calnolix.imageframe.MediaUtils;
import com.calnolix.imageframe.R;
import com.calnolix.imageframe.TestHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Device;
import standin.MediaStoreStandIn;
import standin.WidgetHostShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class ImageFrameWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final File photos = new File(MediaUtils.photoDir);

	@Before
	public void setUp() {
		TestHost.device();
		// Clears the photo folder, so each test's photo counts come only from what that test adds.
		Device.delete(photos);
	}

	/** The last widget goes, as the home screen removes it, so that the next test starts with none. */
	@After
	public void tearDown() {
		new ImageFrameWidgetProvider().onDisabled(app);
	}

	/** The bundled photos, plus copies up to count, indexed by the media store. */
	private void photos(int count) throws Exception {
		// The bundled files come first, because addPhotos copies photo1.jpg and needs it to exist.
		MediaUtils.extractPrebuiltFiles(app);
		// The media store is set up before any copies are sent to the scanner, so that those
		// copies get indexed.
		MediaStoreStandIn.install(app, photos);
		// Numbering starts at 5. photos(4) runs addPhotos(5, 4), which adds nothing, and the first
		// test then expects exactly four distinct photos, the bundled ones.
		addPhotos(5, count);
	}

	/** Adds photoN.jpg for N from first to last, each sent to the media scanner as the app does. */
	private void addPhotos(int first, int last) throws Exception {
		// Both ends are inclusive, and first greater than last adds nothing.
		for (int i = first; i <= last; i++) {
			File copy = new File(photos, "photo" + i + ".jpg");
			// Files.copy without REPLACE_EXISTING throws if the file exists, so a test cannot add
			// the same number twice.
			Files.copy(new File(photos, "photo1.jpg").toPath(), copy.toPath());
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(copy)));
		}
		// Runs the queued main-looper work, so the scan broadcasts are handled before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns slots 0 to 11 in order, matching Device.SLOTS up to index 11.
	 */
	private List<String> slots(View widget) {
		List<String> shown = new ArrayList<String>();
		for (int slot = 0; slot < 12; slot++) {
			shown.add(Device.slotPhoto(app, widget, slot));
		}
		return shown;
	}

	/**
	 * The set drops repeats, and removing "empty" leaves the distinct photo paths; four photos and
	 * eight empty slots give a size of 4.
	 */
	private static Set<String> shownPhotos(List<String> slots) {
		Set<String> shown = new HashSet<String>(slots);
		shown.remove("empty");
		return shown;
	}

	@Test
	public void updateShowsUpToTwelvePhotosAndPlaceholdersInEmptySlots() throws Exception {
		photos(4);
		View widget = Device.addWidget(app, 1);
		List<String> shown = slots(widget);
		assertEquals(4, shownPhotos(shown).size());
		// With four photos, slot 4 is empty, so photos fill the slots from 0 upward.
		assertEquals("empty", shown.get(4));
		ImageView empty = (ImageView) widget.findViewById(Device.SLOTS[11]);
		// Empty slots show the transparent_background drawable; the last slot is checked here.
		assertEquals(R.drawable.transparent_background, shadowOf(empty.getDrawable()).getCreatedFromResId());

		// Adds photo5 to photo30, so 30 photos exist. A new widget then shows twelve different
		// ones, with no repeats.
		addPhotos(5, 30);
		shown = slots(Device.addWidget(app, 2));
		assertEquals(12, shownPhotos(shown).size());
		assertTrue(shown.get(0).startsWith(MediaUtils.photoDir + "photo"));
	}

	@Test
	public void tappingAPhotoOpensMainActivityAtThatPhoto() throws Exception {
		photos(4);
		View widget = Device.addWidget(app, 1);
		widget.findViewById(Device.SLOTS[2]).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(new File(opened.getData().getPath()).isFile());
		assertTrue(opened.getData().getPath().startsWith(MediaUtils.photoDir));

		// The home screen updates all its widgets at once: each one's photos open the app.
		ComponentName provider = new ComponentName(app, ImageFrameWidgetProvider.class);
		// Binding id 2 to this provider lets the manager hand back its views after the update.
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(2, provider);
		new ImageFrameWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1, 2 }));
		View second = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(2);
		// Slot 2 of the second widget also holds a real photo path.
		assertTrue(new File(Device.slotPhoto(app, second, 2)).isFile());
	}

	@Test
	public void timerUpdateReloadsWhenStaleAndDrawsANewChoice() throws Exception {
		photos(4);
		View widget = Device.addWidget(app, 1);
		// create() runs the service's onCreate.
		TimeService service = Robolectric.buildService(TimeService.class).create().get();
		try {
			addPhotos(5, 5);
			new TimerUpdateTask(service).run();
			// One new photo makes five; the wait lasts until the reload shows it.
			TestHost.until(() -> shownPhotos(slots(widget)).size() == 5);

			// Adds 35 more for a total of 40, more than the twelve slots can hold.
			addPhotos(6, 40);
			new TimerUpdateTask(service).run();
			TestHost.until(() -> shownPhotos(slots(widget)).size() == 12);
			Set<String> before = shownPhotos(slots(widget));
			// A third run with no new photos must still change the set, so each run draws a new
			// choice of twelve.
			new TimerUpdateTask(service).run();
			TestHost.until(() -> !shownPhotos(slots(widget)).equals(before));
			assertNotEquals(before, shownPhotos(slots(widget)));
			// After three runs there is still one observer on the external images URI, so runs do
			// not add observers of their own.
			assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.getContentUri("external")).size());
		} finally {
			// Destroyed in finally, so the service does not outlive a failed test.
			service.onDestroy();
		}
	}

	@Test
	public void enabledUnpacksAndStartsTheServiceThatLauncherBroadcastsStopAndStart() throws Exception {
		Device.addWidget(app, 1);
		// Adding the first widget unpacks the bundled music; the wait lasts until Noon.mp3 is on
		// disk.
		TestHost.until(() -> new File(MediaUtils.musicDir, "Noon.mp3").isFile());
		assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Cleared so the next getNextStartedService sees only the start that the resume broadcast
		// causes.
		shadowOf(app).clearStartedServices();

		app.sendBroadcast(new Intent("com.calnolix.standardlauncher.onpause"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TimeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		app.sendBroadcast(new Intent("com.calnolix.standardlauncher.onresume"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// A disabled broadcast for the provider must stop the service.
		new ImageFrameWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
				.setComponent(new ComponentName(app, ImageFrameWidgetProvider.class)));
		assertEquals(TimeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
