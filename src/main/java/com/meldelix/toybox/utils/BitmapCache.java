/*
 * Keeps an access-ordered LinkedHashMap of soft references, whose removeEldestEntry override
 * evicts an entry once the size exceeds the limit. get touches the entry, and removes it if its
 * bitmap was collected or recycled; put with null acts as remove. Every method locks the cache
 * instance.
 */
package com.meldelix.toybox.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory pictures keyed by id, at most maxEntries of them; the least recently used goes first.
 * Bitmaps are held softly, so the VM may purge them under memory pressure; a purged or recycled
 * entry reads as missing, and clearPurged drops such entries.
 */
public class BitmapCache {
    private final int mMaxEntries;
    private final LinkedHashMap<Long, SoftReference<Bitmap>> mEntries;

    public BitmapCache(int maxEntries) {
        // A limit of zero or below becomes 1, so the cache always holds at least the newest entry.
        mMaxEntries = Math.max(1, maxEntries);
        // The true argument orders entries by access, so get and put both make an entry the
        // newest. Example with limit 2: put 1, put 2, get 1, put 3 evicts 2.
        mEntries = new LinkedHashMap<Long, SoftReference<Bitmap>>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, SoftReference<Bitmap>> eldest) {
                return size() > mMaxEntries;
            }
        };
    }

    public synchronized Bitmap get(long id) {
        SoftReference<Bitmap> ref = mEntries.get(id);
        if (ref == null) {
            return null;
        }
        Bitmap b = ref.get();
        if (b == null || b.isRecycled()) {
            mEntries.remove(id);
            return null;
        }
        return b;
    }

    public synchronized void put(long id, Bitmap bitmap) {
        if (bitmap == null) {
            mEntries.remove(id);
        } else {
            mEntries.put(id, new SoftReference<Bitmap>(bitmap));
        }
    }

    public synchronized void remove(long id) {
        mEntries.remove(id);
    }

    public synchronized void clear() {
        mEntries.clear();
    }

    public synchronized void clearPurged() {
        Iterator<SoftReference<Bitmap>> it = mEntries.values().iterator();
        while (it.hasNext()) {
            Bitmap b = it.next().get();
            if (b == null || b.isRecycled()) {
                it.remove();
            }
        }
    }

    public synchronized int size() {
        return mEntries.size();
    }
}
