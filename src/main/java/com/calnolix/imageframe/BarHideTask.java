/*
 * Timer task that hands the bar-hide tick to the activity's handler, so the bar is changed on that
 * thread.
 */
package com.calnolix.imageframe;

import java.util.TimerTask;

final class BarHideTask extends TimerTask {
	final MainActivity activity;
	
	BarHideTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.handler.post(new BarHideRunnable(this));
	}

}
