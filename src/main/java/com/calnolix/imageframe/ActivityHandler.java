/*
 * Slides the image switcher one page on the handler's thread each time the auto-advance timer
 * sends message 100, or stops that timer once the activity is finishing.
 */
package com.calnolix.imageframe;

import android.os.Handler;
import android.os.Message;

final class ActivityHandler extends Handler {

	final MainActivity activity;
	
	ActivityHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			if (!this.activity.isFinishing()) {
				int current = this.activity.imageSwitcher.getIndex();
				// Direction 1 is the value a leftward swipe uses in onTouchEvent; a swipe passes
				// false where this passes true.
				this.activity.imageSwitcher.slide(1, true);
				this.activity.lastPageIndex = current;
			} else {
				this.activity.stopAutoAdvance();
			}
			break;
		
		}
	}

}
