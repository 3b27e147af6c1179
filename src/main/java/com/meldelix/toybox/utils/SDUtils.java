/*
 * Saves, reads and deletes one PNG per Facebook id under a named folder of the app's external
 * files directory. All three calls build their path through imageFile, which returns the File or
 * null, so the mounted-storage check and the path layout live in one place.
 */
package com.meldelix.toybox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Friend pictures kept on external storage as <app external files>/<dir>/<facebookId>.png. Every
 * call does nothing (null / false) when external storage is not mounted.
 */
public class SDUtils {
    private static final String TAG = "SDUtils";

    /**
     * Null when storage is not mounted or getExternalFilesDir gives null; otherwise id 42 with dir
     * "friends" gives <external files>/friends/42.png. The folder is not created here.
     */
    private static File imageFile(Context context, long facebookId, String dir) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File base = context.getExternalFilesDir(null);
        return base == null ? null : new File(new File(base, dir), facebookId + ".png");
    }

    public static Bitmap checkSDForBitmap(Context context, long facebookId, String dir) {
        File f = imageFile(context, facebookId, dir);
        // isFile() rejects both a missing picture and a directory of that name, so a miss returns
        // null before any decoding.
        if (f == null || !f.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    /** Writes the picture as PNG, replacing an older one. */
    public static boolean saveBitmapToSD(Context context, Bitmap bitmap, long facebookId, String dir) {
        File f = imageFile(context, facebookId, dir);
        if (f == null || bitmap == null) {
            return false;
        }
        File folder = f.getParentFile();
        // The folder is created on the first save; the save fails only when the folder neither
        // exists nor can be made.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // PNG is lossless, so the quality of 100 has no effect; compress's own result is
            // returned, so a failed encode gives false without an exception.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "could not save picture of " + facebookId, e);
            return false;
        } finally {
            // The stream is closed on every path, including after a failed compress; a close error
            // is dropped and does not change the returned value.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public static boolean deleteFBImageFromSD(Context context, long facebookId, String dir) {
        File f = imageFile(context, facebookId, dir);
        // Short-circuits: false when storage is unmounted or no such file exists, otherwise
        // whatever delete() reports.
        return f != null && f.isFile() && f.delete();
    }
}
