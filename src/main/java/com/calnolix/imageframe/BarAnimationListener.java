/*
 * When the music bar's slide-in animation ends, it starts the five-second hide countdown; the
 * start and repeat callbacks do nothing.
 */
package com.calnolix.imageframe;

import android.view.animation.Animation;

final class BarAnimationListener implements Animation.AnimationListener {
	
	final MainActivity activity;
	
	BarAnimationListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public void onAnimationEnd(Animation animation) {
		this.activity.scheduleBarHide();
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
	}
}
