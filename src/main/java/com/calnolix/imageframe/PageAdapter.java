/*
 * Supplies a page count and a view per index, reusing convertView.
 */
package com.calnolix.imageframe;

import android.view.View;

public abstract class PageAdapter {
	public abstract View getView(int index, View convertView);
	public abstract int getCount();
}
