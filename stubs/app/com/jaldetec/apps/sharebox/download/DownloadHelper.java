/*
 * STAND-IN for the ShareBox download client, outside code that cannot be had here.
 * It has nothing to download: it ends the Looper of the thread that calls it, so the
 * DownloadRunnable thread that runs it finishes.
 */
package com.jaldetec.apps.sharebox.download;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

public final class DownloadHelper {

	private DownloadHelper() {
	}

	public static void startDownload(Context context) {
		Log.i("DownloadHelper", "nothing to download");
		Looper looper = Looper.myLooper();
		if (looper != null) {
			looper.quit();
		}
	}
}
