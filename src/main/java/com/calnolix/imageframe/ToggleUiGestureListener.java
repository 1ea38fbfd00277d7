package com.calnolix.imageframe;

import android.view.MotionEvent;
import android.view.View;

/**
 * Only single taps have an effect; every callback returns false, so no gesture is consumed.
 */
public final class ToggleUiGestureListener
    implements android.view.GestureDetector.OnGestureListener
{
    final MainActivity activity;

    public ToggleUiGestureListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final boolean onDown(MotionEvent motionevent)
    {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionevent)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionevent)
    {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionevent)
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
        return false;
    }
}
