/*
 * Accepts only regular files whose extension, compared case-insensitively, is amr, 3gpp, aac, mp3
 * or wma; directories are rejected.
 */
package com.calnolix.imageframe;

import java.io.File;
import java.io.FileFilter;

final class AudioFileFilter
    implements FileFilter
{
    final MainActivity activity;

    AudioFileFilter(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean accept(File file)
    {
        if(file.isFile())
        {
            String name = file.getName();
            // The extension is the text after the last dot; a name with no dot yields the whole
            // name, so a file named exactly mp3 is accepted.
            String extension = name.substring(1 + name.lastIndexOf('.'));
            if(!extension.equalsIgnoreCase("amr") && !extension.equalsIgnoreCase("3gpp") && !extension.equalsIgnoreCase("aac") && !extension.equalsIgnoreCase("mp3") && !extension.equalsIgnoreCase("wma"))
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }
}
