/*
 * Watches the external images content URI for the widget. On any change it only sets
 * ImageFrameWidgetProvider.dataStale and starts TimeService, so the widgets are redrawn with a
 * fresh MediaStore query on the next timer broadcast rather than at once.
 */
package com.calnolix.imageframe.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.calnolix.imageframe.MediaUtils;

final class PhotoObserver extends ContentObserver {

	final ImageFrameWidgetProvider owner;
	Context context = null;
	
	/**
	 * Widget's app manager
	 */
	private AppWidgetManager widgetManager;

	//ComponentName of the Widget
	private ComponentName widgetName;

	/**
	 * 构造函数
	 * @param handler
	 */
	public PhotoObserver(ImageFrameWidgetProvider p, AppWidgetManager appWidgetManager,
			ComponentName cn, Handler handler, Context ctx) {
		// The handler decides which thread onChange runs on; the provider passes a Handler created
		// on the thread that handles its broadcasts.
		super(handler);
		owner = p;
		widgetManager = appWidgetManager;
		widgetName = cn;
		context = ctx;
	}

	@Override
	public final void onChange(boolean selfChange) {
		MediaUtils.logDebug("ImageFrameWidgetProvider", "DataProviderObserver onChange");

		// The flag is static, so this write is read by whichever provider instance handles the
		// next broadcast.
		ImageFrameWidgetProvider.dataStale = true;
		
		context.startService(new Intent(context, TimeService.class));
	}
}
