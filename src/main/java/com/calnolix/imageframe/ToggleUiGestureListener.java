/*
 * Reacts only to single taps on behalf of the activity. A tap hides the coach overlay when it is
 * shown, and otherwise shows or hides the music bar. Every other gesture callback does nothing and
 * returns false.
 */
package com.calnolix.imageframe;

import android.view.MotionEvent;
import android.view.View;

public final class ToggleUiGestureListener
    implements android.view.GestureDetector.OnGestureListener
{
    final MainActivity activity;

    public ToggleUiGestureListener(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Returning false reports the down event as not consumed.
     */
    @Override
    public final boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e)
    {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e)
    {
        // A tap first dismisses the coach overlay, cancelling its hide timer and dropping the
        // reference to it; otherwise it toggles the music bar.
        if(activity.coachLayout.getVisibility() == View.VISIBLE)
        {
            activity.coachLayout.setVisibility(View.GONE);
            if(activity.coachTimer != null)
            {
                activity.coachTimer.cancel();
                MainActivity.clearCoachTimer(activity);
            }
        } else
        if(activity.musicBar.getVisibility() == View.VISIBLE)
            MainActivity.hideMusicBar(activity);
        else
            MainActivity.showMusicBar(activity);
        // False is returned even after the tap was handled, as in the other callbacks.
        return false;
    }
}
