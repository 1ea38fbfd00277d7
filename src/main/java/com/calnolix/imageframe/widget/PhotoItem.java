/*
 * Pairs an image path with its decoded bitmap, which buildViews caches and loadPhotoItems
 * recycles.
 */
package com.calnolix.imageframe.widget;

import android.graphics.Bitmap;

public final class PhotoItem {
	String path;
	Bitmap bitmap = null;
}
