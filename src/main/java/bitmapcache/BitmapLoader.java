/*
 * Keeps one ItemBitmapCache per page, in page order, and loads or releases their bitmaps. Pages
 * are added with add, which builds each cache with the current sampling and storage. The read
 * methods compute a window of page indices around a current page. They release the bitmaps of
 * every page outside that window and load the pages inside it, either on the calling thread or in
 * an AsyncTask that reports to a LoadCallback. Adding, removing and the range and window loads
 * synchronize on the cache list.
 */
package bitmapcache;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.model3.PageModel;
import app.belrarel.ResourceStorage;
import app.print.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class BitmapLoader {
    /**
     * One cache per page, and the list index is the page number that every other method takes. The
     * methods that change or walk the list synchronize on it.
     */
    private ArrayList<ItemBitmapCache> caches;
    /**
     * Storage handed to each new ItemBitmapCache; it is set once in the constructor and nulled by
     * uninit.
     */
    ResourceStorage resourceManager;

    /**
     * Inclusive bounds of the last window computed by readBitmap or asyncReadBitmap; readStartIdx
     * stays -1 until the first computation.
     */
    private int readStartIdx;
    private int readEndIdx;
    /**
     * Number of pages in the read window; at 0 or below, the window starts as the single current
     * page before clamping.
     */
    private int readOffset;

    /**
     * Extra pages kept on the side opposite the reading direction; only asyncReadBitmap uses it.
     */
    private int readTempBufferSize;

    /**
     * Sampling passed to caches created by add; changing it does not affect caches that already
     * exist.
     */
    public int imgSampling;

    /**
     * Callbacks for the async loads: onStart and onColmplete run on the UI thread, and
     * doInBackground runs on the worker thread just before loading.
     */
    public interface LoadCallback{
        public void onStart();
        public void doInBackground();
        public void onColmplete(boolean refreshRenderer);
    }

    /**
     * Starts with a 7-page window and 3 extra pages; the context is only used to obtain the
     * ResourceStorage instance.
     */
    public BitmapLoader(Context context) {
        caches = new ArrayList<ItemBitmapCache>();
        readOffset = 7;
        readStartIdx = -1;
        readEndIdx = 0;
        readTempBufferSize = 3;
        imgSampling = 0;

        resourceManager = ResourceStorage.getInstance(context);

        imgSampling = ImageUtils.SAMPLING_PIXEL;
    }

    /**
     * Inserts a cache at idx and shifts later pages up by one index; the cache is built outside
     * the lock with the current imgSampling.
     */
    public void add(int idx,PageModel source) {
        ItemBitmapCache cache = new ItemBitmapCache(source,imgSampling,resourceManager);
        synchronized(caches) {
            caches.add(idx,cache);
        }
    }

    public void add(PageModel source) {
        ItemBitmapCache cache = new ItemBitmapCache(source,imgSampling,resourceManager);
        synchronized(caches) {
            caches.add(cache);
        }
    }

    /**
     * Loads loadCount pages starting at startPageNo, forward or backward, in one background task.
     * For example, start 5 with count 3 loads pages 5, 6, 7 forward or 5, 4, 3 backward.
     */
    public void asyncLoadBitmap(final int startPageNo,final int loadCount,final boolean readBackward,final LoadCallback callback) {
        new AsyncTask() {
            boolean refreshRenderer = false;

            @Override
            protected void onPreExecute() {
                callback.onStart();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                callback.doInBackground();
                ItemBitmapCache cache;

                synchronized(caches) {
                if(!readBackward) {
                    // Stops early at the end of the list, so a count that runs past it loads fewer
                    // pages.
                    for (int i = startPageNo; i < startPageNo + loadCount && i < caches.size(); i++) {
                        cache = caches.get(i);
                        if (cache != null) {
                            // Accumulates with OR, so a single page gaining a resource is enough
                            // to request a refresh.
                            refreshRenderer |= cache.load();
                        }
                    }
                }
                else {
                    // The size test ends the loop rather than skipping an index, so a backward
                    // start at or past the list size loads nothing; the loop also stops below
                    // index 0.
                    for (int i = startPageNo; (i > startPageNo - loadCount && i < caches.size()) && i >= 0; i--) {
                        cache = caches.get(i);
                        if (cache != null) {
                            refreshRenderer |= cache.load();
                        }
                    }
                }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                callback.onColmplete(refreshRenderer);
            }
        }.execute();
    }
    /**
     * Loads a single page in the background without holding the list lock; an index beyond the
     * list leaves refreshRenderer false.
     */
    public void asyncLoadBitmap(final int pageNo,final LoadCallback callback) {
        new AsyncTask() {
            public boolean refreshRenderer = false;

            @Override
            protected void onPreExecute() {
                callback.onStart();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                callback.doInBackground();
                ItemBitmapCache cache;

                if(caches.size()>pageNo){
                    // The lock is not taken, so the list can change after the size test; the
                    // catches let the task finish and still report completion.
                    try{
                        cache = caches.get(pageNo);
                        if (cache != null) refreshRenderer = cache.load();
                    }catch(IndexOutOfBoundsException e){

                    } catch (NullPointerException e){

                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                callback.onColmplete(refreshRenderer);
            }
        }.execute();
    }

    /**
     * Moves the read window to pageNo, releases the bitmaps of pages outside it and loads the
     * pages inside it. Unlike the other async loads, it never calls callback.doInBackground.
     */
    public void asyncReadBitmap(final int pageNo, final boolean readBackward , final LoadCallback callback) {
        new AsyncTask() {
            public boolean refreshRenderer = false;

            // These shadow the outer fields, so the window is computed inside the task and copied
            // out at the end of onPreExecute.
            int readStartIdx = 0;
            int readEndIdx = 0;

            @Override
            protected void onPreExecute() {
                // Compute the window of pages to keep loaded around pageNo, clamped to the list bounds
                readEndIdx = readStartIdx = pageNo;
                int caches_size = caches.size();

                // With offset 7 and buffer 3, pageNo 10 gives 7..16 going forward. Going backward
                // it gives 4..13: the window ends at pageNo and the buffer lies after it.
                if(readOffset > 0) {
                    if(!readBackward) {
                        readEndIdx = readStartIdx + readOffset - 1;
                        readStartIdx = readStartIdx - readTempBufferSize;
                    }
                    else {
                        readStartIdx = readStartIdx - readOffset + 1;
                        readEndIdx = readEndIdx + readTempBufferSize;
                    }
                }

                // Near the end, the window is shifted back so it still holds offset pages. With 20
                // pages and pageNo 18 going forward, 15..24 becomes 13..19. An empty list gives
                // 0..0.
                if(readEndIdx >= caches_size)
                {
                    if(caches_size > 0) {
                        readEndIdx = caches_size - 1;
                        readStartIdx = readEndIdx - readOffset+1;
                    }
                    else {
                        readStartIdx = readEndIdx = 0;
                    }
                }

                // Near the start, the window is moved to begin at 0: going backward from page 2
                // gives -4..5, which becomes 0..6.
                if(readStartIdx < 0) {
                    readStartIdx = 0;
                    readEndIdx = readStartIdx+readOffset-1;
                }
                // This second clamp covers lists shorter than the window, where the shift above
                // can push the end past the last page; with 3 pages, 0..6 becomes 0..2.
                if(readEndIdx >= caches_size)
                {
                    if(caches_size > 0) {
                        readEndIdx = caches_size - 1;
                    }
                    else {
                        readEndIdx = 0;
                    }
                }

                // Publishes the window so getReadStartIdx and getReadEndIdx report it; this runs
                // on the UI thread without the list lock.
                BitmapLoader.this.readStartIdx = readStartIdx;
                BitmapLoader.this.readEndIdx = readEndIdx;

                callback.onStart();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                int i;
                synchronized(caches){
                    ArrayList<Integer> nums = new ArrayList<Integer>();
                    // Re-checks the bounds against the current size, since the list may change
                    // between onPreExecute and the worker thread. With an empty list, nums stays
                    // empty and nothing is released or loaded.
                    for (i = readStartIdx; i <= readEndIdx && i < caches.size() && i >=0; i++) {
                        nums.add(i);
                    }

                    Log.w("dev", "nums : " + Arrays.toString(nums.toArray()));

                    if (nums.size() > 0) {
                        // Release bitmaps of every page outside the read window
                        boolean needRemove = true;
                        int i2;
                        // Releasing comes first, so that by the time the window's pages load, only
                        // those pages hold bitmaps.
                        for (i2 = 0; i2 < caches.size(); i2++) {
                            needRemove = true;
                            for (int j = 0; j < nums.size(); j++) {
                                if (i2 == nums.get(j))
                                    needRemove = false;
                            }
                            if (needRemove) {
                                // removeBufferImage takes the same lock again, which is allowed
                                // because Java monitors are reentrant.
                                removeBufferImage(i2);
                            }
                        }

                        for (int idx : nums) {
                            ItemBitmapCache cache = caches.get(idx);
                            if (cache != null) {
                                try{
                                    refreshRenderer |= cache.load();
                                }catch(NullPointerException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    return null;
                }
            }


            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                callback.onColmplete(refreshRenderer);
            }
        }.execute();
    }

    /**
     * Releases every page's bitmaps before emptying the list; the clear itself is not done under
     * the lock.
     */
    public void clearItems() {
        removeAllBufferImage();
        caches.clear();
    }

    /**
     * Returns null for an index at or past the end. A negative index passes the size test, and the
     * resulting IndexOutOfBoundsException is caught, which also gives null.
     */
    public ItemBitmapCache get(int pageNo) {
        ItemBitmapCache cache = null;
        if(caches.size() > pageNo){
            try {
                cache = caches.get(pageNo);
            } catch (IndexOutOfBoundsException e) {

            }
        }
        return cache;
    }

    public int getItemCount() {
        return caches.size();
    }

    public int getReadEndIdx() {
        return readEndIdx;
    }

    public int getReadStartIdx() {
        return readStartIdx;
    }

    /**
     * True only if the page exists and its cache reports every resource loaded; out-of-range
     * indexes, including negative ones, give false.
     */
    public boolean isLoded(int pageNo){
        boolean retValue = false;
        ItemBitmapCache cache = null;
        if(caches.size() > pageNo){
            try {
                cache = caches.get(pageNo);
                retValue = cache.loadComplete();
            } catch (IndexOutOfBoundsException e) {
                retValue = false;
            }
        }
        return retValue;
    }

    /**
     * Loads one page synchronously on the calling thread while holding the list lock.
     */
    public void loadBitmap(int pageNo) {
        synchronized(caches) {
            ItemBitmapCache cache = null;
            if (caches.size() > pageNo) {
                try {
                    cache = caches.get(pageNo);
                    cache.load();
                } catch (IndexOutOfBoundsException e) {

                }
            }
        }

    }


    /**
     * Synchronous form of asyncReadBitmap without the extra buffer pages. The window is offset
     * pages long: it starts at pageIdx going forward and ends at pageIdx going backward.
     */
    public void readBitmap(int pageIdx, boolean readBackward) {
        // Compute the window of pages to keep loaded around pageIdx, clamped to the list bounds
        int readStartIdx = pageIdx;
        int caches_size = caches.size();
        int readEndIdx = pageIdx;

        // With offset 7, pageIdx 10 gives 10..16 forward and 4..10 backward; the clamps below then
        // work as in asyncReadBitmap.
        if(readOffset > 0) {
            if(!readBackward) {
                readStartIdx = pageIdx;
                readEndIdx = pageIdx + readOffset - 1;
            }
            else {
                readStartIdx = pageIdx - readOffset + 1;
                readEndIdx = pageIdx;
            }
        }

        if(readEndIdx >= caches_size)
        {
            if(caches_size > 0) {
                readEndIdx = caches_size - 1;
                readStartIdx = readEndIdx - readOffset+1;
            }
            else {
                readStartIdx = readEndIdx = 0;
            }
        }

        if(readStartIdx < 0) {
            readStartIdx = 0;
            readEndIdx = readStartIdx+readOffset-1;
        }
        if(readEndIdx >= caches_size)
        {
            if(caches_size > 0) {
                readEndIdx = caches_size - 1;
            }
            else {
                readEndIdx = 0;
            }
        }

        this.readStartIdx = readStartIdx;
        this.readEndIdx = readEndIdx;

        synchronized(caches){
            ItemBitmapCache cache;
            int i;
            ArrayList<Integer> nums = new ArrayList<Integer>();
            // Also keep the page just before the window
            if(readStartIdx > 0) {
                // With window 4..10 this adds page 3, so 8 pages keep their bitmaps.
                nums.add(readStartIdx - 1);
            }
            for (i = readStartIdx; i <= readEndIdx && i < caches.size(); i++) {
                nums.add(i);
            }

            Log.w("dev", "nums : " + Arrays.toString(nums.toArray()));

            if (nums.size() > 0) {
                int i2;
                for (i2 = 0; i2 < caches.size(); i2++) {
                    boolean needRemove = true;
                    for (int j = 0; j < nums.size(); j++) {
                        if (i2 == nums.get(j))
                            needRemove = false;
                    }
                    if (needRemove) {
                        removeBufferImage(i2);
                    }
                }

                for (int idx : nums) {
                    cache = caches.get(idx);
                    if (cache != null) {
                        try{
                            cache.load();
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Frees every page's bitmaps through ItemBitmapCache.removeAllBitmap but keeps the caches, so
     * the pages can be loaded again.
     */
    public void removeAllBufferImage() {
        synchronized(caches){
            ItemBitmapCache cache;
            if (caches.size() > 0) {
                for (int i=0;i<caches.size();i++) {
                    cache = caches.get(i);
                    if (cache != null) {
                        cache.removeAllBitmap();
                    }
                }
            }
        }
    }

    /**
     * Frees one page's bitmaps and keeps its cache in the list; out-of-range indexes are ignored.
     */
    public void removeBufferImage(int pageNo) {
        synchronized(caches){
            ItemBitmapCache cache = null;
            if(caches.size() > pageNo){
                try {
                    cache = caches.get(pageNo);
                    cache.removeAllBitmap();
                } catch (IndexOutOfBoundsException e) {

                }
            }
        }
    }

    /**
     * Releases and destroys the page's cache before removing it, so later pages move down one
     * index; the stored read window is not adjusted.
     */
    public void removeItem(int pageNo){
        synchronized(caches){
            ItemBitmapCache cache = null;
            if(caches.size() > pageNo){
                try {
                    cache = caches.get(pageNo);
                    cache.removeAllBitmap();
                    cache.destroy();
                    caches.remove(pageNo);
                } catch (IndexOutOfBoundsException e) {

                }
            }
        }
    }

    /**
     * Removes the page without calling removeAllBitmap or destroy, so its bitmaps stay with the
     * removed cache.
     */
    public void removeOnlyItem(int pageNo) {
        synchronized(caches){
            if(caches.size() > pageNo){
                try {
                    caches.remove(pageNo);
                } catch (IndexOutOfBoundsException e) {

                }
            }
        }
    }

    public void setImgSampling(int sampling) {
        imgSampling =sampling;
    }


    public void setReadOffset(int offset) {
        readOffset = offset;
    }

    public void setReadTempBufferSize(int size) {
        readTempBufferSize = size;
    }

    /**
     * Drops the caches without releasing their bitmaps and nulls the storage, so caches added
     * afterwards get a null storage.
     */
    public void uninit() {
        caches.clear();
        resourceManager = null;
    }
}
