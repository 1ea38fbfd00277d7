/*
 * Checks MediaUtils under Robolectric's native graphics: decodeScaledBitmap's scaling, its
 * derivation of a missing side, its EXIF rotation and its null results, and extractPrebuiltFiles,
 * which unpacks only when a folder is missing and keeps files already there. Test photos are red
 * on the left and blue on the right, so one pixel's colour shows where the left half ended up
 * after rotation.
 */
package com.calnolix.imageframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A 400x300 JPEG, red on its left half and blue on its right, with the given EXIF orientation. */
	private File photo(int orientation) throws Exception {
		// Blue covers the whole bitmap, then the clip limits the red fill to the left 200 columns.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, 200, 300);
		canvas.drawColor(Color.RED);
		File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 95 keeps the colours close to pure, so red's thresholds still hold after
			// compression.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		// The orientation tag is written after compressing into the file.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	private static boolean red(Bitmap bitmap, int x, int y) {
		// The loose bounds absorb JPEG colour drift.
		return Color.red(bitmap.getPixel(x, y)) > 200 && Color.blue(bitmap.getPixel(x, y)) < 60;
	}

	@Test
	public void decodeScalesDerivesTheMissingSideAndFollowsExifRotation() throws Exception {
		// A 400x300 photo scaled to width 100 gets height 300*100/400 = 75, and pixel 10,37 lies
		// in the red left half.
		Bitmap plain = MediaUtils.decodeScaledBitmap(photo(1).getPath(), 100, 0);
		assertEquals(100, plain.getWidth());
		assertEquals(75, plain.getHeight());
		assertTrue(red(plain, 10, 37));
		// Height 150 alone gives width 400*150/300 = 200.
		Bitmap byHeight = MediaUtils.decodeScaledBitmap(photo(1).getPath(), 0, 150);
		assertEquals(200, byHeight.getWidth());
		assertEquals(150, byHeight.getHeight());

		// Rotated a quarter turn, the 75x100 result is redrawn at the box height of 75.
		Bitmap quarter = MediaUtils.decodeScaledBitmap(photo(6).getPath(), 100, 0);
		// 75*75/100 is 56.25, truncated to 56; orientation 6 puts the red half on top, red at y 5
		// and not at y 70.
		assertEquals(56, quarter.getWidth());
		assertEquals(75, quarter.getHeight());
		assertTrue(red(quarter, 28, 5));
		assertFalse(red(quarter, 28, 70));
		// Orientation 3 puts the red half on the right, at x 90.
		Bitmap half = MediaUtils.decodeScaledBitmap(photo(3).getPath(), 100, 0);
		assertEquals(100, half.getWidth());
		assertTrue(red(half, 90, 37));
		// Orientation 8 puts the red half at the bottom.
		Bitmap threeQuarters = MediaUtils.decodeScaledBitmap(photo(8).getPath(), 100, 0);
		assertTrue(red(threeQuarters, 28, 70));
		assertFalse(red(threeQuarters, 28, 5));

		// An empty path, a null path and a missing file each give null.
		assertNull(MediaUtils.decodeScaledBitmap("", 100, 0));
		assertNull(MediaUtils.decodeScaledBitmap(null, 100, 0));
		assertNull(MediaUtils.decodeScaledBitmap(new File(app.getCacheDir(), "none.jpg").getPath(), 100, 0));
	}

	@Test
	public void extractionOnlyWhenAFolderIsMissingKeepingExistingFiles() throws Exception {
		// The photo folder starts with only a photo1.jpg holding the text "mine".
		File photos = new File(MediaUtils.photoDir);
		Device.delete(photos);
		photos.mkdirs();
		File mine = new File(photos, "photo1.jpg");
		Files.write(mine.toPath(), "mine".getBytes(StandardCharsets.UTF_8));

		// Unpacking reports true, keeps that photo1.jpg unchanged and adds both Noon.mp3 and
		// photo2.jpg.
		assertTrue(MediaUtils.extractPrebuiltFiles(app));
		assertEquals("mine", new String(Files.readAllBytes(mine.toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(MediaUtils.musicDir, "Noon.mp3").isFile());
		assertTrue(new File(photos, "photo2.jpg").isFile());

		// With both folders present, a second call reports false and does not restore the deleted
		// photo2.
		new File(photos, "photo2.jpg").delete();
		assertFalse(MediaUtils.extractPrebuiltFiles(app));
		assertFalse(new File(photos, "photo2.jpg").exists());
	}
}
