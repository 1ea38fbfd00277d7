/*
 * Part of the DEVICE STAND-IN: the system's media store and media scanner, which Robolectric
 * lacks. It indexes the files on external storage when the device starts and each file a
 * MEDIA_SCANNER_SCAN_FILE broadcast names, and answers the image and audio queries the app makes
 * ("_data like ?" with a path prefix). A newly scanned file notifies the store's observers.
 */
package standin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.robolectric.Robolectric;

public final class MediaStoreStandIn extends ContentProvider {

	private final TreeSet<String> images = new TreeSet<String>();
	private final TreeSet<String> audio = new TreeSet<String>();

	/** Registers the store, indexes what storage holds now and listens for scan requests. */
	public static MediaStoreStandIn install(Application app, File storage) {
		final MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		store.scanTree(storage);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (store.scan(new File(intent.getData().getPath()))) {
					context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
				}
			}
		}, filter);
		return store;
	}

	private void scanTree(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					scanTree(file);
				} else {
					scan(file);
				}
			}
		}
	}

	/** Indexes one file by its extension; true when it is a newly indexed image. */
	synchronized boolean scan(File file) {
		String name = file.getName().toLowerCase(Locale.US);
		String extension = name.substring(name.lastIndexOf('.') + 1);
		if (extension.matches("jpe?g|png|gif|bmp")) {
			return images.add(file.getAbsolutePath());
		}
		if (extension.matches("mp3|amr|aac|wma|3gpp|ogg|wav")) {
			audio.add(file.getAbsolutePath());
		}
		return false;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		boolean isAudio = uri.getPathSegments().contains("audio");
		String prefix = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0].replace("%", "") : "";
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String path : isAudio ? audio : images) {
			if (!path.startsWith(prefix) || !new File(path).exists()) {
				continue;
			}
			String name = new File(path).getName();
			List<Object> row = new ArrayList<Object>();
			for (String column : projection) {
				if (column.equals("title")) {
					row.add(name.substring(0, name.lastIndexOf('.')));
				} else if (column.equals("bucket_display_name")) {
					row.add(new File(path).getParentFile().getName());
				} else {
					row.add(path);
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
