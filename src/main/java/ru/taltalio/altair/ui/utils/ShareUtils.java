/*
 * Opens a share chooser with the subject and text, and attaches the image for url when the image
 * loader's memory cache holds a bitmap for it.
 */
package ru.taltalio.altair.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ShareUtils {

    public static void shareText(Context context, String url, String subject, String text, String title) {
       Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

        // Only the memory cache is searched. If the image is not there, the share goes out with
        // text alone.
        List<Bitmap> bitmapList = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        if (bitmapList!=null && bitmapList.size()>0) {
            try {
                // The first cached bitmap is written as a JPEG at quality 100 to one fixed file
                // name, so each share overwrites the previous file.
                File file = new File(context.getExternalCacheDir(), "image.jpg");
                if (file!=null) {
                    FileOutputStream fOut = new FileOutputStream(file.getAbsolutePath());
                    bitmapList.get(0).compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.close();
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            } catch (Exception e) {
                // Any failure while writing the file is printed, and the chooser still opens,
                // without the image.
                e.printStackTrace();
            }
        }
        context.startActivity(Intent.createChooser(sharingIntent, title));
    }
}
