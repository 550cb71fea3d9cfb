/*
 * Loads one album's images through MediaQuery on an AsyncTask and hands the list to a
 * TaskListener. The list is cached, so later loads skip the query until setReload clears the
 * fetched flag. The listener gets onTaskStart and onTaskComplete on the main thread, while
 * progress from MediaQuery is reported from the background thread.
 */
package gallery;

import android.content.Context;
import android.os.AsyncTask;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.SearchItem;

import app.print.ElapsedTimer;

import java.util.ArrayList;

import app.editor.TaskListener;

public class ImageListLoader {

    protected ArrayList images = new ArrayList();
    private   ArrayList imageBuffer = new ArrayList() ;

    private   boolean fetched = false ;
    private boolean busy = false ;
    boolean  createDateColumn = true ;
    /**
     * Passed as getAll to MediaQuery, where true keeps files that supportImage would reject.
     */
    boolean forceAll = false;
    protected GlobalConfig config ;

    public ImageListLoader(GlobalConfig config) {
        this.config = config ;
    }

    public boolean isCreateDateColumn() {
        return createDateColumn;
    }

    public void loadImageList( Context activity, SearchItem item, TaskListener listener ) {
        AsyncTask task = new AsyncTask<Integer, Integer, Integer>() {
            ElapsedTimer timer = new ElapsedTimer();

            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
                timer.writeStartTime();
            }

            @Override
            protected Integer doInBackground( Integer... params ) {
                // Only the first load after creation or after setReload queries the media store;
                // otherwise the existing images list is delivered unchanged.
                if ( fetched == false ) {
                    images.clear();
                    images = MediaQuery.fetchImages( activity, item.getId(), createDateColumn, forceAll, listener );
                    timer.writeEndTime();
                    fetched = true ;
                }
                return null ;
            }

            @Override
            protected void onProgressUpdate(Integer... params ) {
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                timer.writeEndTime();
                timer.result();

                // Runs on the main thread after doInBackground, so the listener receives the
                // cached or freshly fetched list there.
                listener.onTaskComplete(images );
            }
        };

        task.execute(new Integer[0]);
    }

    public void setCreateDateColumn(boolean createDateColumn) {
        // Changing the grouping mode invalidates the cached list, because group header items are
        // inserted only when the date column is enabled.
        if ( this.createDateColumn != createDateColumn ) {
            this.setReload();
        }
        this.createDateColumn = createDateColumn;
    }

    public void setReload() {
        this.fetched = false;

    }
}
