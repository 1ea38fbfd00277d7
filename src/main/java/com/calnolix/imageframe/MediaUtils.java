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
     * Decodes path to fit roughly a width by height box and applies the EXIF rotation. A 0
     * dimension is derived from the aspect ratio. Returns null for an empty or missing path, an
     * unreadable size, or out of memory while decoding. Synchronized, so decodes run one at a time.
     */
    public static synchronized Bitmap decodeScaledBitmap(String path, int width, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, allocating no pixels.
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        if(path == null || path.equals(""))
            return null;
        if(!new File(path).exists())
            return null;
        options.inJustDecodeBounds = true;
        try
        {
            BitmapFactory.decodeFile(path, options);
        }
        catch(OutOfMemoryError e)
        {
            return null;
        }
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // A zero size means the file could not be read as an image.
        if(imageWidth == 0 || imageHeight == 0)
            return null;
        options.inDither = true;
        options.inJustDecodeBounds = false;
        // Derive the missing target dimension from the image's aspect ratio
        if(width != 0 && height == 0)
            height = width * imageHeight / imageWidth;
        else
        if(width == 0 && height != 0)
            width = height * imageWidth / imageHeight;
        // Example: a 4000x3000 image in a 1024x600 box. Ratio 1.33 < 1.71 and 3000 > 600, so
        // target = 600*4000/3000 = 800 and the sample size is 5, which the decoder rounds down to
        // 4.
        if(width != 0 && height != 0)
        {
            float imageRatio = (float)imageWidth / (float)imageHeight;
            float boxRatio = (float)width / (float)height;
            int target;
            if(imageRatio < boxRatio && imageHeight > height)
                target = height * imageWidth / imageHeight;
            else
                target = width;
            // If target exceeds the image width this gives 0, which the decoder treats as 1, so
            // the image is never upscaled.
            options.inSampleSize = imageWidth / target;
        } else
        {
            options.inSampleSize = 1;
        }
        Bitmap decoded;
        try
        {
            decoded = BitmapFactory.decodeFile(path, options);
        }
        catch(OutOfMemoryError e)
        {
            return null;
        }
        if(decoded == null)
            return null;
        ExifInterface exif;
        try
        {
            exif = new ExifInterface(path);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            exif = null;
        }
        int degrees;
        if(exif != null)
        {
            // The three rotated EXIF orientations map to 90, 180 and 270 degrees; every other
            // value, including the mirrored ones, leaves the image unrotated.
            switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            {
            default:
                degrees = 0;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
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
            Bitmap rotatedCopy = null;
            try
            {
                // If rotating runs out of memory, the unrotated bitmap is returned instead of
                // failing.
                rotatedCopy = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, false);
            }
            catch(OutOfMemoryError e)
            {
            }
            if(rotatedCopy != null)
            {
                decoded.recycle();
                rotated = rotatedCopy;
            }
        }
        // After rotation the bitmap may be taller than height, so the image is redrawn at that
        // height, keeping its aspect. Example: 800x1067 with height=600 gives w = 600*800/1067 =
        // 449. The copy is RGB_565, so alpha is dropped; if allocation fails, the taller bitmap is
        // returned.
        if(height > 0 && rotated.getHeight() > height)
        {
            int w = height * rotated.getWidth() / rotated.getHeight();
            Bitmap stretched;
            try
            {
                stretched = Bitmap.createBitmap(w, height, Bitmap.Config.RGB_565);
            }
            catch(OutOfMemoryError e)
            {
                logDebug("DecodeCache", "createStretchBitmap, OutOfMemoryError!");
                stretched = null;
            }
            if(stretched != null)
            {
                Canvas canvas = new Canvas(stretched);
                canvas.drawBitmap(rotated, null, new RectF(0.0F, 0.0F, w, height), null);
                rotated.recycle();
                return stretched;
            }
        }
        return rotated;
    }

    public static void logDebug(String tag, String message)
    {
        Log.d("ImageFrame", tag + " >>>>>>>>>>>>>>>>>> " + message);
    }

    /**
     * Returns false when photoDir and musicDir both exist. Otherwise the bundled archive is
     * extracted whatever has_copy says, and true is returned; false again when that fails.
     */
    public static boolean extractPrebuiltFiles(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        File photoFolder = new File(photoDir);
        File musicFolder = new File(musicDir);
        logDebug("extractPrebuiltFiles", "root exist=" + photoFolder.exists());
        if(photoFolder.exists() && musicFolder.exists())
            return false;
        if(!settings.getBoolean("has_copy", false) || !photoFolder.exists() || !musicFolder.exists())
        {
            logDebug("extractPrebuiltFiles", "need copy");
            try
            {
                unzipStream(context.getAssets().open("MyPhotos.zip"), photoDir);
                scanMediaFiles(context, photoDir);
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return false;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return false;
            }
            // has_copy is set only once extraction succeeded.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("has_copy", true);
            editor.commit();
            logDebug("extractPrebuiltFiles", "copy end");
            return true;
        }
        return false;
    }

    /**
     * Writes each entry under destDir, creating parent folders as needed. The stream is closed when
     * its last entry has been read, or when reading or writing fails.
     */
    private static void unzipStream(InputStream stream, String destDir)
        throws IOException
    {
        ZipInputStream zip = new ZipInputStream(stream);
        try
        {
            while(true)
            {
                ZipEntry entry = zip.getNextEntry();
                if(entry == null)
                {
                    return;
                }
                String name = entry.getName();
                // Entry names are used as they are, so their paths decide where files land under
                // destDir.
                File file = new File(destDir + File.separator + name);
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
                FileOutputStream out = new FileOutputStream(file);
                try
                {
                    byte buffer[] = new byte[1024];
                    while(true)
                    {
                        // read returns -1 at the end of the current entry, which ends this file only.
                        int count = zip.read(buffer);
                        if(count <= 0)
                            break;
                        out.write(buffer, 0, count);
                        out.flush();
                    }
                }
                finally
                {
                    out.close();
                }
            }
        }
        finally
        {
            zip.close();
        }
    }

    /**
     * Recursively sends a media-scan broadcast for each regular file under dir. Returns false if
     * dir is not an existing directory.
     */
    private static boolean scanMediaFiles(Context context, String dir)
    {
        File folder = new File(dir);
        if(folder.exists() && folder.isDirectory())
        {
            File files[] = folder.listFiles();
            for(int i = 0; i < files.length; i++)
            {
                File child = files[i];
                if(child.isFile())
                {
                    String name = child.getName();
                    int dot = name.lastIndexOf('.');
                    // Only names whose dot is neither the first nor the last character are
                    // scanned.
                    if(dot > 0 && dot + 1 < name.length())
                    {
                        String path = child.getAbsolutePath();
                        File file = new File(path);
                        if(file.exists() && file.isFile())
                        {
                            Uri uri = Uri.fromFile(new File(path));
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        }
                    }
                } else
                if(child.isDirectory())
                    scanMediaFiles(context, child.getAbsolutePath());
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
        photoDir = Environment.getExternalStorageDirectory().toString() + "/MyPhotos/";
        musicDir = photoDir + "Musics/";
    }
}
