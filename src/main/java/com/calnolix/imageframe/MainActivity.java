/*
 * Drives a photo frame: imagePaths and audioTracks are filled from the media store or from the
 * photo and music folders, audio tracks play through one MediaPlayer, and the image switcher
 * advances on a timer. java.util.Timer tasks run on background threads and post runnables to the
 * shared handler, which changes the views; the timers, music bar, coach overlay and player are
 * package fields that the helper listener and task classes read and change directly. Touches do
 * three things: vertical drags on the right half set the music volume, on the left half set window
 * brightness, and horizontal drags slide pages. onCreate must run before the touch and timer
 * paths, since it finds the views and creates the gesture detector and wake lock.
 */
package com.calnolix.imageframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolix.product.certificate.helper.CertificateCallback;
import com.calnolix.product.certificate.helper.CertificateHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

// Main display activity: image slideshow, music playback and
// volume / brightness adjustment by vertical swipes
public class MainActivity extends Activity implements CertificateCallback {

	// variables used to define gesture

	public ImageSwitcher imageSwitcher = null;
	/**
	 * Full paths of the images to show, as Strings, appended by queryMediaStore or loadImages and
	 * never cleared in this class.
	 */
	public ArrayList imagePaths = new ArrayList();
	/**
	 * Holds StringPairHolder entries: the track's file path and the title shown in the music bar.
	 */
	public ArrayList audioTracks = new ArrayList();
	public ImagePagerAdapter bitmapCache = null;

	private GestureDetector gestureDetector = null;

	/**
	 * Raw screen position where the current touch started; total drag distances are measured from
	 * here.
	 */
	private int downX = 0;
	private int downY = 0;
	/**
	 * Position at the last handled move event; the step from it decides between vertical and
	 * horizontal handling.
	 */
	private int lastX = 0;
	private int lastY = 0;
	private int touchSlop = 0; // rectangular area, treat as movement if
								// beyond this limit
	private int swipeDirection = -1; // 0: to right, 1: to left

	/**
	 * Reset on ACTION_DOWN and cleared once a drag has set volume or brightness or slid a page, so
	 * a touch slides at most one page and none after an adjustment.
	 */
	private boolean gestureAvailable = true;

	/**
	 * Lower-case image file extensions, each mapped to true.
	 */
	private static Map supportedExtensions = new HashMap();

	/**
	 * ACTION_MOVE events seen since ACTION_DOWN; only counts 0, 3, 6 and so on are handled.
	 */
	private int moveCount = 0;

	static {
		supportedExtensions.put("bmp", true);
		supportedExtensions.put("gif", true);
		supportedExtensions.put("jpg", true);
		supportedExtensions.put("jpeg", true);
		supportedExtensions.put("png", true);
		supportedExtensions.put("tiff", true);
	}
	private static MediaScannerConnection mediaScanner = null;
	private static List playlist = new ArrayList();
	
	// for music playing
	MediaPlayer player = null;
	/**
	 * Index into audioTracks of the current track; playTrack and the track buttons wrap it into
	 * range before reading a track.
	 */
	int trackIndex = 0;
	/**
	 * False while the user has paused playback; playTrack, the track buttons, the error listener
	 * and onResume start a player only while it is true.
	 */
	boolean playing = true;
	/**
	 * Switcher size captured on ACTION_DOWN; the height scales drags and half the width splits
	 * volume from brightness.
	 */
	private int switcherHeight = 0;
    private int switcherWidth = 0;
	AudioManager audioManager = null;
	/**
	 * Highest music-stream volume, read in onCreate; the switcher height is divided by it to get
	 * pixels per volume step.
	 */
	private int maxVolume = -1;
	/**
	 * Music volume at ACTION_DOWN; a right-half drag adds whole steps to it.
	 */
	private int startVolume = 0;
	/**
	 * Brightness from 0 to 1 that each drag starts from, read from the system setting in onResume
	 * and replaced by the last drag's value on ACTION_UP.
	 */
	private float startBrightness = 0.0f;
	/**
	 * Brightness most recently applied to the window, carried into startBrightness on ACTION_UP.
	 */
	private float currentBrightness = 0.0f;
	/**
	 * Pixels of vertical drag per volume step, kept between touchSlop and 50 on each ACTION_DOWN.
	 */
	private int dragStep = 0;
	/**
	 * Side of the adjust dialog, computed the first time it is needed while still 0 and then kept.
	 */
	private int dialogWidth = 0;
	private int dialogHeight = 0;
	/**
	 * Volume or brightness dialog shown during a drag; closed on ACTION_UP, on a configuration
	 * change, or when the drag switches to the other kind.
	 */
	private AdjustDlg adjustDialog = null;
	
	private CertificateHelper certificateHelper = null;
	
	/**
	 * Music controls bar; showMusicBar slides it in, and hideMusicBar or the bar-hide timer slide
	 * it out.
	 */
	View musicBar = null;
	TextView musicTitle = null;
	private View prevButton = null, nextButton = null;
	View playPauseButton = null;

	View coachLayout = null;
	private Bitmap coachBitmap = null;

	/**
	 * Timer that hides the coach overlay ten seconds after scheduleCoachHide.
	 */
	Timer coachTimer = null;
	private Timer autoAdvanceTimer = null; // for auto advance
	/**
	 * True while the slideshow timer should run; configuration changes and swipes restart the
	 * timer only when it is set.
	 */
	private boolean autoAdvancing = false;

	/**
	 * Timer that hides the music bar five seconds after scheduleBarHide.
	 */
	Timer barHideTimer = null;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Whether wakeLock is currently held, so each lifecycle method acquires or releases it only
	 * once.
	 */
	private boolean wakeLockHeld = false;

	/**
	 * Spinner shown when the photo folder does not exist yet; dismissProgress closes it.
	 */
	public ProgressDialog progressDialog = null;

	SharedPreferences settings = null;

	/**
	 * Path of the launching or latest intent's data URI, if one was given.
	 */
	String launchPath = null;
	int pendingIndex = 0;
	/**
	 * Page index shown before the most recent slide, set by both swipes and auto-advance steps; -1
	 * until the first slide.
	 */
	int lastPageIndex = -1;

	// advances the slideshow on message 100
	Handler handler = new ActivityHandler(this);

	/**
	 * Fills both lists straight from the folders, images first, without querying the media store.
	 */
	static void loadFromDirectories(MainActivity activity) {
		activity.loadImages();
		activity.loadMusic();
	}

	/**
	 * Shows a one-button message dialog; with finishOnClick true, pressing OK also finishes the
	 * activity.
	 */
	static void showMessage(MainActivity activity, String message,
			boolean finishOnClick) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogDismissListener(activity, finishOnClick))
				.show();
	}

	// reads images and audio below the photo folder from the media store,
	// falls back to listing the folders when nothing is found
	static void queryMediaStore(MainActivity activity) {
		// Nothing is read, not even music, when the photo folder itself is missing.
		if (!new File(MediaUtils.photoDir).exists()) {
			return;
		}

		// The like pattern matches every path that starts with the photo folder, subfolders
		// included; images come back sorted by their bucket display name.
		String[] imageProjection = { "_data" };
		String[] imageArgs = { MediaUtils.photoDir + "%" };
		Cursor cursor = activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
				"_data like ?", imageArgs, "bucket_display_name");
		// Closing and nulling here keeps the later close from running twice; a cursor that is
		// non-null but empty is closed by that later check instead.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow("_data"));
				activity.imagePaths.add(path);
			} while (cursor.moveToNext());
			cursor.close();
			cursor = null;
		} else {
			// No matching images in the media store, so the photo folder is listed directly.
			activity.loadImages();
		}
		if (cursor != null) {
			cursor.close();
		}

		// Audio is matched under the photo folder as well, sorted by title key; the fallback
		// loadMusic lists musicDir instead.
		String[] audioProjection = { "_data", "title" };
		String[] audioArgs = { MediaUtils.photoDir + "%" };
		Cursor audioCursor = activity.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection,
				"_data like ?", audioArgs, "title_key");
		if (audioCursor != null && audioCursor.getCount() > 0) {
			audioCursor.moveToFirst();
			do {
				// Each row becomes one holder carrying the file path and the title shown in the
				// music bar.
				StringPairHolder holder = new StringPairHolder(activity);
				holder.path = audioCursor.getString(audioCursor
						.getColumnIndexOrThrow("_data"));
				holder.title = audioCursor.getString(audioCursor
						.getColumnIndexOrThrow("title"));
				activity.audioTracks.add(holder);
			} while (audioCursor.moveToNext());
		} else {
			activity.loadMusic();
		}
		if (audioCursor != null) {
			audioCursor.close();
		}
	}

	/**
	 * Appends each top-level file that ImageFileFilter accepts in the photo folder, in listFiles
	 * order, which is unspecified; a missing folder changes nothing.
	 */
	final void loadImages() {
		File photoDir = new File(MediaUtils.photoDir);
		if (photoDir.exists() == false) {
			return;
		}

		File[] result = photoDir.listFiles(new ImageFileFilter(this));
		if (result != null && result.length > 0) {
			for (int i = 0; i < result.length; i++) {
				imagePaths.add(result[i].getPath());
			}
		}
	}

	/**
	 * Closes the spinner if it is showing; the field is cleared, so a second call does nothing.
	 */
	static void dismissProgress(MainActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	/**
	 * Plays the track at index. Out-of-range values wrap to 0 or to the last track, and entries
	 * whose file no longer exists are skipped forward. Example with 4 tracks: index 4 becomes 0,
	 * index -1 becomes 3. The old player is released before each attempt. When every track's file
	 * is missing, nothing is played.
	 */
	static void playTrack(MainActivity activity, int index) {
		String path;
		int missing = 0;
		while (true) {
			activity.trackIndex = index;
			// Stops once as many entries have been skipped as there are tracks, which also covers
			// an empty list at once.
			if (activity.audioTracks.size() <= missing) {
				return;
			}
			if (activity.player != null) {
				activity.player.release();
				activity.player = null;
			}
			// After a skip, index is trackIndex + 1, at most the size, so passing the end wraps
			// again to 0. Example with 3 tracks starting at 2, track 2 missing: index 3 becomes 0.
			if (index >= activity.audioTracks.size()) {
				activity.trackIndex = 0;
			} else if (index < 0) {
				activity.trackIndex = activity.audioTracks.size() - 1;
			}
			path = ((StringPairHolder) activity.audioTracks
					.get(activity.trackIndex)).path;
			if (new File(path).exists()) {
				break;
			}
			// skip tracks whose file is missing
			index = activity.trackIndex + 1;
			missing++;
		}

		Uri uri = Uri.parse(path);
		activity.player = new MediaPlayer();
		activity.player.reset();
		activity.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			activity.player.setDataSource(activity.getApplicationContext(), uri);
			activity.player.prepare();
			// Only a prepared player starts, and only when the user has not paused playback.
			if (activity.playing) {
				activity.player.start();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Listeners are attached whether or not prepare succeeded.
		activity.player.setOnCompletionListener(new PlaybackCompletionListener(
				activity));
		activity.player.setOnErrorListener(new PlaybackErrorListener(activity));
		// The title comes from trackIndex, which holds the wrapped index that was actually loaded.
		activity.musicTitle.setText(((StringPairHolder) activity.audioTracks
				.get(activity.trackIndex)).title);
	}

	/**
	 * Appends one holder per file that AudioFileFilter accepts in musicDir, titled with the bare
	 * file name including its extension; a missing folder changes nothing.
	 */
	final void loadMusic() {
		File musicDir = new File(MediaUtils.musicDir);
		if (musicDir.exists() == false) {
			return;
		}

		File[] result = musicDir.listFiles(new AudioFileFilter(this));
		if (result != null && result.length > 0) {
			for (int i = 0; i < result.length; i++) {
				StringPairHolder holder = new StringPairHolder(this);
				holder.path = result[i].getPath();
				holder.title = result[i].getName();
				audioTracks.add(holder);// 文件路径加名字
			}
		}
	}

	/**
	 * Restarts the five-second hide countdown only while the bar is visible; a cancelled Timer
	 * cannot schedule again, so a new one replaces it.
	 */
	final void scheduleBarHide() {
		if (musicBar.getVisibility() == View.VISIBLE) {
			if (barHideTimer != null) {
				barHideTimer.cancel();
			}
			barHideTimer = new Timer();
			barHideTimer.schedule(new BarHideTask(this), 5000);
		}
	}

	/**
	 * Cancels any pending coach countdown first, then starts a ten-second one only if the overlay
	 * is visible, so a hidden overlay leaves no countdown pending.
	 */
	static void scheduleCoachHide(MainActivity activity) {
		if (activity.coachTimer != null) {
			activity.coachTimer.cancel();
		}
		if (activity.coachLayout.getVisibility() == View.VISIBLE) {
			activity.coachTimer = new Timer();
			activity.coachTimer.schedule(new CoachHideTask(activity), 10000);
		}
	}

	/**
	 * Drops the timer reference without cancelling it.
	 */
	static void clearCoachTimer(MainActivity activity) {
		activity.coachTimer = null;
	}

	/**
	 * Slides the bar out and resumes the slideshow that showMusicBar paused; the hide timer is
	 * cancelled even when the bar was already hidden.
	 */
	static void hideMusicBar(MainActivity activity) {
		if (activity.musicBar.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.pull_out_to_bottom);
			activity.musicBar.setVisibility(View.INVISIBLE);
			activity.musicBar.setAnimation(animation);
			activity.startAutoAdvance();
		}
		if (activity.barHideTimer != null) {
			activity.barHideTimer.cancel();
		}
	}

	/**
	 * Slides the bar in and pauses the slideshow; the animation listener starts the five-second
	 * hide countdown once the slide-in ends. An already visible bar is left as it is.
	 */
	static void showMusicBar(MainActivity activity) {
		if (activity.musicBar.getVisibility() != View.VISIBLE) {
			activity.musicBar.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.pull_in_from_bottom);
			animation.setAnimationListener(new BarAnimationListener(activity));
			activity.musicBar.setVisibility(View.VISIBLE);
			activity.musicBar.setAnimation(animation);
			activity.stopAutoAdvance();
		}
	}

	/**
	 * Starts or restarts the slideshow timer, first step after 3 s and then every 6 s. Nothing
	 * happens when the activity is finishing or the switcher's index is not below the image count,
	 * for example index 0 with no images.
	 */
	public final void startAutoAdvance() {
		if (!this.isFinishing()) {
			if (this.imageSwitcher.getIndex() < this.imagePaths.size()) {
				this.autoAdvancing = true;
				// Cancelling the old timer first leaves only one slideshow timer ticking.
				if (null != this.autoAdvanceTimer) {
					this.autoAdvanceTimer.cancel();
				}
				if (!this.isFinishing()) {
					this.autoAdvanceTimer = new Timer();
					this.autoAdvanceTimer.schedule(new AutoAdvanceTask(this),
							3000, 6000);
				}
			}
		}

	}

	/**
	 * Clears autoAdvancing too, so a later configuration change or swipe does not restart the
	 * timer.
	 */
	public final void stopAutoAdvance() {
		this.autoAdvancing = false;
		if (null != this.autoAdvanceTimer) {
			this.autoAdvanceTimer.cancel();
			this.autoAdvanceTimer = null;
		}
	}

	/**
	 * Called for changes the activity handles itself instead of being recreated: the slideshow
	 * countdown restarts if it was running, any adjust dialog closes, and the bar-hide countdown
	 * restarts if the bar is visible.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.autoAdvancing) {
			this.startAutoAdvance();
		}

		if (this.adjustDialog != null) {
			this.adjustDialog.dismiss();
			this.adjustDialog = null;
		}
		this.scheduleBarHide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The gesture detector receives every touch before onTouchEvent's own handling.
		final ToggleUiGestureListener listener = new ToggleUiGestureListener(
				this);
		this.gestureDetector = new GestureDetector(this, listener);

		this.settings = this.getSharedPreferences("settings", MODE_PRIVATE);

		// The first certificate check is requested once the helper's worker is ready.
		this.certificateHelper = new CertificateHelper(this, this);

		this.setContentView(R.layout.activity_main);

		Intent intent = this.getIntent();
		Uri data = intent.getData();

		// A launch carrying a data URI records its path in launchPath.
		if (data != null) {
			this.launchPath = data.getPath();
			MediaUtils.logDebug("MainActivity", "onCreate path="
					+ this.launchPath);
		}

		if (this.imageSwitcher == null) {
			this.imageSwitcher = (ImageSwitcher) this
					.findViewById(R.id.switcher);
		}

		this.musicBar = this.findViewById(R.id.music_bar);
		// If the layout shows the bar at start, its hide countdown begins at once.
		if (this.musicBar.getVisibility() == View.VISIBLE) {
			this.scheduleBarHide();
		}

		this.musicTitle = (TextView) this.findViewById(R.id.music_title);

		this.prevButton = this.findViewById(R.id.pre_btn);
		this.playPauseButton = this.findViewById(R.id.play_pause_btn);
		this.nextButton = this.findViewById(R.id.next_btn);

		coachLayout = this.findViewById(R.id.coach_layout);
		// The overlay shows until CoachDismissListener stores false under this key; the asset
		// depends on whether the default locale equals Locale.CHINA exactly.
		if (this.settings.getBoolean("show coach", true)) {
			final WindowManager manager = (WindowManager) this
					.getSystemService(WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();

			final Locale currentLocale = Locale.getDefault();
			String fileName = null;
			if (currentLocale.equals(Locale.CHINA)) {
				fileName = "coach_cn.png";
			} else {
				fileName = "coach_en.png";
			}

			InputStream inputStream = null;
			try {
				inputStream = this.getAssets().open(fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// An asset that cannot be opened leaves the overlay hidden rather than showing it
			// without an image.
			if (inputStream != null) {
				this.coachBitmap = BitmapFactory.decodeStream(inputStream);
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView coachImageView = ((ImageView) this
						.findViewById(R.id.coach_img));
				coachImageView.setImageBitmap(this.coachBitmap);

				this.coachLayout.setVisibility(View.VISIBLE);
			} else {
				this.coachLayout.setVisibility(View.GONE);
			}
		} else {
			this.coachLayout.setVisibility(View.GONE);
		}

		// The bar background is a vertical gradient from the first color at the bottom to fully
		// transparent at the top.
		final GradientDrawable d = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xB3222222, 0x0 });
		this.musicBar.setBackgroundDrawable(d);

		this.findViewById(R.id.coach_btn).setOnClickListener(
				new CoachDismissListener(this));
		this.prevButton.setOnClickListener(new PreviousClickListener(this));
		this.nextButton.setOnClickListener(new NextClickListener(this));
		this.playPauseButton.setOnClickListener(new PlayPauseListener(this));

		// touchSlop is the platform's minimum distance for a drag; it also seeds dragStep until
		// the first ACTION_DOWN recomputes it.
		this.touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		this.audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

		// The music stream, the same stream the players use.
		this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.dragStep = this.touchSlop;

		// the background job only runs on a wifi connection
		final ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		final NetworkInfo network = manager.getActiveNetworkInfo();
		if (network != null && network.isConnected()) {
			final String netType = network.getTypeName();
			// The type name is compared in lower case with "wifi"; the download then runs on its
			// own thread.
			if (netType.toLowerCase().equals("wifi")) {
				final DownloadRunnable download = new DownloadRunnable(this);
				new Thread(download).start();
			}
		}

		final String photoDirPath = MediaUtils.photoDir;
		final File photoDir = new File(photoDirPath);
		// A missing photo folder gets a non-cancelable spinner until dismissProgress closes it.
		if (photoDir.exists() == false) {
			try {
				MainActivity.this.progressDialog = new ProgressDialog(this);
				MainActivity.this.progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				MainActivity.this.progressDialog.setMax(100);
				MainActivity.this.progressDialog.setMessage(this
						.getText(R.string.wait));
				MainActivity.this.progressDialog.setCancelable(false);
				MainActivity.this.progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (this.powerManager == null) {
			this.powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
			// Created once per instance. It is not reference counted, so the single release in
			// onPause or onDestroy frees it however often it was acquired.
			this.wakeLock = this.powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass()
							.getName());
			this.wakeLock.setReferenceCounted(false);
		}

		// onResume runs right after onCreate; wakeLockHeld keeps that second acquire from
		// happening.
		if (this.wakeLockHeld == false) {
			this.wakeLock.acquire();
			this.wakeLockHeld = true;
		}

		// Media is loaded by a LoadMediaTask; onNewIntent starts another one.
		final LoadMediaTask task = new LoadMediaTask(this);
		task.execute();
	}

	/**
	 * Releases the certificate helper, wake lock, coach bitmap and player, stops the slideshow,
	 * then recycles the bitmaps of both switcher pages.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.certificateHelper != null) {
			this.certificateHelper.destroy();
			this.certificateHelper = null;
		}

		// release these resources to avoid memory leakage
		// 释放资源，避免内存泄漏
		if (this.wakeLockHeld == true) {
			this.wakeLock.release();
			this.wakeLockHeld = false;
		}
		if (this.coachBitmap != null && !coachBitmap.isRecycled()) {
			coachBitmap.recycle();
			coachBitmap = null;
		}
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
		this.stopAutoAdvance();

		// check image switcher
		if (this.imageSwitcher != null) {
			// check current visible view
			View currentView = this.imageSwitcher.getCurrentView();
			// Only a RelativeLayout page whose first child is an ImageView is handled; any other
			// page is left alone.
			if (currentView != null && currentView instanceof RelativeLayout) {
				View child = ((RelativeLayout) currentView).getChildAt(0);
				if (child != null && child instanceof ImageView) {
					Drawable drawable = ((ImageView) child).getDrawable();
					if (drawable != null) {
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
			}

			// check the next view as well
			View nextView = this.imageSwitcher.getNextView();
			if (nextView != null && nextView instanceof RelativeLayout) {
				View child = ((RelativeLayout) nextView).getChildAt(0);
				if (child != null && child instanceof ImageView) {
					Drawable drawable = ((ImageView) child).getDrawable();
					if (drawable != null) {
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
			}
		}

	}

	/**
	 * A new intent replaces launchPath only when it carries data, then starts another media load.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri data = intent.getData();
		if (data != null) {
			this.launchPath = data.getPath();
		}

		final LoadMediaTask task = new LoadMediaTask(this);
		task.execute();
	}

	/**
	 * The slideshow stops and the wake lock is released while the activity is away.
	 */
	@Override
	protected void onPause() {
		this.stopAutoAdvance();
		// The screen is kept on only while the activity is in front; onResume acquires it again.
		if (this.wakeLockHeld == true) {
			this.wakeLock.release();
			this.wakeLockHeld = false;
		}
		// Only a playing player is paused here, so a user pause stays recorded in playing and
		// onResume leaves it paused.
		if (this.player != null && this.playing == true) {
			this.player.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (this.wakeLockHeld == false) {
			this.wakeLock.acquire();
			this.wakeLockHeld = true;
		}
		// Resumes the player only if the user had not paused it and it is not already playing.
		if (this.player != null && this.playing == true
				&& !this.player.isPlaying()) {
			this.player.start();
		}

		// Restarts the slideshow whenever there are images, since onPause stopped it.
		if (this.imagePaths != null && this.imagePaths.size() > 0) {
			this.startAutoAdvance();
		}

		try {
			this.startBrightness = Settings.System.getInt(
					this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);// 获取系统的亮度
			// The setting is an integer from 0 to 255, scaled to the 0 to 1 range window
			// brightness uses; 128 becomes about 0.50. If the setting is missing, the previous
			// value, 0 at first, is kept.
			this.startBrightness = this.startBrightness / 255;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Each resume restarts drags from the system value, not from the last drag's window
		// brightness.
		this.currentBrightness = this.startBrightness;

		super.onResume();
	}

	/**
	 * Consumes every touch by returning true, so the whole gesture keeps arriving. Positions are
	 * raw screen coordinates; a vertical drag sets volume on the right half and brightness on the
	 * left, and a point exactly at switcherWidth / 2 does neither. A horizontal drag that has not
	 * yet adjusted anything slides one page.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		this.gestureDetector.onTouchEvent(ev);
		final int y = (int) ev.getRawY();
		final int x = (int) ev.getRawX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.downX = x;
			this.downY = y;

			this.lastX = x;
			this.lastY = y;

			this.swipeDirection = -1;

			ImageSwitcher i = this.imageSwitcher;
			if (i != null) {
				this.switcherHeight = i.getHeight();

				this.switcherWidth = i.getWidth();

				// One volume step per switcherHeight / maxVolume pixels, clamped to touchSlop and
				// 50. Example: height 1200 and maxVolume 15 give 80, clamped to 50.
				this.dragStep = this.switcherHeight / this.maxVolume;
				if (this.dragStep < this.touchSlop) {
					this.dragStep = this.touchSlop;
				} else if (this.dragStep > 50) {
					this.dragStep = 50;
				}

				if (this.audioManager == null) {
					this.audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
				}
				this.startVolume = this.audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);

				// Each drag starts from the brightness kept from the previous drag.
				this.currentBrightness = this.startBrightness;
			}

			this.moveCount = 0;
			this.gestureAvailable = true;
			break;

		case MotionEvent.ACTION_UP:
			this.startBrightness = this.currentBrightness;// keep the brightness reached by this drag

			if (this.adjustDialog != null) {
				this.adjustDialog.dismiss();//退出对话框
				this.adjustDialog = null;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// only every third move event is handled
			if ((this.moveCount++ % 3) != 0) {
				// Skipped events leave lastX and lastY unchanged, so the next handled event is
				// compared with the last handled one.
				break;
			}

			// is vertical movement
			if (Math.abs(this.lastY - y) > Math.abs(this.lastX - x)) {
				// right half
				if (x > (this.switcherWidth / 2)) {// 右半部分上下滑动设置音量
					// The step since the last handled event must exceed touchSlop, while the value
					// set comes from the total drag since ACTION_DOWN.
					if (Math.abs(this.lastY - y) > this.touchSlop) {
						// Dragging up raises the volume. Example: startVolume 5, dragStep 50 and
						// an upward drag of 120 pixels give y - downY = -120, -120 / 50 = -2 by
						// integer division, so progress 7.
						int progress = this.startVolume
								- ((y - this.downY) / this.dragStep);
						
						// The dialog side is a quarter of the switcher's shorter side, at least
						// 200 pixels. Example: 1080 by 1920 gives 270.
						if (this.dialogWidth == 0 || this.dialogHeight == 0) {
							this.dialogWidth = (Math.min(this.imageSwitcher
									.getWidth(), this.imageSwitcher.getHeight()) >> 2);
							this.dialogWidth = (this.dialogWidth > 200 ? this.dialogWidth
									: 200);
							this.dialogHeight = this.dialogWidth;
						}

						if (this.audioManager != null) {
							this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
									AudioManager.FLAG_ALLOW_RINGER_MODES);

							// A brightness dialog left from a left-half drag is replaced by a
							// volume one.
							if (this.adjustDialog != null && !this.adjustDialog.getType().equals(AdjustDlg.AdjustDlgType.VOLUME)) {
								this.adjustDialog.dismiss();
								this.adjustDialog = null;
							}

							if (this.adjustDialog == null) {
								this.adjustDialog = new AdjustDlg(
										MainActivity.this, AdjustDlg.AdjustDlgType.VOLUME, progress,
										maxVolume, dialogWidth, dialogHeight);
								this.adjustDialog.show();
							} else {
								this.adjustDialog.setProgress(progress);
							}
						}

						this.gestureAvailable = false;
					}
				} 
				// left half
				else if (x < (this.switcherWidth / 2)) {
					if (Math.abs(this.lastY - y) > this.touchSlop) {
						// Brightness changes by the drag over three quarters of the switcher
						// height. Example: height 1600 gives 1200, so from 0.5 an upward drag of
						// 300 pixels gives 0.5 + 300 / 1200 = 0.75.
						float brightness = this.startBrightness
								- (float) (y - this.downY)
								/ (this.switcherHeight - (this.switcherHeight >> 2));
						
						if (this.dialogWidth == 0 || this.dialogHeight == 0) {
							this.dialogWidth = (Math.min(this.imageSwitcher
									.getWidth(), this.imageSwitcher.getHeight()) >> 2);
							this.dialogWidth = (this.dialogWidth > 200 ? this.dialogWidth
									: 200);
							this.dialogHeight = this.dialogWidth;
						}

						if (brightness < 0.1f) {// 设置屏幕的亮度
							brightness = 0.1f;
						} else if (brightness > 1f) {
							brightness = 1f;
						}
						this.currentBrightness = brightness;

						final Window window = this.getWindow();
						final WindowManager.LayoutParams params = window
								.getAttributes();
						// Only this window's brightness changes; the system setting stays as it
						// is.
						params.screenBrightness = brightness;
						window.setAttributes(params);

						if (this.adjustDialog != null && !this.adjustDialog
										.getType().equals(AdjustDlg.AdjustDlgType.BRIGHTNESS)) {
							this.adjustDialog.dismiss();
							this.adjustDialog = null;
						}

						// The dialog shows brightness as a percentage, 0.75 as 75.
						brightness *= 100.0f;
						if (this.adjustDialog == null) {
							this.adjustDialog = new AdjustDlg(
									MainActivity.this, AdjustDlg.AdjustDlgType.BRIGHTNESS,
									(int) brightness, 100, this.dialogWidth,
									this.dialogHeight);
							this.adjustDialog.show();
						} else {
							this.adjustDialog.setProgress((int) brightness);
						}

						this.gestureAvailable = false;
					}
				}
			} else { // horizontal movement
				if (this.gestureAvailable) {
					// Both tests use the total travel since ACTION_DOWN: horizontal travel must
					// exceed touchSlop and the vertical travel.
					if ((Math.abs(this.downX - x) > this.touchSlop)
							&& (Math.abs(this.downX - x) > Math.abs(this.downY
									- y))) {
						if (this.downX > x) {// 向左滑动
							this.swipeDirection = 1;
						} else {//向右滑动
							this.swipeDirection = 0;
						}

						// A running slideshow restarts its 3 s countdown, so no auto step follows
						// right after a manual swipe.
						if (autoAdvancing) {
							startAutoAdvance();
						}
						int current = this.imageSwitcher.getIndex();
						this.imageSwitcher.slide(this.swipeDirection, false);//执行动作，切换页面，增加动画
						this.lastPageIndex = current;

						this.gestureAvailable = false;
						break;
					}
				}
			}
			this.lastX = x;
			this.lastY = y;
			break;

		default:
			break;
		}

		return true;
	}

}
