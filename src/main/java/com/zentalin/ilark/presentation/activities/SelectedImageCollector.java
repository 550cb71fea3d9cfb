/*
 * Gathers the absolute file paths of the editor's ordered images and hands them to a TaskListener.
 * onTaskStart fires first, the order list is fetched on the calling thread, and the paths are
 * built in an AsyncTask. onTaskComplete receives the list on the main thread, or null if getting
 * the order list threw.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.book.BookEditor;
import app.editor.TaskListener;
import app.model3.SelectedImage;

import java.util.ArrayList;

class SelectedImageCollector {

    /**
     * The listener receives this field, not a copy, and each call on the same collector adds to
     * it.
     */
    private ArrayList selectedPaths = new ArrayList();

    public void getSelectedImages(Context context, final TaskListener listener) {
        listener.onTaskStart();
        try {

            GlobalConfig globalConfig = (GlobalConfig) context.getApplicationContext();
            BookEditor bookController = globalConfig.getBookControl();

            final ArrayList<SelectedImage> imageOrderList = bookController.getImageOrderList();
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Any failure, a null order list included, ends the loop early and still
                    // reports whatever paths were added before it.
                    try {
                        for (SelectedImage selectedImage : imageOrderList) {
                            if (selectedImage == null) {
                                continue;
                            }
                            selectedPaths.add(selectedImage.getImgFile().getAbsolutePath());
                        }
                    } catch (Exception e) {

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    listener.onTaskComplete(selectedPaths);
                }
            };
            task.execute();

        } catch (Exception e) {
            // imageOrde取得に失敗。
            listener.onTaskComplete(null);
        }
    }
}
