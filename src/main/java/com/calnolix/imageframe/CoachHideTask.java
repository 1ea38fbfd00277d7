/*
 * Timer task that hands the coach-hide tick to the activity's handler, so the overlay is changed
 * on that thread.
 */
package com.calnolix.imageframe;

import java.util.TimerTask;

final class CoachHideTask extends TimerTask {
	final MainActivity activity;
	
	CoachHideTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.handler.post(new CoachHideRunnable(this));
	}

}
