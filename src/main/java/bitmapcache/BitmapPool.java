/*
 * Keeps one lazily created, process-wide pool behind static synchronized access; callers hand
 * bitmaps in with putBitmap and take them back with getBitmap. The byte limit comes from
 * initialize, or from the default if the pool is used first.
 */
package bitmapcache;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

/** The app-wide pool of reusable bitmaps (Glide's LRU pool); a bitmap taken from it is cleared. */
public class BitmapPool {
    /**
     * 32 MiB, used when no initialize call came first.
     */
    private static final int DEFAULT_SIZE = 32 * 1024 * 1024;
    private static LruBitmapPool pool;

    public static synchronized void initialize(int maxBytes) {
        // Replacing the pool first empties the old one so its bitmaps are not held.
        if (pool != null) pool.clearMemory();
        pool = new LruBitmapPool(maxBytes);
    }

    /**
     * Synchronized with initialize so two threads cannot both create a pool.
     */
    private static synchronized LruBitmapPool pool() {
        if (pool == null) pool = new LruBitmapPool(DEFAULT_SIZE);
        return pool;
    }

    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return pool().get(width, height, config);
    }

    public static void putBitmap(Bitmap bitmap) {
        // Null, recycled and immutable bitmaps are dropped rather than pooled.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.isMutable()) pool().put(bitmap);
    }

    public static void clearMemory() {
        pool().clearMemory();
    }
}
