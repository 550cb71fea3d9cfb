/*
 * Keeps the device's album list and one ImageListLoader per album id, so repeated requests for the
 * same album can reuse an already fetched image list. loadAlbumList runs the MediaQuery album
 * query off the main thread and caches its result. loadImageList records the last search, finds or
 * creates the album's loader, passes it the current date-column setting and starts its load.
 * setReload, or a changed date-column setting, marks loaders stale so their next load queries
 * again.
 */
package gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.SearchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import app.editor.TaskListener;

public class AlbumManager {


    private ArrayList        albums = new ArrayList<>();
    /**
     * Maps an album id string to its ImageListLoader; entries are added by loadImageList and
     * nothing in this class removes them.
     */
    private HashMap          albumImages = new HashMap<>();
    private GlobalConfig config ;
    private Context context ;
    private SearchItem lastSearch = null;

    public AlbumManager(Context context, GlobalConfig config ) {
        this.config = config ;
        this.context = context ;
    }

    private boolean createDateColumn = true;
    private boolean albumsLoaded = false;


    /**
     * Synchronized so that overlapping background loads run the query once. After the first
     * success albumsLoaded stays true, so later calls return the cached list without querying
     * again.
     */
    private synchronized ArrayList loadAlbums() {
        if ( ! albumsLoaded ) {
            // Empties the previous list object, which callers of getAlbumList may still hold,
            // before the field points at the new query result.
            albums.clear();
            albums = MediaQuery.getAlbumList(context);
            Log.d("dev", "**** album load complete");
            albumsLoaded = true;
        }
        return albums;
    }

    public ArrayList<SearchItem> getAlbumList() {
        return albums;
    }
    public HashMap<String, ImageListLoader> getImgList() {
        return albumImages;
    }

    public SearchItem getLastSearch() { return  lastSearch; }

    /**
     * Loads the album list in the background and reports the result on the main thread.
     */
    public void loadAlbumList( TaskListener taskListener ) {
        // The query runs on the common ForkJoinPool and the listener is called on the main thread.
        // If the load throws, the error is logged and the listener receives an empty list.
        CompletableFuture.supplyAsync(() -> loadAlbums())
                .exceptionally(e -> {
                    Log.e("dev", "album load failed", e);
                    return new ArrayList();
                })
                .thenAccept(value -> postComplete(taskListener, value));
    }

    private static void postComplete(TaskListener taskListener, ArrayList value) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = () -> notifyComplete(taskListener, value);
        mainHandler.post(myRunnable);
    }

    private static void notifyComplete(TaskListener taskListener, ArrayList value) {
        taskListener.onTaskComplete(value);
    }


    public void loadImageList( final Context activity , SearchItem item, TaskListener listener) {
        this.lastSearch = item;
        // Loaders are keyed by album id, so a second request for the same album reuses its loader
        // and, unless that loader was marked for reload, its fetched images.
        ImageListLoader loader = (ImageListLoader) albumImages.get( item.getId());
        if ( loader == null ) {
            loader = new ImageListLoader(this.config);
            albumImages.put(item.getId(), loader);
        }
        // Set before each load; a value that differs from the loader's current one marks it for a
        // refetch.
        loader.setCreateDateColumn(createDateColumn);
        loader.loadImageList(activity, item, listener);
    }


    public void setAlbumList(ArrayList<SearchItem> albums) {
        this.albums = albums;
    }

    public void setCreateDateColumn(boolean createDateColumn) {
        this.createDateColumn = createDateColumn;
    }

    public void setLastSearch(SearchItem lastSearch) {
        this.lastSearch = lastSearch;
    }


    /**
     * Marks each cached loader stale; the album list itself is not reloaded.
     */
    public void setReload() {
        Set<String> strings = albumImages.keySet();
        for(String key : strings ) {
            ((ImageListLoader) albumImages.get(key)).setReload() ;
        }
    }
}
