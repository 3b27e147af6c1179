package com.meldelix.mobile.assets;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.meldelix.toybox.utils.CurrentDevice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One façade for assets: a path is looked up first in the cache (downloaded/patched and
 * generated files), then in the bundled APK assets. The cache roots are the storage locations of
 * CurrentDevice.getSpecificDefaultStorageLocation, internal first, then external (the order
 * CurrentDevice's cache reads use); files are written to the first root available.
 */
public class ZMAssetsManager {
    private static final String TAG = ZMAssetsManager.class.getSimpleName();

    /** Directory level that appVersionedPath inserts: "appver_<versionName>". */
    private static final String VERSION_DIR_PREFIX = "appver_";

    private final Context _context;

    public ZMAssetsManager(Context context) {
        _context = context;
    }

    /** Cache roots, most preferred first, without repeats. */
    protected ArrayList<File> getCacheRoots() {
        ArrayList<File> roots = new ArrayList<File>(2);
        for (boolean internal : new boolean[] { true, false }) {
            String location = null;
            try {
                location = CurrentDevice.getSpecificDefaultStorageLocation(_context, internal);
            } catch (Throwable t) {
                Log.w(TAG, "no storage location", t);
            }
            if (location != null) {
                File root = new File(location);
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }

    /**
     * The cache file for a path: the existing one if any root holds it, else the path under the
     * preferred root (not created). Null when there is no storage at all.
     */
    public File getCacheFile(String path) {
        ArrayList<File> roots = getCacheRoots();
        for (File root : roots) {
            File f = new File(root, path);
            if (f.isFile()) {
                return f;
            }
        }
        return roots.isEmpty() ? null : new File(roots.get(0), path);
    }

    public boolean doesCacheFileExist(String path) {
        File f = getCacheFile(path);
        return f != null && f.isFile();
    }

    public boolean doesAssetFileExist(String path) {
        InputStream in = null;
        try {
            in = _context.getAssets().open(path);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try { in.close(); } catch (Throwable t) { }
            }
        }
    }

    public boolean doesAssetOrCacheFileExist(String path) {
        return doesCacheFileExist(path) || doesAssetFileExist(path);
    }

    /** Cache copy first, then the bundled asset; null when neither exists. */
    public InputStream getAssetInputStream(String path) {
        File f = getCacheFile(path);
        if (f != null && f.isFile()) {
            try {
                return new FileInputStream(f);
            } catch (IOException e) {
                Log.w(TAG, "could not open cache file " + f, e);
            }
        }
        try {
            return _context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the cache file for the path (parent folders are made); null on failure. */
    public OutputStream getAssetOutputStream(String path) {
        File f = getCacheFile(path);
        if (f == null) {
            return null;
        }
        try {
            File parent = f.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            return new FileOutputStream(f);
        } catch (IOException e) {
            Log.w(TAG, "could not write cache file " + f, e);
            return null;
        }
    }

    public BufferedReader getAssetReader(String path) throws IOException {
        InputStream in = getAssetInputStream(path);
        return in == null ? null : new BufferedReader(new InputStreamReader(in, "UTF-8"));
    }

    public BufferedWriter getAssetWriter(String path) throws IOException {
        OutputStream out = getAssetOutputStream(path);
        return out == null ? null : new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
    }

    /** Only for assets stored uncompressed; null when absent or compressed. */
    public AssetFileDescriptor getBundledAssetFileDescriptor(String path) {
        try {
            return _context.getAssets().openFd(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** Parses an XML asset (cache copy first) with a SAX handler; false on any failure. */
    public boolean parseXml(String path, DefaultHandler handler) {
        InputStream in = getAssetInputStream(path);
        if (in == null) {
            Log.e(TAG, "xml asset not found: " + path);
            return false;
        }
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(in));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "could not parse " + path, e);
            return false;
        } finally {
            try { in.close(); } catch (Throwable t) { }
        }
    }

    protected String getVersionName() {
        try {
            String v = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
            return v == null ? "0" : v;
        } catch (Exception e) {
            return "0";
        }
    }

    /** dir + "appver_<versionName>/" + fileName, so files written by one app version stay its own. */
    public String appVersionedPath(String dir, String fileName) {
        StringBuilder b = new StringBuilder();
        if (dir != null && dir.length() > 0) {
            b.append(dir);
            if (!dir.endsWith("/")) b.append('/');
        }
        return b.append(VERSION_DIR_PREFIX).append(getVersionName()).append('/').append(fileName).toString();
    }

    /** Deletes the appver_* folders of other app versions under every cache root. */
    public void cleanUpStaleVersionedFiles() {
        String current = VERSION_DIR_PREFIX + getVersionName();
        for (File root : getCacheRoots()) {
            cleanUp(root, current, 0);
        }
    }

    private void cleanUp(File dir, String current, int depth) {
        File[] children = dir.listFiles();
        if (children == null || depth > 6) {
            return;
        }
        for (File child : children) {
            if (!child.isDirectory()) continue;
            if (child.getName().startsWith(VERSION_DIR_PREFIX)) {
                if (!child.getName().equals(current)) {
                    Log.d(TAG, "deleting stale " + child);
                    deleteTree(child);
                }
            } else {
                cleanUp(child, current, depth + 1);
            }
        }
    }

    static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        return f.delete();
    }
}
