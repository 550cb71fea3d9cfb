/*
 * Finishes the image selector once face detection reports back. The selector finishes when the
 * result arrives. If the result code is 0 and the editor is an ID-photo editor, the frame's group
 * coordinates and rotation are matched first. Finishing is posted to the UI thread because
 * detection was started from a background task.
 */
package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.model3.ApiResponse;

class FaceDetectCallback implements TaskListener {

    final FaceDetectTask task;

    FaceDetectCallback(FaceDetectTask task) {
        this.task = task;
    }

    @Override
    public void onTaskStart() {}
    @Override
    public void onProgressUpdate(int current, int max, Object params) {}

    @Override
    public void onTaskComplete(Object result) {
        task.owner.dismissLoadProgress();
        // The detector is expected to pass an ApiResponse; any other result type fails this cast.
        ApiResponse response = (ApiResponse)result;

        int code = response.getResultCode();
        Log.d("ai", "faceDetect : " + code);

        if (code == 0 && task.owner.config.isIDPhotoEditor()) {
            task.owner.bookControl.matchGroupCoordAndRotate(task.frame);
        }

        task.owner.activity.runOnUiThread(() -> finishWithIntent(task.intent));
    }

    /**
     * The intent was prepared by ImageSelector2.finishActivity and already carries the IMAGE_ADD
     * extra.
     */
    private void finishWithIntent(Intent data) {
        if (task.owner.callback != null)
            task.owner.callback.dismissLoadProgress();
        task.owner.activity.setResult(Activity.RESULT_OK, data);
        task.owner.activity.finish();
    }
}
