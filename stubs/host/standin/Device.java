/*
 * DEVICE / HOME-SCREEN STAND-IN: starts the app under Robolectric, Android's host here, and does
 * what the device and its launcher do around it. It keeps the app alive in real time, plays the
 * media part (each track plays for 4 s), starts the services the app starts, opens the activity
 * a widget tap names, hosts the home-screen widget, brings the home screen to the front and back
 * with the launcher's broadcasts, turns the device, and makes the companion apps and the licence
 * server stand-ins present. It reads one command a line from standard input and prints the state.
 * Run it with ./device.sh (see README).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calnolix.imageframe.AdjustDlg;
import com.calnolix.imageframe.MainActivity;
import com.calnolix.imageframe.R;
import com.calnolix.imageframe.widget.ImageFrameWidgetProvider;
import com.calnolix.imageframe.widget.TimeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi", shadows = WidgetHostShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

	private static final long STEP_MS = 20;
	private static final String END = "\u0000end";

	/** Usage: Device [--fresh] [IMAGE_PATH] */
	public static void main(String[] args) {
		for (String arg : args) {
			if (arg.equals("--fresh")) {
				System.setProperty("device.fresh", "true");
			} else {
				System.setProperty("device.image", arg);
			}
		}
		Result result = JUnitCore.runClasses(Device.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The device as the app finds it: the system brightness at 128, the music volume at 7 and
	 * each track 4 s long.
	 */
	public static void prepare(Application app) {
		Settings.System.putInt(app.getContentResolver(), "screen_brightness", 128);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	/** Makes a network of the given type, connected or not, the device's active one. */
	public static void network(Application app, int type, boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// A device's network always has a type name; Robolectric's leaves it null.
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(manager).setNetworkInfo(type, info);
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	private final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
	private final Map<String, ServiceController<TimeService>> services = new HashMap<String, ServiceController<TimeService>>();
	private Application app;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private int widgetId;
	private String dragDialog;
	private boolean atHome;

	@Test
	public void run() throws Exception {
		File storage = new File("target/device/storage").getAbsoluteFile();
		if (Boolean.getBoolean("device.fresh")) {
			delete(storage);
		}
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		System.out.println("external storage: " + storage + (new File(storage, "MyPhotos").exists() ? "" : " (empty)"));

		app = RuntimeEnvironment.getApplication();
		prepare(app);
		network(app, ConnectivityManager.TYPE_WIFI, true);
		MediaStoreStandIn.install(app, storage);
		InstalledApps.install(app, InstalledApps.NET_SERVICE, new NetServiceStandIn());
		OoPassServer server = new OoPassServer(app);

		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					input.put(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			input.add(END);
		}, "device-input");
		reader.setDaemon(true);
		reader.start();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, MainActivity.class.getName());
		String image = System.getProperty("device.image");
		if (image != null) {
			launch.setData(Uri.parse(image));
		}
		launch(launch);
		waitFor(2000);
		printState();

		try {
			for (String line; !(line = next()).equals(END);) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				System.out.println("> " + line);
				if (!command(line.split("\\s+"))) {
					break;
				}
				if (activity != null && activity.isFinishing()) {
					finishActivity();
					System.out.println("[device] the app has finished; it is not running");
				}
				if (activity != null) {
					printState();
				}
			}
		} finally {
			finishActivity();
			for (ServiceController<TimeService> service : services.values()) {
				service.destroy();
			}
			server.stop();
		}
	}

	/** The next input line; the app runs in real time while none has come. */
	private String next() throws InterruptedException {
		String line;
		while ((line = input.poll(STEP_MS, TimeUnit.MILLISECONDS)) == null) {
			step();
		}
		return line;
	}

	/** One step of real time: the looper, the clock, and what the system does for the app. */
	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Bound services come here too; the companion apps' are bound, not started.
			if (!TimeService.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			if (!services.containsKey(intent.getComponent().getClassName())) {
				System.out.println("[device] service started: " + intent.getComponent().getShortClassName());
				services.put(intent.getComponent().getClassName(), Robolectric.buildService(TimeService.class, intent).create());
			}
			services.get(intent.getComponent().getClassName()).startCommand(0, 1);
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<TimeService> service = services.remove(intent.getComponent().getClassName());
			if (service != null) {
				System.out.println("[device] service stopped: " + intent.getComponent().getShortClassName());
				service.destroy();
			}
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("[device] activity opened: " + intent.getComponent().getShortClassName() + " " + intent.getData());
			if (activity != null && !activity.isFinishing()) {
				controller.newIntent(intent);
				if (atHome) {
					toFront();
				}
			} else {
				launch(intent);
			}
		}
	}

	private void waitFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			Thread.sleep(STEP_MS);
		}
	}

	private void launch(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		atHome = false;
	}

	private void finishActivity() {
		if (activity != null) {
			if (!atHome) {
				controller.pause().stop();
			}
			controller.destroy();
			activity = null;
		}
	}

	/** The home screen comes to the front: the activity is paused and stopped, then the launcher says it resumes. */
	private void toHome() {
		controller.pause().stop();
		atHome = true;
		app.sendBroadcast(new Intent("com.calnolix.standardlauncher.onresume"));
	}

	/** The app comes back to the front: the launcher says it pauses, then the activity restarts and resumes. */
	private void toFront() {
		app.sendBroadcast(new Intent("com.calnolix.standardlauncher.onpause"));
		controller.restart().resume();
		atHome = false;
	}

	private boolean command(String[] words) throws Exception {
		switch (words[0]) {
		case "quit":
		case "back":
			finishActivity();
			return false;
		case "wait":
			waitFor((long) (Double.parseDouble(words[1]) * 1000));
			return true;
		case "widget":
			if (words.length == 1) {
				addWidget();
			} else if (widgetId == 0) {
				System.out.println("no widget on the home screen");
			} else if (words[1].equals("tap")) {
				tapWidgetSlot(Integer.parseInt(words[2]));
			} else if (words[1].equals("show")) {
				showWidget();
			} else if (words[1].equals("remove")) {
				removeWidget();
			} else {
				System.out.println("unknown command: widget " + words[1]);
			}
			return true;
		default:
			break;
		}
		if (activity == null) {
			System.out.println("the app is not running");
			return true;
		}
		if (atHome != words[0].equals("app")) {
			System.out.println(atHome ? "the home screen is in front (app brings the app back)" : "the app is in front");
			return true;
		}
		switch (words[0]) {
		case "home":
			toHome();
			break;
		case "app":
			toFront();
			break;
		case "rotate":
			rotate();
			break;
		case "ok":
			pressOk();
			break;
		case "swipe":
			swipe(words[1].equals("left") ? -1 : 1);
			break;
		case "tap":
			touch(screenWidth() / 2, screenHeight() / 2, 0, 0);
			break;
		case "drag":
			drag(words[1].equals("left"), words[2].equals("up"), Integer.parseInt(words[3]));
			break;
		case "prev":
			activity.findViewById(R.id.pre_btn).performClick();
			break;
		case "next":
			activity.findViewById(R.id.next_btn).performClick();
			break;
		case "play":
			activity.findViewById(R.id.play_pause_btn).performClick();
			break;
		case "coach":
			activity.findViewById(R.id.coach_btn).performClick();
			break;
		case "open":
			controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
			break;
		case "shot":
			shot(words[1]);
			break;
		default:
			System.out.println("unknown command: " + words[0]);
		}
		waitFor(300);
		return true;
	}

	private int screenWidth() {
		return activity.getWindow().getDecorView().getWidth();
	}

	private int screenHeight() {
		return activity.getWindow().getDecorView().getHeight();
	}

	/**
	 * A touch on the activity from (x, y) moved by (dx, dy) in steps of 10 px, then lifted.
	 * Returns the adjust dialog that showed just before the finger was lifted, or null.
	 */
	public static AdjustDlg touch(Activity activity, int x, int y, int dx, int dy) {
		long down = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 10;
		for (int i = 1; i <= steps; i++) {
			activity.onTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					x + dx * i / steps, y + dy * i / steps, 0));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		AdjustDlg adjust = dialog instanceof AdjustDlg && dialog.isShowing() ? (AdjustDlg) dialog : null;
		activity.onTouchEvent(MotionEvent.obtain(down, down + steps * 10 + 10, MotionEvent.ACTION_UP,
				x + dx, y + dy, 0));
		return adjust;
	}

	private void touch(int x, int y, int dx, int dy) {
		AdjustDlg adjust = touch(activity, x, y, dx, dy);
		dragDialog = adjust == null ? null : describeAdjust(adjust);
	}

	private void swipe(int direction) {
		int width = screenWidth();
		touch(direction < 0 ? width * 3 / 4 : width / 4, screenHeight() / 2, direction * width / 2, 0);
	}

	private void drag(boolean leftHalf, boolean up, int pixels) {
		int x = leftHalf ? screenWidth() / 4 : screenWidth() * 3 / 4;
		int y = screenHeight() / 2 + (up ? pixels / 2 : -pixels / 2);
		touch(x, y, 0, up ? -pixels : pixels);
		System.out.println("during the drag: adjust dialog " + (dragDialog == null ? "none" : dragDialog));
	}

	private static String describeAdjust(Dialog dialog) {
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progress);
		return ((AdjustDlg) dialog).getType() + " " + bar.getProgress() + "/" + bar.getMax();
	}

	/** Turns the device between landscape and portrait, a configuration change of the running activity. */
	private void rotate() {
		boolean portrait = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(portrait ? "w400dp-h640dp-port-mdpi" : "w640dp-h400dp-land-mdpi");
		controller.configurationChange();
		System.out.println("[device] turned to " + (portrait ? "portrait" : "landscape")
				+ (controller.get() == activity ? ", the same activity goes on" : ", the activity was recreated"));
		activity = controller.get();
	}

	private void pressOk() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert == null || !alert.isShowing()) {
			System.out.println("no message shows");
			return;
		}
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void addWidget() throws InterruptedException {
		widgetId++;
		addWidget(app, widgetId);
		waitFor(300);
		showWidget();
	}

	private void showWidget() {
		View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		for (int slot = 0; slot < 12; slot++) {
			System.out.println("widget slot " + slot + ": " + slotPhoto(app, view, slot));
		}
	}

	/**
	 * Removes the newest widget as the home screen does: the id is unbound, the provider gets
	 * DELETED for it, then DISABLED when it was the last one.
	 */
	private void removeWidget() throws InterruptedException {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ComponentName provider = new ComponentName(app, ImageFrameWidgetProvider.class);
		// Robolectric's widget service has no unbind; the id leaves its bound widgets.
		ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(manager), "widgetInfos").remove(widgetId);
		new ImageFrameWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		if (manager.getAppWidgetIds(provider).length == 0) {
			new ImageFrameWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
		}
		System.out.println("widget " + widgetId + " removed");
		widgetId--;
		waitFor(300);
	}

	/**
	 * Adds a widget as the home screen does: binds the id, then sends the provider ENABLED (for
	 * its first widget) and UPDATE, each to a new provider instance. Returns the widget's view.
	 */
	public static View addWidget(Application app, int widgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ComponentName provider = new ComponentName(app, ImageFrameWidgetProvider.class);
		boolean first = manager.getAppWidgetIds(provider).length == 0;
		shadowOf(manager).bindAppWidgetId(widgetId, provider);
		if (first) {
			new ImageFrameWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
		}
		new ImageFrameWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		return shadowOf(manager).getViewFor(widgetId);
	}

	public static final int[] SLOTS = { R.id.flip0, R.id.flip1, R.id.flip2, R.id.flip3, R.id.flip4, R.id.flip5,
			R.id.flip6, R.id.flip7, R.id.flip8, R.id.flip9, R.id.flip10, R.id.flip11 };

	/** The photo a slot opens, found as the launcher finds it: by the slot's click. */
	public static String slotPhoto(Application app, View widget, int slot) {
		ImageView view = (ImageView) widget.findViewById(SLOTS[slot]);
		if (!view.hasOnClickListeners()) {
			return "empty";
		}
		view.performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		return opened == null ? "empty" : opened.getData().getPath();
	}

	private void tapWidgetSlot(int slot) throws InterruptedException {
		View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		view.findViewById(SLOTS[slot]).performClick();
		waitFor(1500);
	}

	private void shot(String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + Paths.get(file).toAbsolutePath());
	}

	private void printState() {
		MainActivity a = activity;
		if (atHome) {
			System.out.println("screen: the home screen is in front, the app is stopped");
		}
		int index = a.imageSwitcher.getIndex();
		System.out.println("image: " + (a.imagePaths.isEmpty() ? "none"
				: (index + 1) + " of " + a.imagePaths.size() + " " + a.imagePaths.get(index)));
		Object player = ReflectionHelpers.getField(a, "player");
		int track = ReflectionHelpers.getField(a, "trackIndex");
		System.out.println("track: " + (a.audioTracks.isEmpty() ? "none"
				: (track + 1) + " of " + a.audioTracks.size() + " \"" + ((android.widget.TextView) a.findViewById(R.id.music_title)).getText()
						+ "\" " + (player != null && ((android.media.MediaPlayer) player).isPlaying() ? "playing" : "paused")));
		System.out.println("music bar: " + shown(a.findViewById(R.id.music_bar)) + ", coach overlay: "
				+ shown(a.findViewById(R.id.coach_layout)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("adjust dialog: " + (dialog != null && dialog.isShowing() && dialog instanceof AdjustDlg
				? describeAdjust(dialog) : "none"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			System.out.println("message: " + shadowOf(alert).getMessage());
		}
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		float brightness = a.getWindow().getAttributes().screenBrightness;
		System.out.println("music volume: " + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/"
				+ audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + ", window brightness: "
				+ (brightness < 0 ? "system default" : String.format("%.2f", brightness)));
	}

	private static String shown(View view) {
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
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
