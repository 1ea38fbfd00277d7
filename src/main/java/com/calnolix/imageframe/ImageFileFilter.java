package com.calnolix.imageframe;

import java.io.File;
import java.io.FileFilter;

final class ImageFileFilter
    implements FileFilter
{
    final MainActivity activity;

    ImageFileFilter(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final boolean accept(File file)
    {
        // Only regular files with a jpg, jpeg or png extension pass, in any letter case.
        if(file.isFile())
        {
            String s1 = file.getName();
            // A name without a dot yields the whole name here, so a file named just "png" also
            // passes.
            String s2 = s1.substring(1 + s1.lastIndexOf('.'));
            if(!s2.equalsIgnoreCase("jpg") && !s2.equalsIgnoreCase("jpeg") && !s2.equalsIgnoreCase("png"))
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }
}
