package com.calnolix.imageframe;

import java.io.File;
import java.io.FileFilter;

final class AudioFileFilter
    implements FileFilter
{
    final MainActivity activity;

    AudioFileFilter(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final boolean accept(File file)
    {
        // Only regular files with an amr, 3gpp, aac, mp3 or wma extension pass, in any letter
        // case.
        if(file.isFile())
        {
            String s1 = file.getName();
            // A name without a dot yields the whole name here, so a file named just "mp3" also
            // passes.
            String s2 = s1.substring(1 + s1.lastIndexOf('.'));
            if(!s2.equalsIgnoreCase("amr") && !s2.equalsIgnoreCase("3gpp") && !s2.equalsIgnoreCase("aac") && !s2.equalsIgnoreCase("mp3") && !s2.equalsIgnoreCase("wma"))
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }
}
