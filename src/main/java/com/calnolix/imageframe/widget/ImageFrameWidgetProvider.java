/*
 * Drives a home-screen photo-frame widget that shows up to twelve images in a grid of image views,
 * taken from MediaStore entries whose path starts with MediaUtils.photoDir. onUpdate and the
 * periodic "intent.action.service_update" broadcast both refill the shared photoItems list through
 * loadPhotoItems and then turn it into RemoteViews through buildViews. A PhotoObserver on the
 * external images URI sets the static dataStale flag, and so does buildViews when a listed file
 * has vanished; the flag makes the next timer refresh query MediaStore again instead of reusing
 * photoPaths. TimeService is started from several entry points so those broadcasts keep arriving,
 * and it is stopped when the launcher pauses or the last widget is removed.
 */
package com.calnolix.imageframe.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import com.calnolix.imageframe.MediaUtils;
import com.calnolix.imageframe.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Every field is static because a new provider instance is created for each broadcast; the photo
 * lists, the stale flag, the worker thread and the one registered observer must outlive it.
 */
public class ImageFrameWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Worker thread and its handler, created once by the first constructor call; only onEnabled
	 * posts work to it.
	 */
	private static HandlerThread sWorkerThread;
	private static Handler sWorkerHandler;
    
    /**
     * Image view ids in grid order; its length, twelve, is both the number of photos
     * loadPhotoItems selects and the number of slots buildViews fills.
     */
    private static final int[] flipViewIds =
    { 
    	R.id.flip0,
    	R.id.flip1, R.id.flip2, R.id.flip3,
    	R.id.flip4, R.id.flip5, R.id.flip6,
    	R.id.flip7, R.id.flip8, R.id.flip9,
    	R.id.flip10, R.id.flip11, 
    };
	
	/**
	 * Set when the listed or shown photos may no longer match MediaStore, cleared by onUpdate and
	 * after a timer refresh; its value is passed as the requery flag of loadPhotoItems.
	 */
	static boolean dataStale = false;
	
	
	/**
	 * Every matching path from the last MediaStore query; a timer refresh that needs only a new
	 * random pick reuses it without querying.
	 */
	private static List photoPaths = null;
	
	
	/**
	 * Current selection; loadPhotoItems clears and refills this same list object, so any earlier
	 * reference to it sees the new contents.
	 */
	private static List photoItems = null;
	
	/**
	 * Layout inflated by buildViews; it has to contain every id in flipViewIds.
	 */
	private static int layoutId = R.layout.image_group_a;
	
	/**
	 * The single observer registered for image changes; non-null means it is registered, and
	 * onDisabled unregisters it and resets it to null.
	 */
	private static PhotoObserver photoObserver = null;

	public ImageFrameWidgetProvider() {
		
		// a new provider instance is created for every broadcast; keep a single worker thread
		if (sWorkerThread == null) {
			sWorkerThread = new HandlerThread("ImageFrameWidgetProvider-worker");
			sWorkerThread.start();
			sWorkerHandler = new Handler(sWorkerThread.getLooper());
		}
		
	}
	
	/**
	 * Returns null only when items is null, otherwise one new RemoteViews where slot i shows the
	 * bitmap of items[i] with a click that opens MainActivity using the photo path as data. A slot
	 * with no item, a null path or a failed decode gets a transparent drawable, while a slot whose
	 * file no longer exists is left as it is and only sets dataStale. For example, with five
	 * items, slots 5 to 11 turn transparent.
	 */
	private static RemoteViews buildViews(List items, Context context)
	{
		RemoteViews views = null;
		
		if(items != null)
		{
			views = new RemoteViews(context.getPackageName(), layoutId);
			
			int h = context.getResources().getDimensionPixelSize(R.dimen.gridview_item_size_y);
			// Photos are decoded to two thirds of the grid item height, with 0 passed as the width
			// argument to MediaUtils.decodeScaledBitmap.
			int imageHeight = h * 2 / 3;
			
			for(int i = 0; i < flipViewIds.length; i++)
			{
				boolean error = false;
				
				if (items != null && items.size() > 0)
				{
					if (i < items.size())
					{
						PhotoItem o = (PhotoItem)items.get(i);
						if(o != null)
						{
							if(o.path != null)
							{
								File f = new File(o.path);
								if(f.exists())
								{
									// A cached bitmap is reused until loadPhotoItems recycles it, so
									// rebuilding views for several widget ids decodes each file only
									// once; each of them still gets its click.
									if(o.bitmap == null || o.bitmap.isRecycled())
										o.bitmap = MediaUtils.decodeScaledBitmap(o.path, 0, imageHeight);
									if(o.bitmap != null)
									{
										views.setImageViewBitmap(flipViewIds[i], o.bitmap);
										
										final Intent intentClick = new Intent();
								        final ComponentName cn = new ComponentName(
								        		"com.calnolix.imageframe",
								        		"com.calnolix.imageframe.MainActivity");
								        intentClick.setComponent(cn);
								        // The path comes from the static photoItems rather than
								        // items; both callers pass that same list.
								        intentClick.setData(Uri.parse(((PhotoItem)photoItems.get(i)).path));
										// All slots share request code 0, but their intents differ
										// in the data URI, so the system keeps a separate
										// PendingIntent per slot and FLAG_UPDATE_CURRENT refreshes
										// each one.
										final PendingIntent onClickPendingIntent = PendingIntent.getActivity(
												context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
										views.setOnClickPendingIntent(flipViewIds[i], onClickPendingIntent);
									}
									else
									{
										error = true;
									}
								}
								else
								{
									// file is gone: reload the photo list on the next update
									dataStale = true;
								}
							}
							else
							{
								error = true;
							}
						}
					}else
					{
						error = true;
					}
				}
				else
				{
					error = true;
				}
				
				if(error)
				{
					// Clears whatever the slot showed before, so an emptied slot does not keep an
					// old photo.
					views.setImageViewResource(flipViewIds[i], R.drawable.transparent_background);
				}
			}
		}
		return views;
	}
	
	
	
	private static ArrayList queryPhotoPaths(Context context)
	{
		ArrayList paths = new ArrayList();
		
		// Selects the DATA column of external images whose path LIKE photoDir followed by %, a
		// prefix match, sorted by bucket display name. The result is empty, never null, when the
		// cursor is null or has no rows, and the cursor is closed in both cases.
		Cursor query = context.getContentResolver()
				.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.ImageColumns.DATA + " like ?",
						new String[] { MediaUtils.photoDir + "%" },
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

		if (null != query && query.getCount() > 0) {

			query.moveToFirst();
			paths = new ArrayList();
			do {

				final String data = query.getString(query
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				paths.add(data);

			} while (query.moveToNext());
			
		}

		if (query != null)

			query.close();

		MediaUtils.logDebug("ImageFrameWidgetProvider", "loadLocalPhotoMedia ="
				+ paths.size());
		
		return paths;
	}
	
	
	/**
	 * Recycles every cached bitmap of the previous selection and empties photoItems before
	 * refilling it, so bitmaps from views built earlier are no longer usable. With requery it
	 * reloads photoPaths from MediaStore. If there are more paths than count, count distinct
	 * random ones are picked; otherwise all are taken in query order. For example, 30 paths and
	 * count 12 give 12 random picks, and 7 paths give all 7. Null paths are skipped.
	 */
	private static List loadPhotoItems(Context context, int count, boolean requery)
	{		
		if(photoItems != null)
		{
			for(int i = 0; i < photoItems.size(); i++)
			{
				PhotoItem o = (PhotoItem)photoItems.get(i);
				if(o.bitmap != null && !o.bitmap.isRecycled())
				{
					o.bitmap.recycle();
					o.bitmap = null;
				}
			}
			photoItems.clear();
		}
		else
		{
			photoItems = new ArrayList();
		}
		
		if (requery) {
			// reload
			if(photoPaths != null)
			{
				photoPaths.clear();
			}
			
			photoPaths = queryPhotoPaths(context);
		}
		
		if(photoPaths != null && photoPaths.size() > 0)
		{
			int[] indices = null;			
			// A list with exactly count paths is not sampled, so it keeps query order.
			if(photoPaths.size() > count)
			{
				indices = pickRandomIndices(photoPaths.size(),  count);
			}
			
			int photoCount = count;
			if(indices != null)
			{
				photoCount = indices.length;
			}
			else
			{
				photoCount = photoPaths.size();				
			}
			for(int i = 0; i < photoCount; i++)
			{
				int randomIndex = indices != null ? indices[i] : i;
				String path = (String)photoPaths.get(randomIndex);
				if(path != null)
				{
					PhotoItem item = new PhotoItem();
					item.path = path;
					photoItems.add(item);
				}
			}
		}
		return photoItems;		
	}
	
	// picks picCount distinct random indices in [0, photosCount)
	private static int[] pickRandomIndices(int photosCount, int picCount) {
		// Draws until the map holds picCount distinct keys, so picCount must not exceed
		// photosCount or the loop never ends; loadPhotoItems calls it only when photosCount is
		// larger. The result follows HashMap iteration order, not the order of the draws.
		Random ran = new Random(System.currentTimeMillis());
		Map randomCache = new HashMap();
		
		while (randomCache.size() < picCount) {
			int ran_result = ran.nextInt(photosCount);
			randomCache.put(ran_result, ran_result);
		}
		
		int[] indices = new int[picCount];
		int k = 0;
		for (Iterator it = randomCache.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			indices[k] = (Integer) entry.getKey();
			k++;
		}
		
		return indices;
	}	

	/**
	 * Registers the observer if there is none, clears dataStale and always queries MediaStore
	 * again before building views for each given widget id.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		if(photoObserver == null)
		{
			final ContentResolver contentResolver = context.getContentResolver();
			final AppWidgetManager appWidgetManager_ = AppWidgetManager.getInstance(context);
			final ComponentName componentName = new ComponentName(context, ImageFrameWidgetProvider.class);
	        photoObserver = new PhotoObserver(this, appWidgetManager_, componentName, new Handler(),context);
	        contentResolver.registerContentObserver(
	        		MediaStore.Images.Media.getContentUri("external"),
	        		false, photoObserver);
		}
		
		dataStale = false;
		
		MediaUtils.logDebug("ImageFrameWidgetProvider", "onUpdate");
		
		photoItems = loadPhotoItems(context, flipViewIds.length, true);
		
	    final int N = appWidgetIds.length;
	    for (int i=0; i<N; i++) {
	        int appWidgetId = appWidgetIds[i];
	        
	        // Each call builds a new RemoteViews but reuses the bitmaps decoded by the first one.
	        RemoteViews remoteView = buildViews(photoItems, context);
			if(remoteView != null)
				appWidgetManager.updateAppWidget(appWidgetId, remoteView);
	    }
	    
	    // Starting a service that is already running only delivers another start command, so
	    // onCreate and its 30-second timer are not duplicated.
	    context.startService(new Intent(context, TimeService.class));
	    
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	
  @Override
  public void onReceive(Context context, Intent intent) {
	  // Runs first so the standard widget broadcasts still reach onUpdate, onEnabled and
	  // onDisabled before the custom actions below.
	  super.onReceive(context, intent);
	  
	  String action = intent.getAction(); 
	
      if(action.equals("intent.action.image_click"))
      {
    	  MediaUtils.logDebug("ImageFrameWidgetProvider", "CLICK_ACTION");
      }
      else if(action.equals("intent.action.service_update"))
	{
		// periodic broadcast sent by TimeService
		
		boolean needPhotoUpdate = false;
		
		// Stale data always refreshes with a new query. With at most twelve known paths, a refresh
		// happens only when a shown file is gone. With more paths, every tick shows a new random
		// pick from the cached list. With nothing loaded yet, a query is forced.
		if(dataStale == true)
    	{
			needPhotoUpdate = true;
    	}
    	else
    	{
        	if(this.photoItems != null && this.photoPaths != null)
        	{
    		    // With twelve or fewer paths all of them are already shown, so a new pick would
    		    // change nothing.
    		    if(this.photoPaths.size() <= this.flipViewIds.length)
    		    {
	    			for(int i = 0; i < photoItems.size(); i++)
	    			{
	    				PhotoItem o = (PhotoItem)photoItems.get(i);
	    				File f = new File(o.path);
						if(!f.exists())
						{
							needPhotoUpdate = true;
							dataStale = true;
							break;
						}
	    			}
    		    }
    		    else
    		    {
    		    	// more photos than views: show a new random selection
    	    		needPhotoUpdate = true;
    		    }
        	}
        	else
        	{
        		needPhotoUpdate = true;
        		dataStale = true;
        	}
    	}
		
		
		if(needPhotoUpdate)
		{
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
	        ComponentName componentName = new ComponentName(context, ImageFrameWidgetProvider.class);
	        int[] appWidgetIds = manager.getAppWidgetIds(componentName);
	        
	        int N = appWidgetIds.length;
	        
	        if(N > 0)
	        {
	        	// dataStale is passed as requery, so a non-stale tick reshuffles the cached
	        	// photoPaths without querying.
	        	photoItems = loadPhotoItems(context, flipViewIds.length, dataStale);
	        	dataStale = false;
	        	
				RemoteViews remoteView = buildViews(photoItems, context);
				if(remoteView != null)
				{
					// Updating by component name applies the one RemoteViews to every instance of
					// this widget at once.
					manager.updateAppWidget(componentName, remoteView);
				}
				
				MediaUtils.logDebug("widget", "Timer update");
	        }
		}
		
		// Restarts the service after every tick, which also revives it if it was stopped.
		context.startService(new Intent(context, TimeService.class));
	}
	else if(action.equals("com.calnolix.standardlauncher.onpause"))
	{
		MediaUtils.logDebug("widget", "ACTION_LAUNCHER_PAUSE");
		// Stops the timer while the launcher is in the background, so no refresh broadcasts are
		// sent.
		context.stopService(new Intent(context, TimeService.class));
	}
	else if(action.equals("com.calnolix.standardlauncher.onresume"))
	{
		MediaUtils.logDebug("widget", "ACTION_LAUNCHER_RESUME");
		context.startService(new Intent(context, TimeService.class));
	}
	
	// Registers the observer here as well, so it exists even when a custom broadcast is the first
	// call in a new process.
	if(photoObserver == null)
	{
		final ContentResolver contentResolver = context.getContentResolver();
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		final ComponentName componentName = new ComponentName(context, ImageFrameWidgetProvider.class);
        photoObserver = new PhotoObserver(this, appWidgetManager, componentName, new Handler(),context);
        contentResolver.registerContentObserver(
        		MediaStore.Images.Media.getContentUri("external"),
        		false, photoObserver);
	}
	
  }
  
	@Override  
    public void onEnabled(Context context) {  
		
        if(photoObserver == null)
		{
			final ContentResolver contentResolver = context.getContentResolver();
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final ComponentName componentName = new ComponentName(context, ImageFrameWidgetProvider.class);
	        photoObserver = new PhotoObserver(this, appWidgetManager, componentName, new Handler(),context);
	        contentResolver.registerContentObserver(
	        		MediaStore.Images.Media.getContentUri("external"),
	        		false, photoObserver);
		}
        
        sWorkerHandler.removeMessages(0);
        // The extraction runs on the worker thread instead of the broadcast's main thread.
        sWorkerHandler.post(new PhotoLoadTask(this, context));
        
        Intent intent = new Intent(context, TimeService.class);
        context.startService(intent);
        
        super.onEnabled(context);
    }  

    @Override  
    public void onDisabled(Context context) {
        Intent intent = new Intent(context, TimeService.class);  
        // Called when the last widget instance is removed; stops the periodic update broadcasts
        // and the observer, which the next widget registers again.
        context.stopService(intent);  
        if(photoObserver != null)
        {
        	context.getContentResolver().unregisterContentObserver(photoObserver);
        	photoObserver = null;
        }

        super.onDisabled(context);
    }
}
