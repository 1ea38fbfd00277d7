/*
 * Runs on the Timer's own thread, so each tick is posted to the activity's handler as an
 * AutoAdvanceRunnable.
 */
package com.calnolix.imageframe;

import java.util.TimerTask;

final class AutoAdvanceTask extends TimerTask {
	final MainActivity activity;
	
	AutoAdvanceTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.handler.post(new AutoAdvanceRunnable(this));
	}

}
