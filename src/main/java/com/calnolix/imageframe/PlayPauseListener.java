/*
 * Toggles music playback on click and keeps the activity's playing flag and the button icon in
 * step with the player.
 */
package com.calnolix.imageframe;

import android.view.View;
import android.widget.ImageButton;

final class PlayPauseListener implements View.OnClickListener
{
    final MainActivity activity;

    PlayPauseListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if(activity.player != null)
            if(activity.playing)
            {
                activity.player.pause();
                activity.playing = false;
                ((ImageButton)activity.playPauseButton).setImageResource(android.R.drawable.ic_media_play);
            } else
            {
                activity.player.start();
                activity.playing = true;
                ((ImageButton)activity.playPauseButton).setImageResource(android.R.drawable.ic_media_pause);
            }
        // This also runs when no player exists, so every click schedules the bar to hide.
        activity.scheduleBarHide();
    }
}
