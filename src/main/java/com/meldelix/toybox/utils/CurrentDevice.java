/*
 * Gathers device and package facts, plus a small file layer over the app's internal and external
 * files folders. Cache reads go through findCacheFile, which checks the internal folder and then
 * the external one, while writes always target the internal folder. Reads return null or false
 * instead of throwing, except readAssetFile and getCacheFileInputStream. Streams are read whole
 * into memory with readFully and closed with closeQuietly.
 */
package com.meldelix.toybox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device facts and the app's private cache files. A cache file name (which may hold sub folders,
 * e.g. "tempassets/a.png") is written under the internal files folder and looked up there first,
 * then under the app's external files folder (where large copies such as databases may go).
 */
public class CurrentDevice {
    private static final String TAG = "CurrentDevice";
    private static final int BUFFER_SIZE = 8192;

    // ---- storage locations ----

    /** The internal files folder when preferInternal, else the external one; null if that one is unavailable. */
    public static String getSpecificDefaultStorageLocation(Context context, boolean preferInternal) {
        // Unlike the cache lookups, this picks one location and does not fall back to the other.
        File dir = preferInternal ? internalDir(context) : externalDir(context);
        if (dir == null) {
            return null;
        }
        // Creates the folder if it is missing; a failed mkdirs also yields null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    private static File internalDir(Context context) {
        return context.getFilesDir();
    }

    private static File externalDir(Context context) {
        try {
            // External storage counts only when mounted; getExternalFilesDir may still return
            // null, which callers treat as unavailable.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return context.getExternalFilesDir(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The existing cache file of that name (internal first, then external), or null. */
    private static File findCacheFile(Context context, String name) {
        if (name == null) {
            return null;
        }
        // Internal wins, so when both folders hold the name, the external copy stays hidden until
        // the internal one is deleted.
        File internal = internalDir(context);
        if (internal != null) {
            File f = new File(internal, name);
            // isFile excludes a folder of that name.
            if (f.isFile()) {
                return f;
            }
        }
        File external = externalDir(context);
        if (external != null) {
            File f = new File(external, name);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    /** The cache file of that name if it exists and holds at least minSize bytes, else null. */
    public static File getExistingCacheFile(Context context, String name, long minSize) {
        File f = findCacheFile(context, name);
        // Example: minSize 1 rejects an empty file; minSize 0 accepts any existing file.
        if (f == null || f.length() < minSize) {
            return null;
        }
        return f;
    }

    public static boolean doesCacheFileExist(Context context, String name) {
        return findCacheFile(context, name) != null;
    }

    public static boolean doesAssetOrCacheFileExist(Context context, String name) {
        if (doesCacheFileExist(context, name)) {
            return true;
        }
        // Falls back to the APK's assets. Opening the asset is the only existence test, and the
        // stream is closed right away.
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Deletes the file of that name from both locations; true if one was deleted. */
    public static boolean deleteCacheData(Context context, String name) {
        boolean deleted = false;
        File f;
        // Repeats the lookup so that an internal copy and then an external copy are both deleted.
        // It stops when none is left or a delete fails, so a true result may still leave a copy
        // behind.
        while ((f = findCacheFile(context, name)) != null) {
            if (!f.delete()) {
                break;
            }
            deleted = true;
        }
        return deleted;
    }

    /** The stream of the existing cache file, or null when there is none. */
    public static InputStream getCacheFileInputStream(Context context, String name) throws IOException {
        File f = findCacheFile(context, name);
        // The caller owns the returned stream and must close it.
        return f != null ? new FileInputStream(f) : null;
    }

    /** Opens (replacing) the internal cache file of that name; null if it can't be made. */
    public static OutputStream getCacheFileOutputStream(Context context, String name) {
        File internal = internalDir(context);
        // Always the internal folder, so data written here is the copy the lookups find first.
        return internal != null ? getCacheFileOutputStream(new File(internal, name)) : null;
    }

    public static OutputStream getCacheFileOutputStream(File file) {
        try {
            File parent = file.getParentFile();
            // If the folder can't be made, FileOutputStream throws FileNotFoundException, which is
            // an IOException, so the method returns null.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // FileOutputStream truncates an existing file.
            return new FileOutputStream(file);
        } catch (IOException e) {
            Log.e(TAG, "could not open " + file + " for writing", e);
            return null;
        }
    }

    public static boolean writeCacheData(Context context, String name, String data) {
        OutputStream out = getCacheFileOutputStream(context, name);
        if (out == null) {
            return false;
        }
        try {
            // Null data writes an empty file; text is stored as UTF-8, matching readCacheData.
            out.write((data != null ? data : "").getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "could not write " + name, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** The cache file's text, or null. */
    public static String readCacheData(Context context, String name) {
        byte[] data = readCacheDataAsBytesSafely(context, name);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readCacheDataAsBytesSafely(Context context, String name) {
        InputStream in = null;
        try {
            in = getCacheFileInputStream(context, name);
            // Any failure, a missing file or a read error alike, collapses to null, so callers
            // can't tell an absent file from an unreadable one.
            return in != null ? readFully(in) : null;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static byte[] readAssetDataAsBytesSafely(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            return readFully(in);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readAssetFile(Context context, String name) throws IOException {
        // Unlike the Safely variants, this throws when the asset is missing, and it always decodes
        // as UTF-8.
        InputStream in = context.getAssets().open(name);
        try {
            return new String(readFully(in), "UTF-8");
        } finally {
            closeQuietly(in);
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        // Stops when read returns 0 or -1. The whole stream is buffered in memory, so it suits
        // only files that fit in the heap.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    // ---- device and package ----

    public static String getOperatingSystem() {
        // Fixed text, used as the os label in getFullAppDetails.
        return "Android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getModelAndVersion() {
        // Example: model X1 on release 9 gives "X1 (Android 9)".
        return Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static boolean isFroyoOrHigher() {
        // True from API level 8 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /** versionName of this app's package; "0" if unknown. */
    public static String getPackageVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package with no versionName, or any lookup error, falls through to "0".
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            Log.w(TAG, "no package info", e);
        }
        return "0";
    }

    /** SHA-1 hex of the telephony device id; null when there is none or it may not be read. */
    @SuppressWarnings("deprecation")
    public static String getHashedTelephonyDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm != null ? tm.getDeviceId() : null;
            // A missing service, an empty id, or any Throwable, including a SecurityException when
            // phone-state permission is lacking, yields null.
            return (id == null || id.length() == 0) ? null : StringUtils.sha1HexDigest(id);
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean hasActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // True only when an active network exists and is connected; a network that is still
            // connecting counts as offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** Points (density-independent units) to pixels on this screen, rounded. */
    public static int getPixelsForPoints(Context context, int points) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 10 points at density 1.5 give 15 pixels; 3 points at 1.5 give 4.5, which rounds
        // to 5.
        return Math.round(points * density);
    }

    /** One line for the performance log: prefix, app version, device, OS and memory in use. */
    public static String getFullAppDetails(Context context, String prefix) {
        Runtime rt = Runtime.getRuntime();
        // Heap in use is total minus free, in kilobytes; maxMemory is the ceiling the VM may grow
        // to. Example: 25,165,824 bytes total and 8,388,608 bytes free give heapUsedKb=16384.
        long usedKb = (rt.totalMemory() - rt.freeMemory()) / 1024;
        return prefix + " app=" + context.getPackageName() + " " + getPackageVersionName(context)
                + " device=" + getManufacturer() + " " + getModel()
                + " os=" + getOperatingSystem() + " " + getOSVersion() + " (" + Build.VERSION.SDK_INT + ")"
                + " heapUsedKb=" + usedKb + " heapMaxKb=" + (rt.maxMemory() / 1024)
                + " time=" + System.currentTimeMillis();
    }
}
