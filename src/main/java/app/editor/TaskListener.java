/*
 * Receives start, progress and completion events of a background task; completion carries the
 * result object.
 */
package app.editor;

public interface TaskListener {
    void onTaskStart();
    void onProgressUpdate(int current, int max, Object params);
    void onTaskComplete(Object result);
}
