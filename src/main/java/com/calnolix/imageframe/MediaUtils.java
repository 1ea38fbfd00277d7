package com.calnolix.imageframe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for decoding images and for copying and media-scanning the bundled files under
 * photoDir.
 */
public final class MediaUtils
{

    public final static String photoDir;
    public final static String musicDir;

    /**
     * Decodes s to fit roughly an i by j box and applies the EXIF rotation. A 0 dimension is
     * derived from the aspect ratio. Returns null for an empty or missing path, an unreadable
     * size, or out of memory while decoding. Synchronized, so decodes run one at a time.
     */
    public static synchronized Bitmap decodeScaledBitmap(String s, int i, int j)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, allocating no pixels.
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        if(s == null || s.equals(""))
            return null;
        if(!new File(s).exists())
            return null;
        options.inJustDecodeBounds = true;
        try
        {
            BitmapFactory.decodeFile(s, options);
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            return null;
        }
        int k = options.outWidth;
        int l = options.outHeight;
        // A zero size means the file could not be read as an image.
        if(k == 0 || l == 0)
            return null;
        options.inDither = true;
        options.inJustDecodeBounds = false;
        // Derive the missing target dimension from the image's aspect ratio
        if(i != 0 && j == 0)
            j = i * l / k;
        else
        if(i == 0 && j != 0)
            i = j * k / l;
        // Example: a 4000x3000 image in a 1024x600 box. Ratio 1.33 < 1.71 and 3000 > 600, so
        // target = 600*4000/3000 = 800 and the sample size is 5, which the decoder rounds down to
        // 4.
        if(i != 0 && j != 0)
        {
            float f = (float)k / (float)l;
            float f1 = (float)i / (float)j;
            int target;
            if(f < f1 && l > j)
                target = j * k / l;
            else
                target = i;
            // If target exceeds the image width this gives 0, which the decoder treats as 1, so
            // the image is never upscaled.
            options.inSampleSize = k / target;
        } else
        {
            options.inSampleSize = 1;
        }
        Bitmap decoded;
        try
        {
            decoded = BitmapFactory.decodeFile(s, options);
        }
        catch(OutOfMemoryError outofmemoryerror1)
        {
            return null;
        }
        if(decoded == null)
            return null;
        ExifInterface exif;
        try
        {
            exif = new ExifInterface(s);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            exif = null;
        }
        int degrees;
        if(exif != null)
        {
            // EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degrees; every other value,
            // including the mirrored ones, leaves the image unrotated.
            switch(exif.getAttributeInt("Orientation", 1))
            {
            default:
                degrees = 0;
                break;

            case 8:
                degrees = 270;
                break;

            case 3:
                degrees = 180;
                break;

            case 6:
                degrees = 90;
                break;
            }
        } else
        {
            degrees = 0;
        }
        // Keeps the angle within 0 to 359.
        degrees = (0 + degrees) % 360;
        Bitmap rotated = decoded;
        if(degrees != 0)
        {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees);
            Bitmap bitmap1 = null;
            try
            {
                // If rotating runs out of memory, the unrotated bitmap is returned instead of
                // failing.
                bitmap1 = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, false);
            }
            catch(OutOfMemoryError outofmemoryerror2)
            {
            }
            if(bitmap1 != null)
            {
                decoded.recycle();
                rotated = bitmap1;
            }
        }
        // After rotation the height may exceed j, so the image is redrawn at height j, keeping its
        // aspect. Example: 800x1067 with j=600 gives w = 600*800/1067 = 449. The copy is RGB_565,
        // so alpha is dropped; if allocation fails, the taller bitmap is returned.
        if(j > 0 && rotated.getHeight() > j)
        {
            int w = j * rotated.getWidth() / rotated.getHeight();
            Bitmap stretched;
            try
            {
                stretched = Bitmap.createBitmap(w, j, Bitmap.Config.RGB_565);
            }
            catch(OutOfMemoryError outofmemoryerror3)
            {
                logDebug("DecodeCache", "createStretchBitmap, OutOfMemoryError!");
                stretched = null;
            }
            if(stretched != null)
            {
                Canvas canvas = new Canvas(stretched);
                canvas.drawBitmap(rotated, null, new RectF(0.0F, 0.0F, w, j), null);
                rotated.recycle();
                return stretched;
            }
        }
        return rotated;
    }

    public static void logDebug(String s, String s1)
    {
        Log.d("ImageFrame", (new StringBuilder(String.valueOf(s))).append(" >>>>>>>>>>>>>>>>>> ").append(s1).toString());
    }

    /**
     * Returns false when photoDir and musicDir both exist. Otherwise the bundled archive is
     * extracted whatever has_copy says, and true is returned; false again when that fails.
     */
    public static boolean extractPrebuiltFiles(Context context)
    {
        boolean flag;
label0:
        {
            flag = false;
            SharedPreferences sharedpreferences = context.getSharedPreferences("settings", 0);
            File file = new File(photoDir);
            File file1 = new File(musicDir);
            logDebug("extractPrebuiltFiles", (new StringBuilder("root exist=")).append(file.exists()).toString());
            if(file.exists() && file1.exists())
                break label0;
            if(!sharedpreferences.getBoolean("has_copy", false) || !file.exists() || !file1.exists())
            {
                logDebug("extractPrebuiltFiles", "need copy");
                try
                {
                    unzipStream(context.getAssets().open("MyPhotos.zip"), photoDir);
                    scanMediaFiles(context, photoDir);
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                    return false;
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                    return false;
                }
                // has_copy is set only once extraction succeeded.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("has_copy", true);
                editor.commit();
                logDebug("extractPrebuiltFiles", "copy end");
                return true;
            }
        }
        return flag;
    }

    /**
     * Writes each entry under s, creating parent folders as needed. The stream is closed when its
     * last entry has been read, or when reading or writing fails.
     */
    private static void unzipStream(InputStream inputstream, String s)
        throws IOException
    {
        ZipInputStream zipinputstream = new ZipInputStream(inputstream);
        try
        {
            while(true)
            {
                ZipEntry entry = zipinputstream.getNextEntry();
                if(entry == null)
                {
                    return;
                }
                String s1 = entry.getName();
                // Entry names are used as they are, so their paths decide where files land under s.
                File file = new File((new StringBuilder(String.valueOf(s))).append(File.separator).append(s1).toString());
                if(entry.isDirectory())
                {
                    if(!file.exists())
                        file.mkdirs();
                    continue;
                }
                if(!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                // Existing files are left untouched
                if(file.exists())
                    continue;
                file.createNewFile();
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                try
                {
                    byte abyte0[] = new byte[1024];
                    while(true)
                    {
                        // read returns -1 at the end of the current entry, which ends this file only.
                        int i = zipinputstream.read(abyte0);
                        if(i <= 0)
                            break;
                        fileoutputstream.write(abyte0, 0, i);
                        fileoutputstream.flush();
                    }
                }
                finally
                {
                    fileoutputstream.close();
                }
            }
        }
        finally
        {
            zipinputstream.close();
        }
    }

    /**
     * Recursively sends a media-scan broadcast for each regular file under s. Returns false if s
     * is not an existing directory.
     */
    private static boolean scanMediaFiles(Context context, String s)
    {
        File file = new File(s);
        if(file.exists() && file.isDirectory())
        {
            File afile[] = file.listFiles();
            for(int i = 0; i < afile.length; i++)
            {
                File file1 = afile[i];
                if(file1.isFile())
                {
                    s = file1.getName();
                    int j = s.lastIndexOf('.');
                    // Only names whose dot is neither the first nor the last character are
                    // scanned.
                    if(j > 0 && j + 1 < s.length())
                    {
                        j++;
                        s.substring(j);
                        s = file1.getAbsolutePath();
                        File file2 = new File(s);
                        if(file2.exists() && file2.isFile())
                        {
                            Uri uri = Uri.fromFile(new File(s));
                            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                        }
                    }
                } else
                if(file1.isDirectory())
                    scanMediaFiles(context, file1.getAbsolutePath());
            }

            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Both paths end with a slash, so file names can be appended directly.
     */
    static 
    {
        photoDir = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString()))).append("/MyPhotos/").toString();
        musicDir = (new StringBuilder(String.valueOf(photoDir))).append("Musics/").toString();
    }
}
