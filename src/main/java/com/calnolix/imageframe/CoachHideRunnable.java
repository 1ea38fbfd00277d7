/*
 * Hides the coach overlay on the handler's thread when the ten-second coach timer fires, if it is
 * still visible.
 */
package com.calnolix.imageframe;

import android.view.View;

final class CoachHideRunnable implements Runnable {
	
	final CoachHideTask task;
	
	CoachHideRunnable(CoachHideTask task) {
		this.task = task;
	}
	
	public final void run() {
		if (this.task.activity.coachLayout.getVisibility() == View.VISIBLE) {
			this.task.activity.coachLayout.setVisibility(View.GONE);
		}
	}

}
