/*
 * When the media player reports an error, it releases that player and builds a new one for the
 * same track, starting it unless the user has paused playback. The new player gets fresh
 * completion and error listeners, so an error on it comes back here.
 */
package com.calnolix.imageframe;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
	
	final MainActivity activity;
	
	PlaybackErrorListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// The failed player is released before replacing it, so only one player is held in
		// activity.player.
		if (this.activity.player != null) {
		this.activity.player.release();
		this.activity.player = null; 
		}

		Uri uri = Uri.parse(((StringPairHolder)this.activity.audioTracks.get(this.activity.trackIndex)).path);
		
		this.activity.player = new MediaPlayer();
		this.activity.player.reset();
		this.activity.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		try {
			this.activity.player.setDataSource(this.activity.getApplicationContext(), uri);
			this.activity.player.prepare();
			// restart the current track, unless the user has paused playback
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
		this.activity.player.setOnCompletionListener(new PlaybackCompletionListener(this.activity));
		this.activity.player.setOnErrorListener(new PlaybackErrorListener(this.activity));
		return false;
	}

}
