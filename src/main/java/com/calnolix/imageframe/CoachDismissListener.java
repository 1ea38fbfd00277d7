/*
 * Hides the coach overlay when its button is clicked and stores "show coach" as false, so onCreate
 * keeps it hidden on later launches.
 */
package com.calnolix.imageframe;

import android.content.SharedPreferences;
import android.view.View;

final class CoachDismissListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	CoachDismissListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		this.activity.coachLayout.setVisibility(View.GONE);
		
		final SharedPreferences.Editor editor = this.activity.settings.edit().putBoolean("show coach", false);
		editor.commit();
	}

}
