/*
 * Supplies one ImageView per image path to the activity's page switcher, decodes each bitmap to
 * the switcher's size and recycles the bitmap it replaces. A view handed back for the last shown
 * page keeps its intact bitmap and is not decoded again.
 */
package com.calnolix.imageframe;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

final class ImagePagerAdapter extends PageAdapter
{
    final MainActivity activity;
    ArrayList items = null;

    public ImagePagerAdapter(MainActivity activity, ArrayList items)
    {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount()
    {
        // The count comes from items, while paths are read from activity.imagePaths; LoadMediaTask
        // passes that same list as items.
        return items.size();
    }

    @Override
    public final View getView(int index, View convertView)
    {
        ImageView imageview = (ImageView)convertView;
        if(imageview == null)
        {
            imageview = new ImageView(activity);
            imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageview.setPadding(1, 0, 1, 0);
        } else
        if(index == activity.lastPageIndex)
        {
            BitmapDrawable drawable = (BitmapDrawable)imageview.getDrawable();
            if(drawable != null)
            {
                Bitmap current = drawable.getBitmap();
                // The last shown page still holds a usable bitmap, reuse it
                if(current != null && !current.isRecycled())
                    return imageview;
            }
        }
        int width = activity.imageSwitcher.getWidth();
        int height = activity.imageSwitcher.getHeight();
        // An unmeasured or very wide switcher decodes at width 2048, and a height of 0 lets
        // decodeScaledBitmap derive the height from the image's aspect ratio. For example, a
        // 4000x3000 photo at width 2048 gets 2048*3000/4000 = 1536.
        if(width <= 0 || width >= 2048)
            width = 2048;
        if(height <= 0)
            height = 0;
        Bitmap bitmap = MediaUtils.decodeScaledBitmap((String)activity.imagePaths.get(index), width, height);
        // The old bitmap is recycled only after the new decode, so a null result leaves the view
        // empty.
        BitmapDrawable olddrawable = (BitmapDrawable)imageview.getDrawable();
        if(olddrawable != null)
        {
            Bitmap old = olddrawable.getBitmap();
            if(old != null && !old.isRecycled())
                old.recycle();
        }
        imageview.setImageBitmap(bitmap);
        return imageview;
    }
}
