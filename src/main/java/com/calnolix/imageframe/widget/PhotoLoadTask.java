/*
 * Runnable that calls MediaUtils.extractPrebuiltFiles with the given context; onEnabled posts it
 * to the provider's worker thread.
 */
package com.calnolix.imageframe.widget;

import android.content.Context;

import com.calnolix.imageframe.MediaUtils;

final class PhotoLoadTask implements Runnable{
	
	private final Context context;
	
	final ImageFrameWidgetProvider provider;
	
	PhotoLoadTask(ImageFrameWidgetProvider widgetProvider, Context c) {
		this.provider = widgetProvider;
		context = c;
	}

	@Override
	public final void run() {
		MediaUtils.extractPrebuiltFiles(context);
	}
}
