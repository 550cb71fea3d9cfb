/*
 * Shows and hides the loading indicator around face detection in the image selector.
 */
package app.editor;

public interface ProgressListener {

    void showLoadProgress();
    void dismissLoadProgress();
}
