/*
 * Started service whose Timer runs TimerUpdateTask every 30 seconds, first after 30 seconds, until
 * the service is destroyed; each run broadcasts the update action handled in
 * ImageFrameWidgetProvider.onReceive.
 */
package com.calnolix.imageframe.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calnolix.imageframe.MediaUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TimeService extends Service {

	private Timer timer;
	
	/**
	 * A TimerTask can be scheduled only once, which holds because onCreate runs once per service
	 * instance.
	 */
	private TimerTask updateTask = new TimerUpdateTask(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		MediaUtils.logDebug("TimeService", "onCreate");

		// broadcast an update request every 30 seconds
		timer = new Timer();
		timer.schedule(updateTask, 30000, 30000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling ends the timer thread, and no further update broadcasts are sent.
		timer.cancel();

		MediaUtils.logDebug("TimeService", "onDestroy");
	}
}
