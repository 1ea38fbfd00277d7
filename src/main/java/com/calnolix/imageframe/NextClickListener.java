/*
 * Handles the music bar's next button: trackIndex moves one forward, wrapping from the last track
 * to 0, and the first track from there whose file exists is loaded, skipping missing files
 * forward. Skips are counted in missing, and nothing is loaded once that count reaches the track
 * count. Whether or not a track was loaded, the bar-hide countdown restarts while the bar is
 * visible.
 */
package com.calnolix.imageframe;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.IOException;

final class NextClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	NextClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		// Example with 3 tracks and trackIndex 2: index becomes 3, then wraps to 0.
		int index = this.activity.trackIndex + 1;
		if (index >= this.activity.audioTracks.size()) {
			index = 0;
		}

		// Also bounds the loop: each skip raises it, so at most one pass per track is made.
		int missing = 0;
		while (true) {
			this.activity.trackIndex = index;
			// With no tracks, or when every track's file is missing, nothing is played, but the bar
			// hide is still rescheduled.
			if (this.activity.audioTracks.size() > missing) {
				if (this.activity.player != null) {
				this.activity.player.release();
				this.activity.player = null; 
				}

				if (index >= this.activity.audioTracks.size()) {
					index = 0;
					this.activity.trackIndex = index;
				} else if (index < 0) {
					index = this.activity.audioTracks.size() - 1;
					this.activity.trackIndex = index;
				}
				
				final String path = ((StringPairHolder)this.activity.audioTracks.get(index)).path;
				// Example with 3 tracks starting at 0 and track 0 missing: missing becomes 1 and
				// track 1 is tried next.
				if (!(new File(path)).exists()) {
					index = this.activity.trackIndex + 1;
					missing++;
					continue;
				}

				final Uri uri = Uri.parse(path);
				
				this.activity.player = new MediaPlayer();
				this.activity.player.reset();
				this.activity.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				try {
					this.activity.player.setDataSource(this.activity
							.getApplicationContext(), uri);
					this.activity.player.prepare();
					// Only a prepared track starts, and only when the user has not paused playback.
					if (this.activity.playing) {
						this.activity.player.start();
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
				this.activity.player
						.setOnCompletionListener(new PlaybackCompletionListener(
								this.activity));
				this.activity.player
						.setOnErrorListener(new PlaybackErrorListener(
								this.activity));
				this.activity.musicTitle
						.setText(((StringPairHolder)this.activity.audioTracks.get(this.activity.trackIndex)).title);
			}

			this.activity.scheduleBarHide();
			return;
		}
	}

}
