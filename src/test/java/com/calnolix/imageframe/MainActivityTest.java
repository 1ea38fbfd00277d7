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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartUnpacksBundledPhotosAndShowsTheFirst() throws Exception {
		TestHost.device();
		TestHost.delete(new File(MediaUtils.photoDir));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		TestHost.until(() -> activity.progressDialog == null);
		Dialog spinner = ShadowDialog.getShownDialogs().get(0);
		assertTrue(spinner instanceof ProgressDialog);
		assertFalse(spinner.isShowing());
		assertTrue(new File(MediaUtils.photoDir, "photo1.jpg").isFile());
		assertTrue(new File(MediaUtils.musicDir, "Noon.mp3").isFile());
		assertEquals(4, activity.imagePaths.size());
		assertEquals(0, activity.imageSwitcher.getIndex());
		ImageView shown = (ImageView) ((RelativeLayout) activity.imageSwitcher.getCurrentView()).getChildAt(0);
		assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
		controller.pause().stop().destroy();
	}
}
