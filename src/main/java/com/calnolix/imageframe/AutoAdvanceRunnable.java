/*
 * Posted to the handler by the auto-advance timer task, it sends message 100 unless the activity
 * is finishing.
 */
package com.calnolix.imageframe;

final class AutoAdvanceRunnable implements Runnable {
	
	final AutoAdvanceTask task;
	
	AutoAdvanceRunnable(AutoAdvanceTask task) {
		this.task = task;
	}
	
	public final void run() {
		if (!this.task.activity.isFinishing()) {
			this.task.activity.handler.sendEmptyMessage(100);
		}
	}

}
