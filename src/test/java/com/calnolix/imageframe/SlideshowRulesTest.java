/*
 * Checks the slideshow's parts away from a full launch: ImageSwitcher's moves, its wrapping only
 * while looping and its cycle of entry effects, the page adapter's bitmap reuse, the image and
 * audio file filters, and playTrack's wrapping and forward skipping of missing files. loaded
 * prepares a MainActivity the same way MainActivityTest does and waits until its player exists.
 */
package com.calnolix.imageframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class SlideshowRulesTest {

	/**
	 * Each page request gets a new ImageView; the count is fixed.
	 */
	private static PageAdapter pages(Activity activity, int count) {
		return new PageAdapter() {
			@Override
			public View getView(int index, View convertView) {
				return new ImageView(activity);
			}

			@Override
			public int getCount() {
				return count;
			}
		};
	}

	private static Class<?> inEffect(ImageSwitcher switcher) {
		// The first animation in the entry set tells which effect is in use.
		return ((AnimationSet) switcher.getInAnimation()).getAnimations().get(0).getClass();
	}

	@Test
	public void switcherSlidesBothWaysLoopsOnlyWhenLoopingAndCyclesEffects() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageSwitcher switcher = new ImageSwitcher(activity);
		switcher.setAdapter(pages(activity, 3), 5);
		assertEquals(0, switcher.getIndex());
		// Slide 0 moves backward, 0 wrapping to 2, and slide 1 moves forward, 2 wrapping to 0.
		switcher.slide(0, false);
		assertEquals(2, switcher.getIndex());
		switcher.slide(1, false);
		assertEquals(0, switcher.getIndex());
		// Each slide with true changes the effect in the order alpha, scale, translate and back to
		// alpha; three forward slides on three pages return to 0.
		switcher.slide(1, true);
		assertEquals(AlphaAnimation.class, inEffect(switcher));
		switcher.slide(1, true);
		assertEquals(ScaleAnimation.class, inEffect(switcher));
		switcher.slide(1, true);
		assertEquals(TranslateAnimation.class, inEffect(switcher));
		assertEquals(0, switcher.getIndex());
		switcher.slide(1, true);
		assertEquals(AlphaAnimation.class, inEffect(switcher));

		// With looping off, the forward slide after setAdapter(..., 2) ends at 2 and the backward
		// slide after setAdapter(..., 0) ends at 0 instead of wrapping.
		switcher.looping = false;
		switcher.setAdapter(pages(activity, 3), 2);
		switcher.slide(1, false);
		assertEquals(2, switcher.getIndex());
		switcher.setAdapter(pages(activity, 3), 0);
		switcher.slide(0, false);
		assertEquals(0, switcher.getIndex());
	}

	private static MainActivity loaded() throws Exception {
		TestHost.device();
		Device.delete(new File(MediaUtils.photoDir));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.until(() -> activity.player != null);
		return activity;
	}

	@Test
	public void adapterKeepsOnlyTheLastShownPagesBitmap() throws Exception {
		MainActivity activity = loaded();
		// Asked with a null view, the adapter builds a new page holding a bitmap.
		ImageView page = (ImageView) activity.bitmapCache.getView(1, null);
		Bitmap first = ((BitmapDrawable) page.getDrawable()).getBitmap();
		// When the last shown index equals the requested one, the same view comes back with its
		// bitmap untouched.
		activity.lastPageIndex = 1;
		assertSame(page, activity.bitmapCache.getView(1, page));
		assertFalse(first.isRecycled());
		// With a different last index, the old bitmap is recycled and a new one goes into the same
		// view.
		activity.lastPageIndex = 0;
		activity.bitmapCache.getView(1, page);
		assertTrue(first.isRecycled());
		assertNotSame(first, ((BitmapDrawable) page.getDrawable()).getBitmap());
	}

	@Test
	public void filtersAcceptTheirExtensionsInAnyCaseAndOnlyFiles() throws Exception {
		File dir = Files.createTempDirectory("filters").toFile();
		ImageFileFilter images = new ImageFileFilter(null);
		AudioFileFilter audio = new AudioFileFilter(null);
		// Mixes letter cases and includes a bare name "png" with no dot.
		String[] names = { "a.jpg", "b.JPEG", "c.png", "d.gif", "e.mp3", "f.AMR", "g.3gpp", "h.aac", "i.wma", "j.ogg", "png" };
		StringBuilder accepted = new StringBuilder();
		for (String name : names) {
			File file = new File(dir, name);
			file.createNewFile();
			accepted.append(name).append(images.accept(file) ? "I" : "").append(audio.accept(file) ? "A" : "").append(' ');
		}
		// Images accept jpg, JPEG, png and the bare "png", but not gif; audio accepts mp3, AMR,
		// 3gpp, aac and wma, but not ogg.
		assertEquals("a.jpgI b.JPEGI c.pngI d.gif e.mp3A f.AMRA g.3gppA h.aacA i.wmaA j.ogg pngI ", accepted.toString());
		File folder = new File(dir, "x.jpg");
		folder.mkdir();
		// A folder named like an image is refused, and so is an audio name with no file behind it.
		assertFalse(images.accept(folder));
		assertFalse(audio.accept(new File(dir, "missing.mp3")));
	}

	@Test
	public void playTrackWrapsAndSkipsMissingFilesForward() throws Exception {
		MainActivity activity = loaded();
		activity.audioTracks.clear();
		for (String title : new String[] { "t0", "missing1", "t2", "missing3" }) {
			StringPairHolder track = new StringPairHolder(activity);
			track.path = MediaUtils.musicDir + (title.startsWith("missing") ? "gone.mp3" : "Noon.mp3");
			track.title = title;
			activity.audioTracks.add(track);
		}
		// Index 4 on four tracks wraps to 0; index 1 is missing, so playback skips forward to t2.
		MainActivity.playTrack(activity, 4);
		assertEquals(0, activity.trackIndex);
		MainActivity.playTrack(activity, 1);
		assertEquals("t2", activity.musicTitle.getText().toString());
		// Index -1 wraps to the missing last track, then skips forward past the end to t0, which
		// plays.
		MainActivity.playTrack(activity, -1);
		assertEquals(0, activity.trackIndex);
		assertTrue(activity.player.isPlaying());
	}
}
