/*
 * OK-button handler for showMessage dialogs: it finishes the activity only when built with
 * finishOnClick true, and the dialog closes either way.
 */
package com.calnolix.imageframe;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	private final boolean finishOnClick;
	
	DialogDismissListener(MainActivity activity, boolean finishOnClick) {
		this.activity = activity;
		this.finishOnClick = finishOnClick;
	}

	public final void onClick(DialogInterface dialog, int button) {
		if (this.finishOnClick) {
			this.activity.finish();
		}
	}
}
