/*
 * Runs the download helper on its own thread with a prepared Looper, then keeps that thread
 * processing its message queue.
 */
package com.calnolix.imageframe;

import android.os.Looper;

import com.jaldetec.apps.sharebox.download.DownloadHelper;

final class DownloadRunnable
    implements Runnable
{
    final MainActivity activity;

    DownloadRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        Looper.prepare();
        DownloadHelper.startDownload(activity);
        Looper.loop();
    }
}
