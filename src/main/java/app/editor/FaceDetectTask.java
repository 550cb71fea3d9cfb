/*
 * Runs face detection for one image frame off the UI thread. It gets the editor's detector and
 * hands it the owner's context, editor and frame, plus a FaceDetectCallback wrapping this task.
 * Through that task the callback reaches the owner, the frame and the result intent.
 */
package app.editor;

import android.content.Intent;
import android.os.AsyncTask;

import app.config.ImageFrame;
import app.print.FaceDetector;

class FaceDetectTask extends AsyncTask<Void, Void, Void> {

    final ImageSelector2 owner;
    final Intent intent;
    final ImageFrame frame;

    FaceDetectTask(ImageSelector2 selector, ImageFrame frame, Intent intent) {
        owner = selector;
        this.frame = frame;
        this.intent = intent;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return detectFace(voids);
    }

    protected Void detectFace(Void[] voids) {
        FaceDetector faceDetector = owner.bookControl.getFaceDetector();
        faceDetector.detectFaceProcess(owner.context, owner.bookControl,
                frame,
                new FaceDetectCallback(this));

        // Returns null because the outcome reaches FaceDetectCallback, not onPostExecute.
        return null;
    }
}
