/*
 * TimerTask, run on the Timer's own thread, that sends the "intent.action.service_update"
 * broadcast through its TimeService.
 */
package com.calnolix.imageframe.widget;

import android.content.Intent;

import java.util.TimerTask;

final class TimerUpdateTask extends TimerTask {
	final TimeService service;
	TimerUpdateTask(TimeService s) {
		super();
		service = s;
	}

	@Override
	public final void run() {
		Intent intent = new Intent("intent.action.service_update");
		service.sendBroadcast(intent);
	}
}
