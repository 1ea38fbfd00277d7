/*
 * When a track ends, resets the player, broadcasts a completion intent and plays the next track
 * index.
 */
package com.calnolix.imageframe;

import android.content.Intent;
import android.media.MediaPlayer;

final class PlaybackCompletionListener
    implements MediaPlayer.OnCompletionListener
{
    final MainActivity activity;

    PlaybackCompletionListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer player)
    {
        activity.player.reset();
        Intent intent = new Intent("example.player.completion");
        activity.sendBroadcast(intent);
        // trackIndex is advanced before playTrack is called, so the activity's field already names
        // the track being started.
        activity.trackIndex = 1 + activity.trackIndex;
        MainActivity.playTrack(activity, activity.trackIndex);
    }
}
