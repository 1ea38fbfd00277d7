/*
 * Drives MainActivity under Robolectric through its life: first and later starts over the media
 * folders, the timed slideshow, swipes, music playback and track skipping, the tap-driven music
 * bar and coach overlay, volume and brightness drags, the empty-folder messages, the wake lock and
 * the download client. Before each test, setUp calls TestHost.device and deletes the photo folder;
 * start launches the activity and waits until loading has settled, and tearDown destroys it unless
 * the test already did. Several checks wait in real wall-clock time through TestHost.until, so
 * their timing bounds leave a margin.
 */
package com.calnolix.imageframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Robolectric's application, used to build intents and to read strings and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start; tearDown and the lifecycle steps inside tests go through it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		TestHost.device();
		// With the photo folder gone, start finds no photos unless the test unpacks or writes some
		// first, which makes it a first start.
		Device.delete(new File(MediaUtils.photoDir));
	}

	@After
	public void tearDown() {
		// The controller stays null when a test never launched; the isDestroyed check skips tests
		// that already destroyed the activity themselves.
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Launches the app as the launcher icon does (or with a photo as its data) and waits for its media. */
	private MainActivity start(String photo) throws Exception {
		// ACTION_MAIN with an explicit class, the way the launcher starts the app.
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName());
		if (photo != null) {
			intent.setData(Uri.parse(photo));
		}
		// setup() takes the activity through create, start and resume before returning.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		// The wait ends once the progress dialog is cleared and either a player exists or an alert
		// is shown; the alert case covers folders with nothing to play, where no player ever
		// appears.
		TestHost.until(() -> activity.progressDialog == null
				&& (activity.player != null || ShadowAlertDialog.getLatestAlertDialog() != null));
		return activity;
	}

	/**
	 * Replaces the track list; titles starting with "missing" point at gone.mp3, a file the tests
	 * never write, and the others at the bundled Noon.mp3.
	 */
	private static void tracks(MainActivity activity, String... titles) {
		activity.audioTracks.clear();
		for (String title : titles) {
			StringPairHolder track = new StringPairHolder(activity);
			track.path = MediaUtils.musicDir + (title.startsWith("missing") ? "gone.mp3" : "Noon.mp3");
			track.title = title;
			activity.audioTracks.add(track);
		}
	}

	private Bitmap shownBitmap() {
		// The switcher's current view is a RelativeLayout whose first child is the ImageView; the
		// casts fail if that layout changes.
		ImageView shown = (ImageView) ((RelativeLayout) activity.imageSwitcher.getCurrentView()).getChildAt(0);
		return ((BitmapDrawable) shown.getDrawable()).getBitmap();
	}

	private void tap() {
		// A touch at 100,100 with both offsets zero, which the tests use as a tap.
		Device.touch(activity, 100, 100, 0, 0);
	}

	/** Runs the app for the given real time. */
	private static void runFor(long millis) throws InterruptedException {
		// The end time is fixed once, so the wait covers the requested real time however long each
		// check takes.
		long end = System.currentTimeMillis() + millis;
		TestHost.until(() -> System.currentTimeMillis() >= end);
	}

	@Test
	public void firstStartUnpacksBundledPhotosAndShowsTheFirst() throws Exception {
		start(null);
		// The first shown dialog is the unpacking spinner, and it is already hidden when start
		// returns.
		Dialog spinner = ShadowDialog.getShownDialogs().get(0);
		assertTrue(spinner instanceof ProgressDialog);
		assertFalse(spinner.isShowing());
		assertTrue(new File(MediaUtils.photoDir, "photo1.jpg").isFile());
		assertTrue(new File(MediaUtils.musicDir, "Noon.mp3").isFile());
		// Four bundled photos are unpacked on a first start; the next test deletes photo4 and sees
		// three.
		assertEquals(4, activity.imagePaths.size());
		assertEquals(0, activity.imageSwitcher.getIndex());
		assertNotNull(shownBitmap());
	}

	@Test
	public void laterStartFindsTheFoldersWithoutUnpacking() throws Exception {
		// Unpacks beforehand so both folders exist; deleting photo4 then shows that start scans
		// the folder, finding three images, instead of unpacking again, and no dialog is shown.
		MediaUtils.extractPrebuiltFiles(app);
		new File(MediaUtils.photoDir, "photo4.jpg").delete();
		start(null);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals(3, activity.imagePaths.size());
		assertEquals(3, activity.audioTracks.size());
		assertNotNull(shownBitmap());
	}

	@Test
	public void slideshowAdvancesStopsWhileTheBarShowsAndOnPause() throws Exception {
		start(null);
		// Waiting for the automatic move to index 1 first proves the slideshow runs before the bar
		// stops it.
		TestHost.until(() -> activity.imageSwitcher.getIndex() == 1);
		// Dismisses the coach overlay so that the taps toggle the music bar.
		activity.findViewById(R.id.coach_btn).performClick();
		// With the bar shown, 3500 ms pass and the index stays at 1.
		tap();
		runFor(3500);
		assertEquals(1, activity.imageSwitcher.getIndex());
		// Hiding the bar lets the slideshow resume and reach index 2.
		tap();
		TestHost.until(() -> activity.imageSwitcher.getIndex() == 2);
		// After pause, another 3500 ms pass without a move.
		controller.pause();
		runFor(3500);
		assertEquals(2, activity.imageSwitcher.getIndex());
	}

	@Test
	public void swipesMoveBothWaysAndWrap() throws Exception {
		start(null);
		int width = activity.imageSwitcher.getWidth();
		int y = activity.imageSwitcher.getHeight() / 2;
		// A touch at a quarter width with a horizontal offset of half the width moves from 0 back
		// to 3, wrapping to the last of four photos; the two opposite swipes then go 3 to 0 and 0
		// to 1.
		Device.touch(activity, width / 4, y, width / 2, 0);
		assertEquals(3, activity.imageSwitcher.getIndex());
		Device.touch(activity, width * 3 / 4, y, -width / 2, 0);
		assertEquals(0, activity.imageSwitcher.getIndex());
		Device.touch(activity, width * 3 / 4, y, -width / 2, 0);
		assertEquals(1, activity.imageSwitcher.getIndex());
	}

	@Test
	public void opensAtTheImageOfItsIntent() throws Exception {
		MediaUtils.extractPrebuiltFiles(app);
		String photo = new File(MediaUtils.photoDir, "photo3.jpg").getPath();
		// Given photo3's path as data, the activity opens at that image.
		start(photo);
		assertEquals(photo, activity.imagePaths.get(activity.imageSwitcher.getIndex()));
		String other = new File(MediaUtils.photoDir, "photo1.jpg").getPath();
		// A later VIEW intent for photo1 moves the switcher there while the list still holds all
		// four images.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(other)));
		TestHost.until(() -> activity.imagePaths.size() == 4
				&& other.equals(activity.imagePaths.get(activity.imageSwitcher.getIndex())));
	}

	@Test
	public void musicPlaysFromTheFirstTrackWithItsButtonsAndMovesOnWhenATrackEnds() throws Exception {
		start(null);
		// Music starts by itself after loading, with the first track's title shown.
		assertTrue(activity.player.isPlaying());
		assertEquals(((StringPairHolder) activity.audioTracks.get(0)).title, activity.musicTitle.getText().toString());
		activity.findViewById(R.id.next_btn).performClick();
		assertEquals(1, activity.trackIndex);
		assertEquals(((StringPairHolder) activity.audioTracks.get(1)).title, activity.musicTitle.getText().toString());
		activity.findViewById(R.id.pre_btn).performClick();
		assertEquals(0, activity.trackIndex);
		activity.findViewById(R.id.play_pause_btn).performClick();
		assertFalse(activity.player.isPlaying());
		activity.findViewById(R.id.play_pause_btn).performClick();
		assertTrue(activity.player.isPlaying());
		// Advancing the main looper by 4100 ms lets the playing track end, after which track 1 is
		// playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertEquals(1, activity.trackIndex);
		assertTrue(activity.player.isPlaying());

		// A playback error restarts the track, which still moves on when it ends.
		new PlaybackErrorListener(activity).onError(activity.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertEquals(2, activity.trackIndex);
	}

	@Test
	public void musicWithEveryTrackMissingPlaysNothingAndReturns() throws Exception {
		start(null);
		tracks(activity, "missing0", "missing1");
		// Zero stands for a direct playTrack call instead of a button.
		for (int button : new int[] { 0, R.id.next_btn, R.id.pre_btn }) {
			// On a thread of its own, so that a call that never returns fails the test instead of hanging it.
			Thread press = new Thread(() -> {
				if (button == 0) {
					MainActivity.playTrack(activity, 0);
				} else {
					activity.findViewById(button).performClick();
				}
			});
			// A daemon thread cannot keep the test JVM running if the call loops forever.
			press.setDaemon(true);
			press.start();
			// Join waits at most five seconds; a thread still alive means the call never returned,
			// and a null player means nothing was started.
			press.join(5000);
			assertFalse(press.isAlive());
			assertNull(activity.player);
		}
	}

	@Test
	public void aTrackThatCannotBeOpenedIsNotStarted() throws Exception {
		start(null);
		tracks(activity, "t0", "t1");
		// Every open of Noon.mp3 now throws IOException, and both t0 and t1 point at it, so next,
		// previous, a direct call and the error listener all leave the player created but not
		// playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(MediaUtils.musicDir + "Noon.mp3")), new IOException("unreadable"));
		activity.findViewById(R.id.next_btn).performClick();
		assertFalse(activity.player.isPlaying());
		activity.findViewById(R.id.pre_btn).performClick();
		assertFalse(activity.player.isPlaying());
		MainActivity.playTrack(activity, 1);
		assertFalse(activity.player.isPlaying());
		new PlaybackErrorListener(activity).onError(activity.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(activity.player.isPlaying());
	}

	@Test
	public void tapTogglesTheMusicBarWhichHidesItselfFiveSecondsAfterShowing() throws Exception {
		start(null);
		// The coach overlay is dismissed first so the taps reach the bar.
		activity.findViewById(R.id.coach_btn).performClick();
		tap();
		assertEquals(View.VISIBLE, activity.musicBar.getVisibility());
		tap();
		assertEquals(View.INVISIBLE, activity.musicBar.getVisibility());
		// The third tap shows the bar again; it must stay at least 4500 ms, which leaves a margin
		// below five seconds.
		tap();
		long shown = System.currentTimeMillis();
		TestHost.until(() -> activity.musicBar.getVisibility() != View.VISIBLE);
		assertTrue(System.currentTimeMillis() - shown >= 4500);
	}

	@Test
	public void dragOnTheRightHalfSetsTheMusicVolume() throws Exception {
		start(null);
		// The volume must end above 7 after a drag with a vertical offset of -200 on the right
		// half, and the returned dialog mirrors the stream volume but is already closed.
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		int x = activity.imageSwitcher.getWidth() * 3 / 4;
		AdjustDlg dialog = Device.touch(activity, x, 400, 0, -200);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 7);
		assertEquals(AdjustDlg.AdjustDlgType.VOLUME, dialog.getType());
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), dialog.progressBar.getProgress());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dragOnTheLeftHalfSetsTheWindowBrightness() throws Exception {
		start(null);
		int x = activity.imageSwitcher.getWidth() / 4;
		// A vertical offset of -150 on the left half leaves the brightness above 0.6; the dialog
		// shows it as a whole percentage, so 0.75 would show as 75.
		AdjustDlg dialog = Device.touch(activity, x, 400, 0, -150);
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		assertTrue(brightness > 0.6f && brightness <= 1f);
		assertEquals(AdjustDlg.AdjustDlgType.BRIGHTNESS, dialog.getType());
		assertEquals((int) (brightness * 100), dialog.progressBar.getProgress());
		// A large opposite drag of 400 stops at the floor of 0.1 instead of going lower.
		Device.touch(activity, x, 100, 0, 400);
		assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void coachOverlayGoesForGoodWithItsButtonAndForNowWithATapOrTenSeconds() throws Exception {
		start(null);
		assertEquals(View.VISIBLE, activity.coachLayout.getVisibility());
		// A tap hides the overlay without showing the music bar.
		tap();
		assertEquals(View.GONE, activity.coachLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.musicBar.getVisibility());
		controller.pause().stop().destroy();

		// The tap did not hide the overlay for good: a new start shows it again, and it hides
		// itself after at least 9000 ms, a margin below ten seconds.
		start(null);
		long loaded = System.currentTimeMillis();
		TestHost.until(() -> activity.coachLayout.getVisibility() == View.GONE);
		assertTrue(System.currentTimeMillis() - loaded >= 9000);
		controller.pause().stop().destroy();

		start(null);
		// The coach button hides the overlay, and the next start keeps it hidden.
		activity.findViewById(R.id.coach_btn).performClick();
		assertEquals(View.GONE, activity.coachLayout.getVisibility());
		controller.pause().stop().destroy();
		start(null);
		assertEquals(View.GONE, activity.coachLayout.getVisibility());
	}

	/**
	 * The one-byte files count only through their extensions; the music folder is created in every
	 * case, with or without a file.
	 */
	private AlertDialog messageFor(boolean photos, boolean music) throws Exception {
		File musicDir = new File(MediaUtils.musicDir);
		musicDir.mkdirs();
		if (photos) {
			Files.write(new File(MediaUtils.photoDir, "a.png").toPath(), new byte[] { 1 });
		}
		if (music) {
			Files.write(new File(musicDir, "a.mp3").toPath(), new byte[] { 1 });
		}
		start(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void messagesForNoImagesNoMusicAndNoFiles() throws Exception {
		// Music but no photos gives msg_no_image, and its positive button leaves the activity
		// running.
		AlertDialog dialog = messageFor(false, true);
		assertEquals(app.getString(R.string.msg_no_image, MediaUtils.photoDir), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(activity.isFinishing());
		controller.pause().stop().destroy();
		// Clears the photo folder again so the next case starts empty.
		Device.delete(new File(MediaUtils.photoDir));

		// Photos but no music gives msg_no_music; each of the three messages is formatted with the
		// photo folder's path.
		dialog = messageFor(true, false);
		assertEquals(app.getString(R.string.msg_no_music, MediaUtils.photoDir), shadowOf(dialog).getMessage().toString());
		controller.pause().stop().destroy();
		Device.delete(new File(MediaUtils.photoDir));

		// Neither gives msg_no_file, and its positive button finishes the activity once the main
		// looper runs.
		dialog = messageFor(false, false);
		assertEquals(app.getString(R.string.msg_no_file, MediaUtils.photoDir), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wakeLockHeldWhileInFrontAndReleasedWithTheBitmapsOnDestroy() throws Exception {
		start(null);
		// The wake lock is held only while the activity is resumed; pause releases it and resume
		// takes it again.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Bitmap shown = shownBitmap();
		// Destroying releases the lock and recycles the bitmap that was shown.
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shown.isRecycled());
	}

	@Test
	public void wifiStartsTheDownloadClient() throws Exception {
		// With Wi-Fi reported, the test waits for any log under the DownloadHelper tag.
		TestHost.wifi();
		start(null);
		TestHost.until(() -> !ShadowLog.getLogsForTag("DownloadHelper").isEmpty());
	}

	@Test
	public void previousSkipsMissingTracksBackwards() throws Exception {
		start(null);
		// From t2, previous must skip missing1 and land on t0 at index 0.
		tracks(activity, "t0", "missing1", "t2", "t3");
		MainActivity.playTrack(activity, 2);
		activity.findViewById(R.id.pre_btn).performClick();
		assertEquals(0, activity.trackIndex);
		assertEquals("t0", activity.musicTitle.getText().toString());
	}
}
