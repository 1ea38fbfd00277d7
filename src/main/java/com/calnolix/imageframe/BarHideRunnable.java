/*
 * Runs on the handler's thread when the five-second bar-hide timer fires. A visible music bar
 * slides out and the slideshow timer restarts, and the bar-hide timer is cancelled whether or not
 * the bar was visible.
 */
package com.calnolix.imageframe;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class BarHideRunnable implements Runnable {

	final BarHideTask task;
	
	BarHideRunnable(BarHideTask task) {
		this.task = task;
	}
	
	public final void run() {
		final MainActivity activity = this.task.activity;
		
		if (activity.musicBar.getVisibility() == View.VISIBLE) {
			final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pull_out_to_bottom);//loadAnimation设置动画
			activity.musicBar.setVisibility(View.INVISIBLE);
			activity.musicBar.setAnimation(animation);
			activity.startAutoAdvance();
		}

		if (activity.barHideTimer != null) {
			activity.barHideTimer.cancel();
		}
	}
}
