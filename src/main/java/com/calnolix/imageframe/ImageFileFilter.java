/*
 * Accepts only regular files with a jpg, jpeg or png extension in any letter case; anything else,
 * directories included, is rejected.
 */
package com.calnolix.imageframe;

import java.io.File;
import java.io.FileFilter;

final class ImageFileFilter
    implements FileFilter
{
    final MainActivity activity;

    ImageFileFilter(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean accept(File file)
    {
        if(file.isFile())
        {
            String name = file.getName();
            // The extension is whatever follows the last dot; without a dot the full name is
            // compared.
            String extension = name.substring(1 + name.lastIndexOf('.'));
            if(!extension.equalsIgnoreCase("jpg") && !extension.equalsIgnoreCase("jpeg") && !extension.equalsIgnoreCase("png"))
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }
}
