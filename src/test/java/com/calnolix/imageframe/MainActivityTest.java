package com.calnolix.imageframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Launches the app as the launcher icon does and waits until its media are loaded. */
	private MainActivity started() throws Exception {
		TestHost.device();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		TestHost.until(() -> activity.progressDialog == null && activity.player != null);
		return activity;
	}

	private static void tracks(MainActivity activity, String... titles) {
		activity.audioTracks.clear();
		for (String title : titles) {
			StringPairHolder track = new StringPairHolder(activity, (byte) 0);
			track.firstValue = title.startsWith("missing") ? MediaUtils.musicDir + "gone.mp3" : MediaUtils.musicDir + "Noon.mp3";
			track.secondValue = title;
			activity.audioTracks.add(track);
		}
	}

	@Test
	public void previousSkipsMissingTracksBackwards() throws Exception {
		MainActivity activity = started();
		tracks(activity, "t0", "missing1", "t2", "t3");
		MainActivity.playTrack(activity, 2);
		activity.findViewById(R.id.pre_btn).performClick();
		assertEquals(0, activity.trackIndex);
		assertEquals("t0", activity.musicTitle.getText().toString());
	}

	@Test
	public void firstStartUnpacksBundledPhotosAndShowsTheFirst() throws Exception {
		TestHost.delete(new File(MediaUtils.photoDir));
		MainActivity activity = started();
		Dialog spinner = ShadowDialog.getShownDialogs().get(0);
		assertTrue(spinner instanceof ProgressDialog);
		assertFalse(spinner.isShowing());
		assertTrue(new File(MediaUtils.photoDir, "photo1.jpg").isFile());
		assertTrue(new File(MediaUtils.musicDir, "Noon.mp3").isFile());
		assertEquals(4, activity.imagePaths.size());
		assertEquals(0, activity.imageSwitcher.getIndex());
		ImageView shown = (ImageView) ((RelativeLayout) activity.imageSwitcher.getCurrentView()).getChildAt(0);
		assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
	}
}
