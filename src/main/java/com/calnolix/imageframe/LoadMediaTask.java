/*
 * Loads image paths and audio tracks off the UI thread, then starts the slideshow and the music on
 * it. doInBackground clears both activity lists and refills them, from the media store when the
 * bundled files were just extracted and from the folders otherwise. onPostExecute opens the images
 * at the launch path's position, plays the first track, and shows a message for whatever is
 * missing.
 */
package com.calnolix.imageframe;

import android.os.AsyncTask;

final class LoadMediaTask extends AsyncTask
{
    final MainActivity activity;

    LoadMediaTask(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        activity.imagePaths.clear();
        activity.audioTracks.clear();
        if(MediaUtils.extractPrebuiltFiles(activity))
            MainActivity.queryMediaStore(activity);
        else
            MainActivity.loadFromDirectories(activity);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        MainActivity.dismissProgress(activity);
        if(activity.imagePaths != null && activity.imagePaths.size() > 0 || activity.audioTracks != null && activity.audioTracks.size() > 0)
        {
            if(activity.imagePaths != null && activity.imagePaths.size() > 0)
            {
                if(activity.launchPath != null)
                {
                    // If launchPath matches no entry, pendingIndex keeps its earlier value.
                    for(int i = 0; i < activity.imagePaths.size(); i++)
                    {
                        if(((String)activity.imagePaths.get(i)).equals(activity.launchPath))
                        {
                            activity.pendingIndex = i;
                            break;
                        }
                    }
                }
                // The adapter gets the activity's own imagePaths list as its items.
                activity.bitmapCache = new ImagePagerAdapter(activity, activity.imagePaths);
                activity.imageSwitcher.setAdapter(activity.bitmapCache, activity.pendingIndex);
                activity.startAutoAdvance();
            } else
            {
                MainActivity.showMessage(activity, activity.getString(R.string.msg_no_image, MediaUtils.photoDir), false);
            }
            if(activity.audioTracks != null && activity.audioTracks.size() > 0)
                MainActivity.playTrack(activity, 0);
            else
                MainActivity.showMessage(activity, activity.getString(R.string.msg_no_music, MediaUtils.photoDir), false);
            MainActivity.scheduleCoachHide(activity);
        } else
        {
            // Only this message, shown when neither images nor music were found, passes true; the
            // messages for a single missing kind pass false.
            MainActivity.showMessage(activity, activity.getString(R.string.msg_no_file, MediaUtils.photoDir), true);
        }
        super.onPostExecute(result);
    }
}
